// Stand-in for Google Play services' AppInviteInvitation: builds the intent that opens the
// invitation screen (action ACTION_APP_INVITE). The deep link is the intent's data; title,
// message and call-to-action text are CharSequence extras under the EXTRA_ constants below.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

public final class AppInviteInvitation {

    public static final String ACTION_APP_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";
    public static final String EXTRA_TITLE = "com.google.android.gms.appinvite.TITLE";
    public static final String EXTRA_MESSAGE = "com.google.android.gms.appinvite.MESSAGE";
    public static final String EXTRA_CALL_TO_ACTION_TEXT = "com.google.android.gms.appinvite.CALL_TO_ACTION_TEXT";

    private AppInviteInvitation() {
    }

    public static final class IntentBuilder {

        private final Intent intent = new Intent(ACTION_APP_INVITE);

        public IntentBuilder(@NonNull CharSequence title) {
            intent.putExtra(EXTRA_TITLE, title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra(EXTRA_MESSAGE, message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.setData(deepLink);
            return this;
        }

        public IntentBuilder setCallToActionText(CharSequence callToActionText) {
            intent.putExtra(EXTRA_CALL_TO_ACTION_TEXT, callToActionText);
            return this;
        }

        public Intent build() {
            return new Intent(intent);
        }
    }
}
