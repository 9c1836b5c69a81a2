/*
 * Declares an empty public class with no fields or methods.
 */
package velnerel.lib;

public class Network {
}
