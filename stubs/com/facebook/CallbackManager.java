// Stand-in for the Facebook Android SDK's CallbackManager: the activity hands it every activity
// result, and it passes the login screen's result on to the registered FacebookCallback.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** Returns true when the result belonged to a registered request code and was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
