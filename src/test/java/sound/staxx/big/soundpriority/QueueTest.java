/*
 * Robolectric tests cover the shared queue tab: vote ordering, playing the head track, the empty
 * state, and sync, which makes this device play what another member played. Tests write tracks
 * straight into the database under the signed-in user's queue path to act as other members. They
 * then idle the main looper so the app's listeners update the list. The uid field is fixed per
 * test instance and ties together the queue path, the history path and the user's syncStatus.
 * Tests that turn sync on turn it off again in finally.
 */
package sound.staxx.big.soundpriority;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sound.staxx.big.accounts.DialogHandler;
import sound.staxx.big.soundcloud.Track;
import sound.staxx.big.soundcloud.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QueueTest extends AppTestBase {

    /**
     * One uid per test instance; queue is REPO_KEY_ plus that uid, the repo RepoTest shows a
     * signed-in user invites others to.
     */
    private final String uid = newUid();
    private final String queue = "queue/REPO_KEY_" + uid + "/";

    private void openQueueTab() {
        launchSignedIn(uid);
        // Selects tab 1, the queue, once the pager is visible; idle lets the tab switch apply.
        waitUntil("the main tabs", () -> visible(R.id.viewpager));
        ((TabLayout) view(R.id.tabs)).getTabAt(1).select();
        idle();
    }

    /** Another member's app adds a track to the shared queue. */
    private void enqueue(String title, int id, int vote) {
        // The id is both the child key and the track id, and vote decides the order; idle delivers
        // the change to listeners before the list is read.
        database(queue + id).setValue(new Track(title, id, stream(id), null, 4, 7, TRACK_MS,
                new User("name"), vote, 2));
        idle();
    }

    private static String stream(int id) {
        return "https://api.soundcloud.com/tracks/" + id + "/stream";
    }

    private List<String> titles() {
        return rows(list(1), R.id.queue_track_title);
    }

    /**
     * Titles stored under history/uid, read in child order.
     */
    private List<String> history() {
        List<String> titles = new ArrayList<>();
        DataSnapshot snapshot = read("history/" + uid);
        for (DataSnapshot child : snapshot.getChildren()) {
            titles.add(child.getValue(Track.class).getTitle());
        }
        return titles;
    }

    private void prepare(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Checks the title text, that the player runs, and that its data source is the track's stream
     * URL with the client_id query appended.
     */
    private void assertPlaying(String title, int id) {
        assertEquals(title, ((TextView) view(R.id.selected_track_title)).getText().toString());
        assertTrue(TabActivity.mMediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(stream(id) + "?client_id=YOUR_SOUNDCLOUD_CLIENT_ID"),
                shadowOf(TabActivity.mMediaPlayer).getDataSource());
    }

    /** With sync on: another member plays the head, Alpha, so this device plays and records it. */
    private void assertAnotherMembersPlayOfAlphaIsPlayedHere() {
        // Removing the head from the database is how another member's play appears here. With sync
        // on, this device then plays Alpha, writes it to history and lists only Bravo.
        database(queue + 10).removeValue();
        idle();
        prepare(Duration.ofMillis(200));

        assertPlaying("Alpha", 10);
        assertEquals(Collections.singletonList("Alpha"), history());
        assertEquals(Collections.singletonList("Bravo"), titles());
    }

    /**
     * Read back as a Long: 1 while sync is on, 0 after it is turned off.
     */
    private Object syncStatus() {
        return read("users/" + uid + "/syncStatus").getValue();
    }

    @Test
    public void queueListsHighestVoteFirstAndAHeartTapRaisesTheVoteAndReorders() {
        enqueue("Alpha", 10, 3);
        enqueue("Charlie", 30, 1);
        openQueueTab();
        // Bravo arrives after the tab is open, so ordering must also hold for live additions.
        enqueue("Bravo", 20, 2);

        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles());
        assertEquals(Arrays.asList("3", "2", "1"), rows(list(1), R.id.queue_vote_num));

        // Taps the heart on the third row, Charlie, raising its vote from 1 to 2; pass(500) gives
        // the write and the list update time.
        click(list(1).getChildAt(2).findViewById(R.id.queue_vote_btn));
        pass(500);

        Track stored = read(queue + 30).getValue(Track.class);
        assertEquals("Charlie", stored.getTitle());
        assertEquals(2, stored.getVote());
        // With Charlie and Bravo tied at 2, Charlie (key 30) is expected above Bravo (key 20).
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), titles());
        assertEquals(Arrays.asList("3", "2", "2"), rows(list(1), R.id.queue_vote_num));
    }

    @Test
    public void tappingAnyRowPlaysTheHeadAndACompletedTrackPlaysTheNextHead() {
        enqueue("Alpha", 10, 3);
        enqueue("Bravo", 20, 2);
        openQueueTab();
        RecyclerView rows = list(1);
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles());

        // Tapping Bravo's row still plays Alpha, the head; the played track leaves the queue and
        // enters history.
        click(rows.getChildAt(1));
        prepare(Duration.ofMillis(200));

        assertPlaying("Alpha", 10);
        assertEquals(Collections.singletonList("Alpha"), history());
        assertFalse(read(queue + 10).exists());
        assertEquals(Collections.singletonList("Bravo"), titles());

        // 61 seconds of looper time let Alpha complete so the next head, Bravo, plays; the queue
        // is then empty and shows the no-track layout.
        prepare(Duration.ofSeconds(61));

        assertPlaying("Bravo", 20);
        assertEquals(Arrays.asList("Alpha", "Bravo"), history());
        assertFalse(read(queue + 20).exists());
        assertTrue(visible(R.id.no_track_queue_layout));
        assertFalse(rows.getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptyQueueShowsTheNoTrackLayoutUntilAMemberAddsATrack() {
        openQueueTab();
        assertTrue(visible(R.id.no_track_queue_layout));
        assertFalse(list(1).getVisibility() == View.VISIBLE);

        enqueue("Alpha", 10, 1);

        assertFalse(visible(R.id.no_track_queue_layout));
        assertEquals(Collections.singletonList("Alpha"), titles());
    }

    @Test
    public void syncShowsInfoAndAnAdThenPlaysWhatAnotherMemberPlayed() {
        enqueue("Alpha", 10, 3);
        enqueue("Bravo", 20, 2);
        openQueueTab();
        // Show count before sync, so the later assertion counts exactly one new ad.
        int shown = TabActivity.mInterstitialAd.getShowCount();
        View sync = view(R.id.sync_btn);

        click(sync);
        try {
            assertTrue(DialogHandler.qSyncInfodialog.isShowing());
            // Turning sync on shows an info dialog and stores syncStatus 1.
            assertEquals(1L, syncStatus());
            click(DialogHandler.qSyncInfodialog.findViewById(R.id.close_btn));
            assertFalse(DialogHandler.qSyncInfodialog.isShowing());
            assertFalse(TabActivity.mInterstitialAd.isShowing());

            // The ad appears only once 1600 ms have passed after the dialog closes, not right
            // away.
            pass(1600);
            assertTrue(TabActivity.mInterstitialAd.isShowing());
            assertEquals(shown + 1, TabActivity.mInterstitialAd.getShowCount());

            assertAnotherMembersPlayOfAlphaIsPlayedHere();
        } finally {
            // Tapping sync again turns it off even if an assertion failed, which resets syncStatus
            // to 0 for the check below.
            click(sync);
        }
        assertEquals(0L, syncStatus());
    }

    @Test
    public void withSyncOffAnotherMembersPlayOnlyLeavesTheList() {
        enqueue("Alpha", 10, 3);
        enqueue("Bravo", 20, 2);
        openQueueTab();

        // Without sync, removing the head only updates the list: nothing plays and no history
        // entry is made.
        database(queue + 10).removeValue();
        idle();
        prepare(Duration.ofMillis(200));

        assertEquals(Collections.singletonList("Bravo"), titles());
        assertFalse(TabActivity.mMediaPlayer.isPlaying());
        assertFalse(read("history/" + uid).exists());
    }

    @Test
    public void aRecreatedScreenAloneFollowsTheQueueAndHistory() {
        enqueue("Alpha", 10, 3);
        enqueue("Bravo", 20, 2);
        openQueueTab();
        // Recreating swaps in a new activity instance; from here the test uses only that instance,
        // which must follow the queue and history on its own.
        activity = controller.recreate().get();
        idle();
        View sync = view(R.id.sync_btn);

        click(sync);
        try {
            click(DialogHandler.qSyncInfodialog.findViewById(R.id.close_btn));
            pass(1600);
            assertAnotherMembersPlayOfAlphaIsPlayedHere();
            // Clearing history in the database must make the recreated screen show its
            // empty-history layout.
            database("history/" + uid).removeValue();
            idle();
            assertTrue(visible(R.id.no_history_layout));
        } finally {
            click(sync);
        }
    }

    @Test
    public void syncWithAdsRemovedShowsNoAdAndRecordsOwnPlayOnce() {
        enqueue("Alpha", 10, 3);
        openQueueTab();
        // The flag is set after launch, so only the ad behavior of sync changes.
        TabActivity.isRemoveAds = true;
        int shown = TabActivity.mInterstitialAd.getShowCount();
        View sync = view(R.id.sync_btn);

        click(sync);
        try {
            click(DialogHandler.qSyncInfodialog.findViewById(R.id.close_btn));
            pass(1600);
            assertEquals(shown, TabActivity.mInterstitialAd.getShowCount());

            assertEquals(Collections.singletonList("Alpha"), titles());
            click(list(1).getChildAt(0));
            prepare(Duration.ofMillis(200));

            assertPlaying("Alpha", 10);
            // A single history entry shows that a play started on this device under sync is
            // recorded once.
            assertEquals(Collections.singletonList("Alpha"), history());
        } finally {
            click(sync);
        }
    }
}
