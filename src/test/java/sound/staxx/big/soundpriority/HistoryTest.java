/*
 * Checks the history tab of TabActivity against tracks seeded under history/<uid> for a signed-in
 * user whose repo is "REPO_KEY_" plus the uid. Rows are read from tab page 2 after a forced
 * layout. Each row's vote button opens a FeedContextMenu, which is added to the activity's content
 * view and found there again by type. The tests cover newest-first order and playback on tap, and
 * the menu's position and toggle. They also cover the menu's add, download, cancel and remove
 * actions, clearing the history, and the interstitial shown on declining to clear unless ads are
 * removed.
 */
package sound.staxx.big.soundpriority;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sound.staxx.big.accounts.DialogHandler;
import sound.staxx.big.accounts.FeedContextMenu;
import sound.staxx.big.soundcloud.Track;
import sound.staxx.big.soundcloud.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTestBase {

    /**
     * The signed-in user of the current test, set by openHistory and used in each database path
     * the tests check.
     */
    private String uid;

    /** Seeds history/<uid> oldest first (ids 1000, 1001, ...), starts the app and opens the history tab. */
    private void openHistory(String... titles) {
        uid = newUid();
        for (int i = 0; i < titles.length; i++) {
            // Push keys sort in the order they are written, so titles go in oldest first. For
            // example, openHistory("First", "Second", "Third") stores First with 1000 and Third
            // with 1002.
            database("history/" + uid).push().setValue(new Track(titles[i], 1000 + i,
                    "https://api.soundcloud.com/tracks/" + (1000 + i) + "/stream", null, 0, 0, 180000, new User("dj"), 5, 1));
        }
        launchSignedIn(uid);
        // Lets the splash time run out in real time before the tabs are used.
        pass(3600);
        TabLayout tabs = view(R.id.tabs);
        // Child 0 of the TabLayout is its strip of tab views, and the third of these is the
        // history tab. The clear icon being visible confirms that it opened.
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(2));
        assertTrue(visible(R.id.clear_image));
    }

    private List<String> titles() {
        return rows(list(2), R.id.queue_track_title);
    }

    private View row(int index) {
        RecyclerView recycler = list(2);
        // titles() measures and lays out the list so the row views exist before one is picked by
        // index; its result is not needed here.
        titles();
        return recycler.getChildAt(index);
    }

    /**
     * Returns the open context menu, or null when none is attached under the content view.
     */
    private FeedContextMenu menu() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FeedContextMenu) {
                return (FeedContextMenu) content.getChildAt(i);
            }
        }
        return null;
    }

    private FeedContextMenu openMenu(int index) {
        click(row(index).findViewById(R.id.queue_vote_btn));
        FeedContextMenu menu = menu();
        assertNotNull(menu);
        return menu;
    }


    @Test
    public void historyListsTracksNewestFirstAndTappingARowPlaysIt() {
        openHistory("First", "Second", "Third");

        // Three tracks pushed from First to Third must list Third at the top.
        assertEquals(Arrays.asList("Third", "Second", "First"), titles());
        assertFalse(visible(R.id.no_history_layout));

        click(row(1));
        assertEquals("Second", ((TextView) view(R.id.selected_track_title)).getText().toString());
        // Playback does not start on the tap itself, only after 100 ms of looper time.
        assertFalse(TabActivity.mMediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(TabActivity.mMediaPlayer.isPlaying());
    }

    @Test
    public void rowMenuOpensBesideItsButtonTogglesAndAddsTrackToQueueOnce() {
        openHistory("Old", "New");
        View button = row(0).findViewById(R.id.queue_vote_btn);

        FeedContextMenu menu = openMenu(0);
        int[] at = new int[2];
        int[] origin = new int[2];
        // Both positions are taken on screen and made relative to the menu's parent, so they can
        // be compared with the menu's translation. The menu must end left of the button and share
        // its top within one pixel.
        button.getLocationOnScreen(at);
        ((View) menu.getParent()).getLocationOnScreen(origin);
        assertTrue(menu.getTranslationX() + menu.getMeasuredWidth() <= at[0] - origin[0]);
        assertEquals(at[1] - origin[1], menu.getTranslationY(), 1f);
        // A second tap on the same button closes the menu.
        click(button);
        assertNull(menu());

        click(openMenu(0).findViewById(R.id.btnAddTrack));
        assertNull(menu());
        // Row 0 is "New", seeded with 1001, so it is queued under that key in the user's own repo
        // and starts with 0 votes.
        String entry = "queue/REPO_KEY_" + uid + "/1001";
        Track queued = read(entry).getValue(Track.class);
        assertEquals("New", queued.getTitle());
        assertEquals(0, queued.getVote());

        // After the queued vote is raised to 3, adding the same track again must leave one entry
        // whose vote is still 3.
        database(entry + "/vote").setValue(3);
        idle();
        click(openMenu(0).findViewById(R.id.btnAddTrack));
        assertEquals(1, read("queue/REPO_KEY_" + uid).getChildrenCount());
        assertEquals(3, read(entry).getValue(Track.class).getVote());
    }

    @Test
    public void rowMenuDownloadShowsComingSoonCancelClosesAndRemoveDeletesTheTrack() {
        openHistory("A", "B", "C");

        // Download closes the menu and shows a "Feature Coming Soon!" text somewhere in the
        // window.
        click(openMenu(1).findViewById(R.id.btnDownloadTrack));
        assertNull(menu());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Feature Coming Soon!"));

        // Cancel closes the menu and leaves both the list and the three stored tracks as they
        // were.
        click(openMenu(1).findViewById(R.id.btnCancel));
        assertNull(menu());
        assertEquals(Arrays.asList("C", "B", "A"), titles());
        assertEquals(3, read("history/" + uid).getChildrenCount());

        // The row for "A" is kept before the removal. Remove on row 1 ("B") is clicked without
        // idling, and the later click on the kept row idles once for both, which also selects "A".
        View last = row(2);
        assertTrue(openMenu(1).findViewById(R.id.btnRemoveTrack).performClick());
        click(last);
        assertNull(menu());
        assertEquals("A", ((TextView) view(R.id.selected_track_title)).getText().toString());
        assertEquals(Arrays.asList("C", "A"), titles());
        List<String> stored = new ArrayList<>();
        for (DataSnapshot child : read("history/" + uid).getChildren()) {
            stored.add(child.getValue(Track.class).getTitle());
        }
        // The database keeps push order, oldest first, so the remaining tracks read A then C while
        // the list shows them reversed.
        assertEquals(Arrays.asList("A", "C"), stored);
    }

    @Test
    public void clearHistoryYesEmptiesListAndDatabase() {
        openHistory("A", "B");
        assertFalse(visible(R.id.no_history_layout));

        // Answering yes in the clear dialog must close it, hide the list behind the no-history
        // layout and delete history/<uid> entirely.
        click(view(R.id.clear_image));
        assertTrue(DialogHandler.cHistoryDialog.isShowing());
        click(DialogHandler.cHistoryDialog.findViewById(R.id.clear_history_yes));

        assertFalse(DialogHandler.cHistoryDialog.isShowing());
        assertTrue(visible(R.id.no_history_layout));
        assertFalse(list(2).getVisibility() == View.VISIBLE);
        assertFalse(read("history/" + uid).exists());
    }

    @Test
    public void emptyHistoryShowsNoHistoryAndClearNoShowsAnAdUnlessAdsAreRemoved() {
        // With no tracks seeded, the no-history layout shows from the start. The test waits for an
        // interstitial to load before declining to clear.
        openHistory();
        assertTrue(visible(R.id.no_history_layout));
        assertFalse(list(2).getVisibility() == View.VISIBLE);
        waitUntil("ad loaded", () -> TabActivity.mInterstitialAd.isLoaded());

        click(view(R.id.clear_image));
        click(DialogHandler.cHistoryDialog.findViewById(R.id.clear_history_no));
        assertFalse(DialogHandler.cHistoryDialog.isShowing());
        // Declining to clear shows the loaded ad exactly once.
        assertTrue(TabActivity.mInterstitialAd.isShowing());
        assertEquals(1, TabActivity.mInterstitialAd.getShowCount());

        // After the ad is closed and the next one has loaded, removeAds must stop a decline from
        // showing it. The dialog still opens and closes, but the show count stays at 1.
        TabActivity.mInterstitialAd.close();
        waitUntil("next ad loaded", () -> TabActivity.mInterstitialAd.isLoaded());
        activity.removeAds();
        click(view(R.id.clear_image));
        assertTrue(DialogHandler.cHistoryDialog.isShowing());
        click(DialogHandler.cHistoryDialog.findViewById(R.id.clear_history_no));
        assertFalse(DialogHandler.cHistoryDialog.isShowing());
        assertEquals(1, TabActivity.mInterstitialAd.getShowCount());
        assertFalse(TabActivity.mInterstitialAd.isShowing());
    }
}
