/*
 * Robolectric tests cover repos, the named queues users share: creating one, joining one,
 * invitation links at start, sign-up and login. They also cover the database ordering and listener
 * timing the app relies on. A repo name is kept both in SharedPreferences and under
 * users/<uid>/repoName, and the queue and history tabs list queue/<repo> and history/<uid>. Tests
 * seed those paths, drive the dialogs held in DialogHandler's static fields, and compare what the
 * tabs list. The last test pins database behavior that the other tests depend on.
 */
package sound.staxx.big.soundpriority;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.appinvite.AppInviteInvitation;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import sound.staxx.big.accounts.DialogHandler;
import sound.staxx.big.soundcloud.Track;
import sound.staxx.big.soundcloud.User;
import sound.staxx.big.utils.SharedPreferencesUtils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RepoTest extends AppTestBase {

    /**
     * Looper time passed after launch to get past the splash screen.
     */
    private static final long SPLASH = 3600;

    @Test
    public void createRepoDialogMakesNamePlusUidTheRepoAndReloadsQueueAndHistory() {
        String uid = newUid();
        // History and a party-plus-uid queue are seeded before launch, while the user's own queue
        // stays empty, so tab 1 starts with no rows.
        database("history/" + uid).push().setValue(track(7, "played before", 0));
        database("queue/party" + uid + "/8").setValue(track(8, "party opener", 0));
        launchSignedIn(uid);
        pass(SPLASH);
        assertEquals(Collections.emptyList(), titles(1));

        selectDrawerItem(R.id.create_repo);
        Dialog dialog = DialogHandler.cRepoDialog;
        assertTrue(dialog.isShowing());
        type(dialog, R.id.edit_repo_name, "party");
        click(dialog.findViewById(R.id.create_repo_btn));

        // The created repo is the typed name with the uid appended. It is stored in preferences
        // and in the user record, and both tabs reload from it.
        assertEquals("party" + uid, repoName());
        assertEquals("party" + uid, read("users/" + uid + "/repoName").getValue());
        assertEquals(asList("party opener"), titles(1));
        assertEquals(asList("played before"), titles(2));
    }

    @Test
    public void joinRepoDialogShowsTheOtherUsersQueueHighestVoteFirstAndFollowsIt() {
        String repo = "REPO_KEY_" + newUid();
        database("queue/" + repo + "/21").setValue(track(21, "low", 1));
        database("queue/" + repo + "/22").setValue(track(22, "high", 5));
        launchSignedIn(newUid());
        pass(SPLASH);

        selectDrawerItem(R.id.join_repo);
        Dialog dialog = DialogHandler.jRepoDialog;
        assertTrue(dialog.isShowing());
        // Spaces around the typed key are expected to be trimmed before joining.
        type(dialog, R.id.join_repo_name, "  " + repo + " ");
        click(dialog.findViewById(R.id.join_repo_btn));

        assertEquals(repo, repoName());
        assertEquals(asList("high", "low"), titles(1));
        // A track added to the joined repo after joining appears live, placed by its vote of 3
        // between 5 and 1.
        database("queue/" + repo + "/23").setValue(track(23, "added by host", 3));
        idle();
        assertEquals(asList("high", "added by host", "low"), titles(1));

        String next = "REPO_KEY_" + newUid();
        database("queue/" + next + "/31").setValue(track(31, "next", 1));
        type(dialog, R.id.join_repo_name, next);
        click(dialog.findViewById(R.id.join_repo_btn));
        // After the switch to the next repo, a write to the old one must not reach the list; only
        // the new repo's track is shown.
        database("queue/" + repo + "/24").setValue(track(24, "left behind", 9));
        idle();
        assertEquals(next, repoName());
        assertEquals(asList("next"), titles(1));
    }

    @Test
    public void inviteFromQueueTabTextImageAndDrawerCarriesRepoAsDeepLink() {
        String uid = newUid();
        launchSignedIn(uid);
        pass(SPLASH);
        ((TabLayout) view(R.id.tabs)).getTabAt(1).select();
        idle();
        assertTrue(visible(R.id.add_image));

        // Three entry points, the queue tab's text, its image and the drawer item, must each start
        // the same invitation carrying the user's own repo.
        click(view(R.id.add_friends));
        assertInvitation("REPO_KEY_" + uid, shadowOf(activity).getNextStartedActivityForResult());
        click(view(R.id.add_image));
        assertInvitation("REPO_KEY_" + uid, shadowOf(activity).getNextStartedActivityForResult());
        selectDrawerItem(R.id.group_invite_friends);
        assertInvitation("REPO_KEY_" + uid, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void invitationLinkAtStartMovesSignedInUserToInvitedRepo() {
        String repo = "REPO_KEY_" + newUid();
        database("queue/" + repo + "/31").setValue(track(31, "invited track", 2));
        String uid = newUid();
        // The user already exists with their own repo before the invite link arrives.
        storeUser(uid, "REPO_KEY_" + uid);
        // The VIEW intent's data is the bare repo key, which the app reads at start as the invited
        // repo.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(repo)));

        assertEquals(repo, repoName());
        assertEquals(repo, read("users/" + uid + "/repoName").getValue());
        // The confirmation text must appear among the strings collected from the decor view.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Successfully Invited"));
        pass(SPLASH);
        assertEquals(asList("invited track"), titles(1));
    }

    @Test
    public void invitedNewUserSigningUpJoinsInvitedRepoInsteadOfOwn() {
        String repo = "REPO_KEY_" + newUid();
        database("queue/" + repo + "/41").setValue(track(41, "waiting for you", 0));
        // A user who is not signed in and opens an invite still sees onboarding first.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(repo)));
        pass(SPLASH);
        assertTrue(visible(R.id.onboarding_layout));

        click(view(R.id.signup_button_email));
        Dialog dialog = DialogHandler.cSignUpdialog;
        type(dialog, R.id.edit_email, newUid() + "@example.com");
        type(dialog, R.id.edit_password, "secret1");
        click(dialog.findViewById(R.id.signup_btn));

        // The new user's uid is read back from preferences, since sign-up creates it.
        String uid = SharedPreferencesUtils.getSignature(activity);
        assertEquals(repo, read("users/" + uid + "/repoName").getValue());
        assertEquals(repo, repoName());
        pass(SPLASH);
        assertTrue(visible(R.id.drawer_layout));
        assertEquals(asList("waiting for you"), titles(1));
    }

    @Test
    public void invitedUserLoggingInJoinsInvitedRepo() {
        String repo = "REPO_KEY_" + newUid();
        database("queue/" + repo + "/51").setValue(track(51, "for the returning", 0));
        String email = newUid() + "@example.com";
        // Creates the account before launch; the result handlers are empty because the test only
        // needs the account to exist.
        database("").createUser(email, "secret1", new Firebase.ValueResultHandler<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
            }

            @Override
            public void onError(FirebaseError error) {
            }
        });
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(repo)));
        pass(SPLASH);

        click(view(R.id.login_button_email));
        Dialog dialog = DialogHandler.cLogindialog;
        type(dialog, R.id.input_email, email);
        type(dialog, R.id.input_password, "secret1");
        click(dialog.findViewById(R.id.login_btn));

        assertEquals(repo, repoName());
        pass(SPLASH);
        assertTrue(visible(R.id.drawer_layout));
        assertEquals(asList("for the returning"), titles(1));
    }

    @Test
    public void databaseOrdersByVoteAndPushKeysByCreationAndTellsListenersLater() {
        String repo = "order" + newUid();
        database("queue/" + repo + "/10").setValue(track(10, "ten", 3));
        database("queue/" + repo + "/9").setValue(track(9, "nine", 3));
        database("queue/" + repo + "/500").setValue(track(500, "low", 1));
        database("queue/" + repo + "/600/title").setValue("no vote");
        // orderByChild puts the child without a vote first, then sorts votes ascending, and breaks
        // the tie at 3 by key compared as numbers, so 9 precedes 10.
        assertEquals(asList("600", "500", "9", "10"), keys(database("queue/" + repo).orderByChild("vote")));

        String history = "history/" + newUid();
        for (String title : asList("c", "a", "b")) {
            // Push keys sort by creation, so children read back in insertion order c, a, b rather
            // than alphabetically.
            database(history).push().setValue(track(1, title, 0));
        }
        List<String> titles = new ArrayList<>();
        read(history).getChildren().forEach(child -> titles.add(child.getValue(Track.class).getTitle()));
        assertEquals(asList("c", "a", "b"), titles);

        List<Long> heard = new ArrayList<>();
        database("queue/" + repo).addValueEventListener(listener(s -> heard.add(s.getChildrenCount())));
        idle();
        // setValue does not notify listeners at once: heard holds only the first snapshot's 4
        // until idle delivers the 5-child update.
        database("queue/" + repo + "/77").setValue(track(77, "new", 0));
        assertEquals(asList(4L), heard);
        idle();
        assertEquals(asList(4L, 5L), heard);
        // A path that only shares a prefix, repo plus x, is not a child, so the listener hears
        // nothing new.
        database("queue/" + repo + "x/1").setValue(track(1, "sibling", 0));
        idle();
        assertEquals(asList(4L, 5L), heard);
    }

    /**
     * Shared fixture: stream URL built from the id, length TRACK_MS, and the given title and vote.
     */
    private static Track track(int id, String title, int vote) {
        return new Track(title, id, "https://api.soundcloud.com/tracks/" + id + "/stream", null,
                0, 0, TRACK_MS, new User("dj"), vote, 1);
    }

    private String repoName() {
        return SharedPreferencesUtils.getRepoName(activity);
    }

    private List<String> titles(int page) {
        return rows(list(page), R.id.queue_track_title);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Checks an app-invite intent's action, its deep-link data, and its title, message and
     * call-to-action texts.
     */
    private void assertInvitation(String repo, ShadowActivity.IntentForResult started) {
        assertEquals(AppInviteInvitation.ACTION_APP_INVITE, started.intent.getAction());
        assertEquals(repo, started.intent.getDataString());
        assertEquals(activity.getString(R.string.invitation_title),
                started.intent.getCharSequenceExtra(AppInviteInvitation.EXTRA_TITLE).toString());
        assertEquals(activity.getString(R.string.invitation_message),
                started.intent.getCharSequenceExtra(AppInviteInvitation.EXTRA_MESSAGE).toString());
        assertEquals(activity.getString(R.string.invitation_cta),
                started.intent.getCharSequenceExtra(AppInviteInvitation.EXTRA_CALL_TO_ACTION_TEXT).toString());
        // A support Fragment's startActivityForResult packs a fragment index into the upper 16
        // bits, so the mask recovers the request code the fragment used.
        assertEquals(QueueFragment.REQUEST_INVITE, started.requestCode & 0xffff);
    }

    /**
     * Runs a one-shot read of the query, idles so the callback fires, and returns child keys in
     * snapshot order.
     */
    private List<String> keys(Query query) {
        List<String> keys = new ArrayList<>();
        query.addListenerForSingleValueEvent(listener(s -> s.getChildren().forEach(c -> keys.add(c.getKey()))));
        idle();
        return keys;
    }

    /**
     * Adapts a lambda to ValueEventListener; cancellation is ignored.
     */
    private static ValueEventListener listener(Consumer<DataSnapshot> onData) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                onData.accept(snapshot);
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        };
    }

}
