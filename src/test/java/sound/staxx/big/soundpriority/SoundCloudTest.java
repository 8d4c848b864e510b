/*
 * Drives the SoundCloud tab through the AppTestBase helpers, with each test signing in a fresh
 * user id and waiting for the dance & EDM trending chart before acting. The tests then work the
 * genre dialog, search, playback, history and queue. They check both the rows of the first list
 * (list(0)) and the Track records read back from the database under history/ and queue/ paths.
 */
package sound.staxx.big.soundpriority;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.soundcloud.standin.SoundCloudServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RestAdapter;
import sound.staxx.big.accounts.DialogHandler;
import sound.staxx.big.soundcloud.SCService;
import sound.staxx.big.soundcloud.Track;
import sound.staxx.big.soundcloud.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SoundCloudTest extends AppTestBase {

    /**
     * Titles of the starting chart in row order; the failed-search test also compares against it
     * to show the list was left untouched.
     */
    private static final List<String> DANCE_TRENDING = Arrays.asList("Paper Lantern Skies", "Static Bloom",
            "Overpass Fever", "Afterglow Circuit", "Neon Tidepool", "Glasshouse Rush", "Helium Hearts", "Skyline Reverie");

    /**
     * Text of the track_title view in each row of the first list, in row order.
     */
    private List<String> titles() {
        return rows(list(0), R.id.track_title);
    }

    /**
     * Order matters: the drawer layout must show before the chart is awaited, and every test
     * relies on the rows this leaves in place.
     */
    private void startOnDanceChart(String uid) {
        launchSignedIn(uid);
        waitUntil("main tabs", () -> visible(R.id.drawer_layout));
        waitUntil("dance & EDM trending chart", () -> titles().equals(DANCE_TRENDING));
    }

    private View rowView(int position) {
        titles();
        return list(0).getChildAt(position);
    }

    /**
     * Position is a child index among the list's current child views (getChildAt), so only rows
     * already laid out can be reached.
     */
    private View row(int position, int id) {
        return rowView(position).findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) row(position, id)).getText().toString();
    }

    /**
     * Pressing the keyboard's search key is simulated with IME_ACTION_SEARCH, and idle() runs the
     * resulting work before the caller checks anything.
     */
    private void search(String word) {
        EditText field = view(R.id.edit_text_search);
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /**
     * Each child of the node at path is mapped onto Track, and the titles are collected in the
     * order getChildren returns them.
     */
    private List<String> storedTitles(String path) {
        List<String> titles = new ArrayList<>();
        for (DataSnapshot child : read(path).getChildren()) {
            titles.add(child.getValue(Track.class).getTitle());
        }
        return titles;
    }

    @Test
    public void genreDialogLoadsTheChosenGenreAndCategory() {
        startOnDanceChart(newUid());
        assertEquals("5100", text(0, R.id.favorites));

        // The dialog is the static DialogHandler.sGenreDialog, so the same instance is reused for
        // every selection below.
        click(view(R.id.genre_tab_layout));
        Dialog genres = DialogHandler.sGenreDialog;
        assertTrue(genres.isShowing());
        click(genres.findViewById(R.id.hip_hop_genre));
        waitUntil("hip hop trending chart", () -> titles().equals(Arrays.asList("Concrete Sonnet",
                "Gold Tooth Weather", "Copper Crown", "Lantern Street", "Midnight Ledger", "Bus Stop Psalms")));

        try {
            // The category (top) is chosen before the genre, and the genre click is what brings in
            // the new chart.
            click(genres.findViewById(R.id.top));
            click(genres.findViewById(R.id.house_genre));
            waitUntil("house top chart", () -> titles().equals(Arrays.asList("Sunday Warehouse",
                    "Second Floor Disco", "Velvet Stairwell", "Basement Sunrise", "Palm Frond Groove",
                    "Tiled Floor Shuffle")));
            assertFalse(visible(R.id.progressBar1));
        } finally {
            // Putting the shared dialog back on trending runs even when an assertion above fails.
            click(genres.findViewById(R.id.trending));
        }
    }

    @Test
    public void searchListsMostFavouritedFirstOrShowsNoResult() {
        startOnDanceChart(newUid());

        search("Lantern");
        waitUntil("search results", () -> titles().equals(Arrays.asList("Lantern Street", "Paper Lantern Skies")));
        assertEquals("1310", text(0, R.id.favorites));
        assertFalse(visible(R.id.no_search_result));

        // A word with no match must both empty the adapter and show the no-result view.
        search("zzqx");
        waitUntil("no-result text", () -> visible(R.id.no_search_result));
        assertEquals(0, list(0).getAdapter().getItemCount());
        assertTrue(titles().isEmpty());
    }

    @Test
    public void aSearchThatCannotReachTheServerHidesTheSpinnerAndSaysSo() throws Exception {
        startOnDanceChart(newUid());
        // Binding port 0 and closing the socket yields a free local port with nothing listening,
        // so requests to it are refused.
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        socket.close();
        java.lang.reflect.Field service = SCFragment.class.getDeclaredField("scService");
        service.setAccessible(true);
        // The scService field of the first pager fragment is replaced by reflection with a
        // Retrofit service aimed at the dead port.
        service.set(((TabActivity.ViewPagerAdapter) ((ViewPager) view(R.id.viewpager)).getAdapter()).getItem(0),
                new RestAdapter.Builder().setEndpoint("http://127.0.0.1:" + socket.getLocalPort()).build().create(SCService.class));

        search("Lantern");
        waitUntil("the spinner to hide", () -> !visible(R.id.progressBar1));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Search Error - Try Again"));
        // The failed search leaves the earlier chart rows in place.
        assertEquals(DANCE_TRENDING, titles());
    }

    @Test
    public void tappingATrackOpensThePlayerPlaysItAndRecordsItInHistory() {
        String uid = newUid();
        startOnDanceChart(uid);

        assertTrue(rowView(1).performClick());
        assertEquals("Static Bloom", ((TextView) view(R.id.selected_track_title)).getText().toString());
        // Playback has not started yet at this point; it starts only after settleDrawer lets the
        // drawer finish opening.
        assertFalse(TabActivity.mMediaPlayer.isPlaying());
        settleDrawer();

        assertTrue(((DrawerLayout) view(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));
        assertTrue(TabActivity.mMediaPlayer.isPlaying());
        assertEquals(Arrays.asList("Static Bloom"), storedTitles("history/" + uid));
    }

    @Test
    public void historyDropsItsOldestEntryWhenFull() {
        String uid = newUid();
        List<String> expected = new ArrayList<>();
        // Fills history to HISTORY_SIZE and expects all but the first entry. If HISTORY_SIZE were
        // 3, "Old 0".."Old 2" are stored and the result must be "Old 1", "Old 2", "Paper Lantern
        // Skies".
        for (int i = 0; i < HistoryFragment.HISTORY_SIZE; i++) {
            database("history/" + uid).push().setValue(new Track("Old " + i, 900 + i,
                    "http://127.0.0.1/x", null, 0, 0, 1000, new User("someone"), 0, 2));
            if (i > 0) {
                expected.add("Old " + i);
            }
        }
        expected.add("Paper Lantern Skies");
        startOnDanceChart(uid);

        click(rowView(0));

        assertEquals(expected, storedTitles("history/" + uid));
    }

    @Test
    public void addingATrackQueuesItOnceOnly() {
        String uid = newUid();
        String queue = "queue/REPO_KEY_" + uid;
        startOnDanceChart(uid);

        // Row 2 is "Overpass Fever"; it is stored under child key 107, the same id that appears in
        // its stream URL.
        click(row(2, R.id.btn_add));
        DataSnapshot stored = read(queue);
        assertEquals(1, stored.getChildrenCount());
        Track track = stored.getChildren().iterator().next().getValue(Track.class);
        assertEquals("Overpass Fever", track.getTitle());
        assertEquals(0, track.getVote());
        assertEquals(SoundCloudServer.start() + "/tracks/107/stream", track.getStreamURL());

        // Raising the vote first shows that the second add neither duplicates the entry nor resets
        // its vote to 0.
        database(queue + "/107/vote").setValue(3);
        idle();
        click(row(2, R.id.btn_add));

        stored = read(queue);
        assertEquals(1, stored.getChildrenCount());
        assertEquals(3, read(queue + "/107").getValue(Track.class).getVote());
    }
}
