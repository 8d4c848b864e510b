// Stand-in for the Facebook Android SDK's AppEventsLogger: an app activation is only logged
// (tag "AppEventsLogger"); no events leave the device.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activateApp " + context.getPackageName());
    }
}
