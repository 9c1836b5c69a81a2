/*
 * Keeps game-wide flags as public statics that any code reads and writes directly. Two of them
 * persist: saveVideoAd and saveGoogleLoginCheck each write one flag's current value as a single
 * boolean into its own RMS file. The flag must therefore be set before the save is called.
 */
package velnerel.game.ToyZ_Google;

import velnerel.lib.RMS;

/**
 * Game flags; the saved ones are written through RMS, one file each.
 */
public class var_ {
    public static final String AD_FILE = "videoad.sav";
    public static final String GOOGLE_LOGIN_FILE = "googlelogin.sav";

    public static boolean m_bFirstVideoInit = false;
    public static boolean m_bNowVideoShow = false;
    public static boolean bGoogleLoginCheck = false;
    public static boolean bAdShow = true;

    public static void setAdShow(boolean bShow) {
        bAdShow = bShow;
    }

    public static void saveVideoAd() {
        save(AD_FILE, bAdShow);
    }

    public static void saveGoogleLoginCheck() {
        save(GOOGLE_LOGIN_FILE, bGoogleLoginCheck);
    }

    static void save(String strFileName, boolean bValue) {
        RMS rms = new RMS();
        // If the file cannot be opened, the value is not written and nothing reports the failure.
        if (rms.open(strFileName, true)) {
            rms.writeBool(bValue);
            rms.close();
        }
    }
}
