package velnerel.lib;

import android.accounts.AccountManager;
import android.app.Activity;

/**
 * Signs in on start with the Google account on the device, if there is one.
 */
public abstract class GooglePlusActivity extends Activity {
    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    @Override
    protected void onStart() {
        super.onStart();
        if (AccountManager.get(this).getAccountsByType("com.google").length > 0) {
            onSignInSucceeded();
        } else {
            onSignInFailed();
        }
    }
}
