package velnerel.lib;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the game's resources from the app's assets.
 */
public class MSR {
    public static InputStream getInputStream(String strFileName) throws IOException {
        return GameView.mContext.getAssets().open(strFileName);
    }
}
