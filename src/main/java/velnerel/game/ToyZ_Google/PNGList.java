/*
 * An empty public class; it declares no fields or methods.
 */
package velnerel.game.ToyZ_Google;

public class PNGList {
}
