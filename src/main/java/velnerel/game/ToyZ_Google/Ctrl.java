/*
 * The single shared instance theCommon carries the current scene number nScene.
 */
package velnerel.game.ToyZ_Google;

public class Ctrl {
    public static Ctrl theCommon = new Ctrl();

    public int nScene;
}
