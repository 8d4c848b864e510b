// Stand-in for Google Play services' AppInvite API (and the Play services app behind it). An
// invitation opens the app with an ACTION_VIEW intent whose data is the deep link; getInvitation
// reports that launching intent, later on the main looper: success status and the intent when it
// carries a deep link, otherwise an ERROR status and no intent.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppInvite {

    public static final Api API = new Api("AppInvite.API");

    private AppInvite() {
    }

    public static final class AppInviteApi {

        private AppInviteApi() {
        }

        /**
         * autoLaunchDeepLink asks the real service to open the deep link in the app; here the
         * invitation already opened the app with it, so there is nothing more to launch.
         */
        public static PendingResult<AppInviteInvitationResult> getInvitation(
                @NonNull GoogleApiClient client, Activity currentActivity, boolean autoLaunchDeepLink) {
            if (!client.hasConnectedApi(API)) {
                return new PendingResult<AppInviteInvitationResult>(
                        new InvitationResult(new Status(CommonStatusCodes.API_NOT_CONNECTED), null));
            }
            Intent intent = currentActivity == null ? null : currentActivity.getIntent();
            boolean invited = intent != null && Intent.ACTION_VIEW.equals(intent.getAction())
                    && intent.getData() != null;
            AppInviteInvitationResult result = invited
                    ? new InvitationResult(new Status(CommonStatusCodes.SUCCESS), intent)
                    : new InvitationResult(new Status(CommonStatusCodes.ERROR), null);
            return new PendingResult<>(result);
        }
    }

    private static final class InvitationResult implements AppInviteInvitationResult {

        private final Status status;
        private final Intent intent;

        InvitationResult(Status status, Intent intent) {
            this.status = status;
            this.intent = intent;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public Intent getInvitationIntent() {
            return intent;
        }
    }
}
