package velnerel.game.ToyZ_Google;

/**
 * The game's world clock; GameView stops it on pause and starts it again on resume.
 */
public class WorldTimer {
    public static boolean bStart = false;

    public static void start() {
        bStart = true;
    }

    public static void stop() {
        bStart = false;
    }
}
