/*
 * Keeps a purchase's raw JSON and signature exactly as received, for verification, and reads the
 * sku, order id, token, payload and state out of that JSON once, at construction.
 */
package sound.staxx.big.google_in_app_pay;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the billing service reports it: its JSON and the signature over that JSON. */
public class Purchase {

    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mOrderId;
    private final String mToken;
    private final String mDeveloperPayload;
    private final int mPurchaseState;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Malformed text makes the constructor throw JSONException, which callers treat as
        // unreadable data. Missing keys do not throw: optString gives an empty string and optInt
        // gives 0.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mOrderId = o.optString("orderId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
        mPurchaseState = o.optInt("purchaseState");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + mItemType + ", sku:" + mSku + ", order:" + mOrderId
                + ", state:" + mPurchaseState + ", payload:" + mDeveloperPayload + ")";
    }
}
