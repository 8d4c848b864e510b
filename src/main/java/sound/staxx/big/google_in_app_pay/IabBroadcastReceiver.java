/*
 * Forwards the Play Store purchases-updated broadcast to one listener; whoever owns the receiver
 * must register it for ACTION.
 */
package sound.staxx.big.google_in_app_pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells its listener when the Play Store announces that the user's purchases changed. */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to it are ignored, and a null listener makes every broadcast a
        // no-op.
        if (mListener != null && ACTION.equals(intent.getAction())) {
            mListener.receivedBroadcast();
        }
    }
}
