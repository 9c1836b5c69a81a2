/*
 * Stand-in for the in-app billing helper: the store's billing service is not rebuilt here, so nothing
 * is ever paid. See IabHelper.
 */
package google.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase receipt: its JSON and signature, with the product id and payload read from the JSON.
 */
public class Purchase {
    String mOriginalJson;
    String mSignature;
    String mSku;
    String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
