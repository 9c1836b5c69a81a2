/*
 * Stand-in for the in-app billing helper: the store's billing service is not rebuilt here, so nothing
 * is ever paid. See IabHelper.
 */
package google.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases that the user owns, by product id.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
