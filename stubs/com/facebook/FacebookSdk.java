// Stand-in for the Facebook Android SDK's FacebookSdk: remembers that the SDK was initialized.
// The login stand-in refuses to start before that, as the real SDK does.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Internal to the stand-in: true once sdkInitialize has run. */
    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
