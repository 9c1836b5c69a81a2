/*
 * Runs one in-app purchase through the Google Play billing helper (IabHelper) and an InAppVerify
 * object, then reports the outcome to a StoreProxy. runBillService creates both helpers on first
 * use and calls bill once asynchronous setup succeeds. bill shows a wait dialog and asks
 * InAppVerify to start; its onReady callback queries the inventory, which either consumes an item
 * the user already owns or launches the purchase flow. A consumed purchase goes back to
 * InAppVerify, whose onResult hides the wait dialog and notifies the proxy. onActivityResult must
 * forward results to the helper so the purchase flow can finish.
 */
package velnerel.lib;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import google.billing.util.IabHelper;
import google.billing.util.IabResult;
import google.billing.util.Inventory;
import google.billing.util.Purchase;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import velnerel.game.billing.InAppVerify;
import velnerel.game.billing.NetworkResponse;

public class BillingActivity extends UnityAdActivity
{
    public static String AID="";
    /**
     * Passed as the key argument when runBillService creates the billing helper.
     */
    public static String CID="YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static String PID="";
    public InAppVerify vproxy;

    /**
     * Builds the dialog inside runOnUiThread so billing callbacks on any thread can use it; the OK
     * button has no listener and only closes the dialog.
     */
    protected void showDialog(final String strMsg)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new AlertDialog.Builder(BillingActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(getString(android.R.string.dialog_alert_title))
                    .setMessage(strMsg)
                    .setPositiveButton(getString(android.R.string.ok), null)
                    .show();
            }
        });
    }

    /**
     * Null until the first runBillService call and again after onDestroy; runBillService treats
     * null as a sign that setup is needed.
     */
    IabHelper mHelper = null;
    @Override
    protected void onDestroy()
    {
        if (mHelper != null)
        {
            // Disposing releases the helper's billing connection; clearing the field afterwards
            // makes a later runBillService set up a fresh helper and InAppVerify.
            mHelper.dispose();
        }
        mHelper = null;
        super.onDestroy();
    }

    public static boolean bInitChecked = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    public static StoreProxy tmpProxy = null;
    /**
     * Upper-cases names with the English locale so matching is case-insensitive and does not
     * depend on the device locale. A process is killed unless its name contains an exclude entry,
     * but an include match wins over an exclude match: with exclude {"game"} and include
     * {"helper"}, a process named a.game.helper is still killed. Null lists are skipped, so two
     * nulls kill every listed process, one package of its package list at a time.
     */
    public void killBackgroundProcess(String[] strExclude, String[] strInclude)
    {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> listRAP = am.getRunningAppProcesses();
        if (listRAP != null)
        {
            for (RunningAppProcessInfo e : listRAP)
            {
                String strProcess = e.processName.toUpperCase(Locale.ENGLISH);
                boolean bKill = true;
                if (strExclude != null)
                {
                    for (String ex : strExclude)
                    {
                        if (strProcess.contains(ex.toUpperCase(Locale.ENGLISH)))
                        {
                            bKill = false;
                            break;
                        }
                    }
                }
                if (strInclude != null)
                {
                    for (String ex : strInclude)
                    {
                        if (strProcess.contains(ex.toUpperCase(Locale.ENGLISH)))
                        {
                            bKill = true;
                            break;
                        }
                    }
                }
                if (bKill)
                {
                    for (String pkgName : e.pkgList)
                    {
                        am.killBackgroundProcesses(pkgName);
                    }
                }
            }
        }
    }

    /**
     * Last billing error text; each failure path writes it before showing it.
     */
    static String resMsg;
    /**
     * Returns true when a purchase or setup was started. If the helper exists but an asynchronous
     * operation is still running, nothing happens and false is returned, so a second request
     * cannot overlap the first. On the first call setup is asynchronous, so true comes back before
     * billing really starts, and a setup failure only shows a dialog.
     */
    protected boolean runBillService(final Object proxy)
    {
        boolean bStarted = false;

        if (mHelper != null)
        {
            if (!mHelper.mAsyncInProgress)
            {
                bStarted = bill(proxy);
            }
        }
        else
        {
            vproxy = new InAppVerify(NetworkResponse.GameType.ZombieWar, BillingActivity.this, false);
            mHelper = new IabHelper(BillingActivity.this, CID);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
            {
                @Override
                public void onIabSetupFinished(IabResult result)
                {
                    if (!result.isSuccess())
                    {
                        resMsg = "Problem setting up in-app billing: " + result;
                        showDialog(resMsg);
                        return;
                    }
                    // Billing starts only after setup reports success, because querying an unready
                    // helper would fail.
                    bill(proxy);
                }
            });
            bStarted = true;
        }
        return bStarted;
    }

    /**
     * Always returns true; the real outcome arrives later through the proxy's
     * onItemPurchaseComplete and onClose. Each call sets a fresh random UUID as the developer
     * payload, and the purchase listener checks the returned purchase against it.
     */
    private boolean bill(final Object proxy)
    {
        // This wait dialog is hidden only in onResult, so every path must end in a result from
        // InAppVerify.
        GameView.showWait(true);
        ((StoreProxy)proxy).bSuccess = false;
        vproxy.setParam(((StoreProxy)proxy).strPID, UUID.randomUUID().toString(), ((StoreProxy)proxy).nPrice);
        vproxy.requestBilling(new InAppVerify.InAppProcess()
        {
            @Override
            public void onResult(InAppVerify inapp, boolean bResult)
            {
                GameView.showWait(false);
                // onItemPurchaseComplete runs before onClose, so the proxy records the item before
                // it is told the purchase ended.
                if (bResult)
                    ((StoreProxy)proxy).onItemPurchaseComplete();
                ((StoreProxy)proxy).onClose(bResult);
            }
            @Override
            public void onReady()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If the helper throws here, for example because setup did not complete,
                        // the error is shown and InAppVerify is failed with code 0.
                        try
                        {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        }
                        catch (Exception e)
                        {
                            resMsg = "Error purchasing: IAB helper is not set up";
                            InAppVerify.showMessageDialog(resMsg);
                            vproxy.onError(0);
                        }
                    }
                });
            }
        });
        return true;
    }

    /**
     * A user cancel fails quietly with code 0, and other failures show a dialog first. A
     * successful purchase is consumed only when both its SKU and its developer payload match the
     * values set in bill; any mismatch reports error code 1 and the purchase is not consumed.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (result.isFailure())
            {
                if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
                {
                    vproxy.onError(0);
                }
                else
                {
                    resMsg =  "Error purchasing: " + result;
                    InAppVerify.showMessageDialog(resMsg);
                    vproxy.onError(0);
                }
            }
            else if (purchase.getSku().equals(vproxy.strPID) && purchase.getDeveloperPayload().equals(vproxy.strPayload))
            {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            else
            {
                vproxy.onError(1);
            }
        }
    };

    /**
     * Consuming lets the item be bought again. On success the raw purchase JSON and its signature
     * go to InAppVerify, whose onResult then completes the proxy.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            if (result.isSuccess())
            {
                vproxy.onItemPurchaseComplete(purchase.getOriginalJson(), purchase.getSignature());
            }
            else
            {
                resMsg =  "Error purchasing: " + result;
                InAppVerify.showMessageDialog(resMsg);
                vproxy.onError(0);
            }
        }
    };

    /**
     * If the inventory already holds the requested product, such as an earlier purchase that was
     * never consumed, it is consumed instead of bought again. Otherwise the purchase flow starts
     * with request code 10001, and its result returns through onActivityResult.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure())
            {
                resMsg =  "Error purchasing: " + result;
                InAppVerify.showMessageDialog(resMsg);
                vproxy.onError(0);
            }
            else if (inventory.hasPurchase(vproxy.strPID))
            {
                mHelper.consumeAsync(inventory.getPurchase(vproxy.strPID), mConsumeFinishedListener);
            }
            else
            {
                mHelper.launchPurchaseFlow(BillingActivity.this, vproxy.strPID, 10001, mPurchaseFinishedListener, vproxy.strPayload);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The helper gets the first look at every activity result; a result falls through to the
        // superclass only if the helper does not claim it or no helper exists.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
