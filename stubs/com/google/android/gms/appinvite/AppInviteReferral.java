// Stand-in for Google Play services' AppInviteReferral: reads the deep link out of an invitation
// intent (its data).
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {

    private AppInviteReferral() {
    }

    /** The deep link the invitation carried, or null. */
    public static String getDeepLink(Intent referralIntent) {
        if (referralIntent == null || referralIntent.getData() == null) {
            return null;
        }
        return referralIntent.getDataString();
    }
}
