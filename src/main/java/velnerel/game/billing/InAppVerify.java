/*
 * Tracks one purchase at a time. setParam stores the product id and payload, and requestBilling
 * keeps the callback and calls its onReady right away. A later onItemPurchaseComplete or onError
 * reports the outcome through that same callback, so requestBilling must run before either of them
 * or process is still null.
 */
package velnerel.game.billing;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the product id and payload of the purchase in progress and checks its receipt.
 */
public class InAppVerify {
    public interface InAppProcess {
        void onResult(InAppVerify inapp, boolean bResult);
        void onReady();
    }

    /**
     * Static, so showMessageDialog uses the activity from the most recent constructor call,
     * whichever instance made it.
     */
    static Activity mActivity;

    public String strPID;
    public String strPayload;
    InAppProcess process;

    public InAppVerify(NetworkResponse.GameType gameType, Activity activity, boolean bTest) {
        mActivity = activity;
    }

    public void setParam(String strPID, String strPayload, int nPrice) {
        this.strPID = strPID;
        this.strPayload = strPayload;
    }

    public void requestBilling(InAppProcess p) {
        process = p;
        process.onReady();
    }

    /**
     * The receipt passes only when its productId is the product being bought.
     */
    public void onItemPurchaseComplete(String strJson, String strSignature) {
        boolean bResult;
        try {
            // For example, a receipt with productId gem_100 passes when strPID is gem_100;
            // malformed JSON or a missing productId throws JSONException and counts as a failure.
            bResult = new JSONObject(strJson).getString("productId").equals(strPID);
        } catch (JSONException e) {
            bResult = false;
        }
        process.onResult(this, bResult);
    }

    public void onError(int nError) {
        process.onResult(this, false);
    }

    public static void showMessageDialog(final String strMsg) {
        // The dialog is posted to the UI thread, so this can be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mActivity)
                    .setMessage(strMsg)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            }
        });
    }
}
