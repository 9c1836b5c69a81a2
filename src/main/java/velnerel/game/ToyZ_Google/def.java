package velnerel.game.ToyZ_Google;

public class def {
    public static boolean bGoogleStart = false;

    /**
     * The ".mtx" cipher hides the game's own text and is not written here, so TextFile falls back
     * to the plain ".txt" file.
     */
    public static void DecryptBuffer(byte[] buffer, int offset, int length) {
        throw new UnsupportedOperationException("encrypted text is not supported");
    }
}
