/*
 * Declares an empty public class with no fields or methods.
 */
package velnerel.lib.mmr;

public class MMR {
}
