/*
 * Builds an app-invite intent for the given activity and launches it for a result. The title,
 * message and call-to-action text come from string resources. The deep link comes from the repo
 * name stored through SharedPreferencesUtils. The debug log at the start carries an empty message.
 */
package sound.staxx.big.utils;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.appinvite.AppInviteInvitation;

import sound.staxx.big.soundpriority.QueueFragment;
import sound.staxx.big.soundpriority.R;
import sound.staxx.big.soundpriority.TabActivity;

public class DrawerHandler {

    private TabActivity activity;

    public DrawerHandler(TabActivity activity) {
        this.activity = activity;
    }

    public void inviteFriends() {
        Log.d("invite", "");
        Intent intent = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.invitation_title))
                .setMessage(activity.getString(R.string.invitation_message))
                .setDeepLink(Uri.parse(SharedPreferencesUtils.getRepoName(activity)))
                 .setCallToActionText(activity.getString(R.string.invitation_cta))
                .build();
        // The invitation result returns to the activity under REQUEST_INVITE.
        activity.startActivityForResult(intent, QueueFragment.REQUEST_INVITE);
    }
}
