// Stand-in for Google Play services' AppInviteInvitationResult: whether the app was opened from an
// invitation, and the intent that carried it.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;

public interface AppInviteInvitationResult extends Result {

    /** The intent that opened the app from an invitation, or null when there was none. */
    Intent getInvitationIntent();
}
