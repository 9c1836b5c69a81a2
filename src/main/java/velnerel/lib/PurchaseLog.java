/*
 * Writes a completed purchase's product id to the Android log.
 */
package velnerel.lib;

import android.util.Log;

public class PurchaseLog {
    public void link(int nPID) {
        Log.i("PurchaseLog", "purchase complete: pid " + nPID);
    }
}
