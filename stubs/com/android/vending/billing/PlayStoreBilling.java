// Stand-in for the Play Store's in-app billing service (IInAppBillingService), which these machines
// lack. It owns no purchases, answers every purchase request as not paid, and lists and consumes
// the purchases it owns. Only a test's own call (addOwnedPurchase) can give it an owned purchase.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class PlayStoreBilling {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    // Owned in-app purchases, in the order they were added: sku, purchase JSON, signature.
    private static final ArrayList<String[]> owned = new ArrayList<String[]>();

    private PlayStoreBilling() {
    }

    /** For tests only: records a purchase as owned. IabHelper still checks its signature. */
    public static synchronized void addOwnedPurchase(String sku, String jsonPurchaseData, String signature) {
        owned.add(new String[]{sku, jsonPurchaseData, signature});
    }

    /** In-app items are supported. */
    public static int isBillingSupported() {
        return RESULT_OK;
    }

    /** The owned purchases: RESPONSE_CODE plus the sku, data and signature lists. */
    public static synchronized Bundle getPurchases() {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] p : owned) {
            skus.add(p[0]);
            data.add(p[1]);
            signatures.add(p[2]);
        }
        Bundle b = new Bundle();
        b.putInt(RESPONSE_CODE, RESULT_OK);
        b.putStringArrayList(ITEM_LIST, skus);
        b.putStringArrayList(DATA_LIST, data);
        b.putStringArrayList(SIGNATURE_LIST, signatures);
        return b;
    }

    /** No purchase is ever paid here: no BUY_INTENT, "item already owned" or "user canceled". */
    public static synchronized Bundle getBuyIntent(String sku, String developerPayload) {
        int code = RESULT_USER_CANCELED;
        for (String[] p : owned) {
            if (p[0].equals(sku)) code = RESULT_ITEM_ALREADY_OWNED;
        }
        Bundle b = new Bundle();
        b.putInt(RESPONSE_CODE, code);
        return b;
    }

    /** Removes the owned purchase with this token. */
    public static synchronized int consumePurchase(String purchaseToken) {
        for (int i = 0; i < owned.size(); i++) {
            if (purchaseToken.equals(tokenOf(owned.get(i)[1]))) {
                owned.remove(i);
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private static String tokenOf(String json) {
        try {
            return new JSONObject(json).optString("purchaseToken");
        } catch (JSONException e) {
            return null;
        }
    }
}
