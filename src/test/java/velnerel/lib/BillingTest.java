/*
 * Robolectric tests of the purchase flow from runBillService to TD.nPurchase, where 1 means
 * success and 2 failure. PaidHelper replaces the IabHelper so that inventory, the purchase flow
 * and consumption answer at once without a store. buyPaid swaps it and a fresh InAppVerify into
 * the activity before each paid run. Whether ads turn off and the choice is saved depends on the
 * product id in TD.nPurchasePID.
 */
package velnerel.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import google.billing.util.IabHelper;
import google.billing.util.IabResult;
import google.billing.util.Inventory;
import google.billing.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import velnerel.game.ToyZ_Google.TD;
import velnerel.game.ToyZ_Google.var_;
import velnerel.game.billing.InAppVerify;
import velnerel.game.billing.NetworkResponse;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /** A paid store, for tests only: the purchase flow returns a receipt for the requested product. */
    static class PaidHelper extends IabHelper {
        /**
         * Returned by the inventory for any sku; null means nothing is owned.
         */
        Purchase owned;
        /**
         * When true, consuming reports response 6 instead of running the real consume.
         */
        boolean bConsumeFails;
        /**
         * Set once the purchase flow is launched, which does not happen when an owned copy is
         * consumed instead.
         */
        boolean bFlowLaunched;
        /**
         * Request code handed to handleActivityResult, so the test can see that it was forwarded.
         */
        int nHandledRequest;

        PaidHelper(Activity activity) {
            super(activity, "");
        }

        static Purchase receipt(String strPID, String strPayload) throws JSONException {
            // Builds a receipt whose JSON carries productId and developerPayload, with the fixed
            // signature sig.
            return new Purchase(new JSONObject().put("productId", strPID).put("developerPayload", strPayload).toString(), "sig");
        }

        @Override
        public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
            // Answers synchronously with response 0, and the inventory ignores which sku is asked
            // for.
            listener.onQueryInventoryFinished(new IabResult(0, "ok"), new Inventory() {
                @Override
                public boolean hasPurchase(String sku) {
                    return owned != null;
                }

                @Override
                public Purchase getPurchase(String sku) {
                    return owned;
                }
            });
        }

        @Override
        public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
            bFlowLaunched = true;
            try {
                // The receipt echoes the requested sku and the extra data as its payload, so
                // InAppVerify's productId check passes.
                listener.onIabPurchaseFinished(new IabResult(0, "ok"), receipt(sku, extraData));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
            if (bConsumeFails)
                listener.onConsumeFinished(purchase, new IabResult(6, "error"));
            else
                super.consumeAsync(purchase, listener);
        }

        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            // Records the request code and claims the result as handled.
            nHandledRequest = requestCode;
            return true;
        }
    }

    /**
     * Each test gets its own activity, proxy and helper.
     */
    ArmActivity activity = Robolectric.buildActivity(ArmActivity.class).create().start().resume().get();
    StoreProxy proxy = new StoreProxy();
    PaidHelper paid = new PaidHelper(activity);

    @Before
    public void setUp() {
        // Resets the statics: no result yet, product id 1 and ads on, and the proxy asks for
        // gem_100.
        TD.nPurchase = 0;
        TD.nPurchasePID = 1;
        var_.bAdShow = true;
        proxy.strPID = "gem_100";
    }

    void buyPaid() {
        // The verifier and helper must be replaced before runBillService so that the run uses
        // PaidHelper.
        activity.vproxy = new InAppVerify(NetworkResponse.GameType.ZombieWar, activity, false);
        activity.mHelper = paid;
        assertTrue(activity.runBillService(proxy));
        // Idling lets queued main-thread work finish, and the wait dialog must be gone afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(GameView.dlgProgress);
    }

    GameView view() {
        return activity.findViewById(velnerel.game.ToyZ_Google.R.id.game_view);
    }

    boolean savedAdShow() {
        RMS rms = new RMS();
        assertTrue(rms.open(var_.AD_FILE, false));
        return rms.readBool();
    }

    @Test
    public void unpaidStoreEndsThePurchaseAsFailed() {
        // Without PaidHelper in place, the purchase ends as failed with no alert shown and ads
        // still on.
        view().showPurchaseDialog(proxy);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, TD.nPurchase);
        assertNull(GameView.dlgProgress);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(var_.bAdShow);
    }

    @Test
    public void paidPurchaseTurnsAdsOffAndSavesIt() {
        // With product id 1, a successful purchase turns ads off and saves false to the ad file.
        buyPaid();
        assertTrue(paid.bFlowLaunched);
        assertEquals(1, TD.nPurchase);
        assertFalse(var_.bAdShow);
        assertFalse(savedAdShow());

        // Activity results are passed on to the helper with their request code, here 10001.
        activity.onActivityResult(10001, Activity.RESULT_OK, null);
        assertEquals(10001, paid.nHandledRequest);
    }

    @Test
    public void ownedCopyIsConsumedInsteadOfBought() throws Exception {
        // An owned receipt for the same product is consumed without launching the flow, and with
        // product id 5 the ads stay on.
        TD.nPurchasePID = 5;
        paid.owned = PaidHelper.receipt("gem_100", "old");
        buyPaid();
        assertFalse(paid.bFlowLaunched);
        assertEquals(1, TD.nPurchase);
        assertTrue(var_.bAdShow);
    }

    @Test
    public void receiptForAnotherProductOrFailedConsumeFails() throws Exception {
        // An owned receipt for gem_500 does not match the requested gem_100, so the purchase
        // fails.
        paid.owned = PaidHelper.receipt("gem_500", "old");
        buyPaid();
        assertEquals(2, TD.nPurchase);
        assertTrue(var_.bAdShow);

        paid.owned = null;
        // A failed consume also fails the purchase and shows an alert with the store's message and
        // response code.
        paid.bConsumeFails = true;
        TD.nPurchase = 0;
        buyPaid();
        assertEquals(2, TD.nPurchase);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Error purchasing: error (response: 6)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void storeAlertDialogShows() {
        // showDialog shows the given text as the message of an alert dialog.
        activity.showDialog("Problem");
        assertEquals("Problem", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void msStoreProxyCompletesTheSameWay() {
        // MSStoreProxy reports results the same way: completion sets 1 and saves ads off, and
        // onClose(false) sets 2.
        MSStoreProxy ms = new MSStoreProxy();
        ms.onItemPurchaseComplete();
        assertEquals(1, TD.nPurchase);
        assertFalse(savedAdShow());
        ms.onClose(false);
        assertEquals(2, TD.nPurchase);
    }
}
