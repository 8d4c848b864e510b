/*
 * Wraps the PlayStoreBilling calls in a callback API for in-app items, and startSetup must succeed
 * before inventory queries, purchases or consumption are accepted. queryInventoryAsync and
 * consumeAsync post their work to the main looper and report from there. launchPurchaseFlow asks
 * for a buy intent at once and finishes later in handleActivityResult, to which the owning
 * activity must forward its results. One flag, set by flagStartAsync and cleared by flagEndAsync,
 * lets only one of these operations run at a time. Purchases built from service data reach
 * listeners only after Security.verifyPurchase accepts their signature, and dispose cancels queued
 * work and blocks further operations.
 */
package sound.staxx.big.google_in_app_pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.PlayStoreBilling;

import org.json.JSONException;

import java.util.List;

/**
 * Talks to the in-app billing service (here the PlayStoreBilling stand-in, called directly) for
 * in-app items: setup, owned-purchase inventory, purchase flow and consumption. One async operation
 * at a time; results arrive on the main looper. Purchases are trusted only if their signature
 * verifies against the app's public key.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    /**
     * Codes 0 and up come from the billing service and the negative ones are this helper's own;
     * IabResult.describe names both kinds.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Keys of the extras in the Intent that the purchase screen returns.
     */
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Posting to the main looper makes every asynchronous callback run on the UI thread, and lets
     * dispose cancel all queued work in one call.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mSignatureBase64;
    /**
     * Set only by a successful startSetup and cleared by dispose; every operation except setup
     * checks it.
     */
    private boolean mSetupDone;
    private boolean mDisposed;
    /**
     * Set by flagStartAsync and cleared by flagEndAsync; mAsyncOperation keeps the running
     * operation's name for the exception message.
     */
    private boolean mAsyncInProgress;
    private String mAsyncOperation = "";

    // The purchase waiting for its activity result.
    private int mRequestCode;
    /**
     * A non-null value marks a purchase waiting for its activity result; handleActivityResult, a
     * failed launch and dispose clear it.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Only a successful setup blocks a later call, so after a failed one startSetup can be
        // retried.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A helper disposed before this runnable runs never reports, so the listener is
                // not called on a dead helper.
                if (mDisposed) return;
                int response = PlayStoreBilling.isBillingSupported();
                IabResult result;
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    mSetupDone = true;
                    result = new IabResult(response, "Setup successful.");
                } else {
                    result = new IabResult(response, "Error checking for billing support.");
                }
                // A failed setup is reported only through the result's code; no exception is
                // thrown.
                if (listener != null) listener.onIabSetupFinished(result);
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * Lists the owned in-app purchases whose signature verifies. The stand-in offers no item
     * details, and no caller reads them, so querySkuDetails and the sku lists are not used.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        // If another operation holds the flag, flagStartAsync throws before anything is posted and
        // leaves that operation's state untouched.
        flagStartAsync("refresh inventory");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) return;
                Inventory inv = new Inventory();
                IabResult result = queryPurchases(inv);
                // The flag is cleared before the listener runs, so the listener can start the next
                // operation, such as a consume, right away.
                flagEndAsync();
                if (listener != null) listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    private IabResult queryPurchases(Inventory inv) {
        Bundle owned = PlayStoreBilling.getPurchases();
        // A bundle without a response code counts as OK.
        int response = owned.getInt(PlayStoreBilling.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying owned items).");
        }
        List<String> data = owned.getStringArrayList(PlayStoreBilling.DATA_LIST);
        List<String> signatures = owned.getStringArrayList(PlayStoreBilling.SIGNATURE_LIST);
        // Data and signatures are paired by index, so lists of unequal length are rejected as a
        // whole rather than paired wrongly.
        if (data == null || signatures == null || data.size() != signatures.size()) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bad owned-items list.");
        }
        // Entries that fail verification or parsing are skipped with a warning, so the result
        // stays OK and holds only the good purchases. An empty list gives an empty, successful
        // inventory, and two entries with the same sku leave the later one.
        for (int i = 0; i < data.size(); i++) {
            if (!Security.verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
                Log.w(TAG, "Left out a purchase whose signature does not verify: " + data.get(i));
                continue;
            }
            try {
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
            } catch (JSONException e) {
                Log.w(TAG, "Left out unreadable purchase data: " + data.get(i));
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Asks for a buy intent and starts the purchase screen for a result (requestCode). If the
     * service gives no intent, the listener gets the failure at once and the operation ends.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // The flag is taken before the service is asked, and each failure path below clears it
        // again; on success it stays set until handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        Bundle buy = PlayStoreBilling.getBuyIntent(sku, extraData);
        int response = buy.getInt(PlayStoreBilling.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        PendingIntent intent = buy.getParcelable(PlayStoreBilling.BUY_INTENT);
        // A missing response code counts as OK, so the null-intent check is what catches an empty
        // bundle.
        if (response != BILLING_RESPONSE_RESULT_OK || intent == null) {
            failure = new IabResult(response, "Unable to buy item");
        } else {
            try {
                // The request code and listener are stored before the screen starts, because the
                // result arrives later through the activity and is matched against them.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // The helper stays busy and the listener waits; the flow resumes in
                // handleActivityResult.
                return;
            } catch (IntentSender.SendIntentException e) {
                // Clearing the listener stops a later result with the same request code from being
                // taken as this purchase's.
                mPurchaseListener = null;
                failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            }
        }
        Log.d(TAG, "Purchase of " + sku + " failed: " + failure);
        flagEndAsync();
        // On failure the listener is called synchronously, still inside launchPurchaseFlow, with a
        // null purchase.
        if (listener != null) listener.onIabPurchaseFinished(failure, null);
    }

    /** Finishes the pending purchase; false if requestCode is not that purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false tells the activity to handle the result itself; this happens when no
        // purchase is pending or the request code is another one.
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Clearing the listener and the flag first means the result is handled at most once, and
        // the listener can start a new operation.
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            int response = data.getIntExtra(PlayStoreBilling.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // With RESULT_OK and response 7, the result is "Problem purchasing item" with code 7.
            // RESULT_CANCELED gives -1005 whatever the response is, and any other resultCode gives
            // -1006.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                if (purchaseData == null || signature == null) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase data or signature missing");
                } else {
                    try {
                        // Parsing comes first so the failure message can name the sku; malformed
                        // JSON ends as -1002 before the signature is checked.
                        Purchase p = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                        if (Security.verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                            purchase = p;
                            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                        } else {
                            result = new IabResult(IABHELPER_VERIFICATION_FAILED,
                                    "Signature verification failed for sku " + p.getSku());
                        }
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        // The purchase is non-null only on success.
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) return;
                IabResult result;
                String token = purchase.getToken();
                // If the JSON has no purchaseToken, optString yields an empty string, and the
                // result is -1007 without calling the service.
                if (token == null || token.length() == 0) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase is missing its token for sku " + purchase.getSku());
                } else {
                    int response = PlayStoreBilling.consumePurchase(token);
                    result = response == BILLING_RESPONSE_RESULT_OK
                            ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                            : new IabResult(response, "Error consuming sku " + purchase.getSku());
                }
                flagEndAsync();
                if (listener != null) listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /** Marks the running async operation as finished. */
    public void flagEndAsync() {
        mAsyncInProgress = false;
        mAsyncOperation = "";
    }

    /** Ends the helper: pending results are dropped and no further call is accepted. */
    public void dispose() {
        mDisposed = true;
        mSetupDone = false;
        mPurchaseListener = null;
        // Removing all callbacks drops any queued setup, inventory or consume runnable, so their
        // listeners are never called; the async flag keeps its value.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // There is no queue: a second caller gets an exception naming both the new and the running
        // operation.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncInProgress = true;
        mAsyncOperation = operation;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of.");
    }
}
