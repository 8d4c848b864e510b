/*
 * Robolectric tests drive the main activity from launch through splash timing, the onboarding
 * pager, tab switching, drawer items, invite and store intents, and the media player control. Each
 * test starts the app with base-class helpers such as launch, launchSignedIn and waitUntil, then
 * advances the main looper explicitly so that time-dependent behavior happens at known points.
 * Private helpers draw custom views into recording Canvas subclasses to count what they paint.
 * They also read shadow state to learn which drawable resource or intent the app used.
 */
package sound.staxx.big.soundpriority;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sound.staxx.big.accounts.DialogHandler;
import sound.staxx.big.animators.pager.SquareViewPagerIndicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Minimum time the tests expect between launch and the first screen after the splash; both
     * launch tests measure it with System.currentTimeMillis around the wait.
     */
    private static final long SPLASH_MS = 3500;

    @Test
    public void newUserSeesOnboardingAfterSplash() {
        long start = System.currentTimeMillis();
        launch();
        waitUntil("onboarding", () -> visible(R.id.onboarding_layout));
        // Elapsed time must cover the whole splash delay, so a splash that ends early fails even
        // when the right screen appears.
        assertTrue(System.currentTimeMillis() - start >= SPLASH_MS);
        // A new user gets onboarding only; the drawer and top app bar belong to the signed-in
        // screen and must stay hidden.
        assertFalse(visible(R.id.drawer_layout));
        assertFalse(visible(R.id.appbar_main_top));
    }

    @Test
    public void returningUserSeesMainTabsAfterSplash() {
        long start = System.currentTimeMillis();
        // Signing in with a fresh uid before launch gives the path of a returning user, who skips
        // onboarding.
        launchSignedIn(newUid());
        waitUntil("main tabs", () -> visible(R.id.drawer_layout));
        assertTrue(System.currentTimeMillis() - start >= SPLASH_MS);
        assertTrue(visible(R.id.viewpager));
        assertTrue(visible(R.id.appbar_main_top));
        assertFalse(visible(R.id.onboarding_layout));
    }

    @Test
    public void onboardingSwipeDrawsPiecesAndMovesIndicator() {
        launch();
        waitUntil("onboarding", () -> visible(R.id.onboarding_layout));
        ViewPager pager = view(R.id.view_pager);
        SquareViewPagerIndicator indicator = view(R.id.indicator);
        // Before any swipe, the first of the indicator's three squares carries the accent color.
        assertEquals(0, accentSquare(indicator));
        // The pager's first child is a frame, and the frame's first child is the page content; the
        // test watches both while dragging.
        ViewGroup frame = (ViewGroup) pager.getChildAt(0);
        View page = frame.getChildAt(0);

        // Six fake-drag steps of a tenth of the width each move the pager 60% of a page to the
        // left, one 16 ms frame apart, without letting go.
        assertTrue(pager.beginFakeDrag());
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.fakeDragBy(-pager.getWidth() / 10f);
        }
        // Mid-drag the real page is hidden and the frame draws 101 bitmaps instead, one plus a 10
        // by 10 set of pieces.
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertEquals(1 + 10 * 10, bitmapsDrawnBy(frame));

        // Releasing past halfway lets the pager settle on page 1; sixty 16 ms frames with
        // computeScroll give the scroller about a second to finish.
        pager.endFakeDrag();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        assertEquals(1, pager.getCurrentItem());
        // Once settled, the page is shown again, the frame draws no bitmaps, and the accent has
        // moved to the indicator's second square.
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(0, bitmapsDrawnBy(frame));
        assertEquals(1, accentSquare(indicator));
    }

    /**
     * Counts drawBitmap calls a view makes into a Canvas that records instead of painting; only
     * the Rect/RectF overload is overridden, so other bitmap overloads are not counted.
     */
    private static int bitmapsDrawnBy(View view) {
        int[] count = {0};
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                count[0]++;
            }
        });
        return count[0];
    }

    /**
     * Collects the paint color of each drawRect the indicator makes, asserts exactly three squares
     * with exactly one in the accent color, and returns that square's index, e.g. 1 when the
     * second square is accented.
     */
    private int accentSquare(View indicator) {
        int accent = ContextCompat.getColor(activity, R.color.colorAccent);
        List<Integer> colors = new ArrayList<>();
        indicator.draw(new Canvas() {
            @Override
            public void drawRect(float l, float t, float r, float b, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        assertEquals(3, colors.size());
        assertEquals(1, colors.stream().filter(c -> c == accent).count());
        return colors.indexOf(accent);
    }

    @Test
    public void eachTabShowsItsOwnActionAndOrangeIcon() {
        launchToTabs();
        TabLayout tabs = view(R.id.tabs);
        // Row i lists the views that must be visible only while tab i is selected: search views on
        // tab 0, add and sync on tab 1, clear on tab 2.
        int[][] actions = {
                {R.id.input_layout_search, R.id.search_image, R.id.genre_tab_layout},
                {R.id.input_layout_add, R.id.add_image, R.id.sync_btn},
                {R.id.input_layout_clear, R.id.clear_image}};
        // Tab icon drawables when unselected and when selected; tab 0 uses the same drawable in
        // both, so for tab 0 only the action views tell selection apart.
        int[] plain = {R.drawable.soundcloud, R.drawable.earth, R.drawable.clock};
        int[] orange = {R.drawable.soundcloud, R.drawable.earth_white, R.drawable.clock_white};
        // Starting with tab 1 rather than 0 makes the first selection actually change the page;
        // the loop then covers 2 and returns to 0.
        for (int selected : new int[]{1, 2, 0}) {
            tabs.getTabAt(selected).select();
            idle();
            assertEquals(selected, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
            for (int page = 0; page < 3; page++) {
                for (int id : actions[page]) {
                    // Every page is checked, not only the selected one, e.g. with tab 2 selected
                    // sync_btn must be hidden.
                    assertEquals(page == selected, visible(id));
                }
                int icon = page == selected ? orange[page] : plain[page];
                assertEquals(icon, resId(tabs.getTabAt(page).getIcon()));
            }
        }
    }

    private void launchToTabs() {
        launchSignedIn(newUid());
        waitUntil("main tabs", () -> visible(R.id.drawer_layout));
    }

    /**
     * Maps a Drawable to the resource id Robolectric recorded when creating it, so icons can be
     * compared by id.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void menuOpensDrawerAndItemsSwitchPagesAndOpenDialogs() {
        launchToTabs();
        DrawerLayout drawer = view(R.id.drawer_layout);
        // The menu view opens the left drawer; settleDrawer lets its animation finish before
        // isDrawerOpen is checked.
        click(view(R.id.menu));
        settleDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        // Each drawer item closes the drawer and moves the ViewPager to the item's page: history
        // items go to 2, playlist items to 1, search items to 0.
        selectLandsOnPage(R.id.music_history, 2);
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        selectLandsOnPage(R.id.group_playlist, 1);
        selectLandsOnPage(R.id.upgrade_music_history, 2);
        selectLandsOnPage(R.id.group_play_toggle, 1);
        // Focus is cleared first so that the next assertion proves the search item itself puts
        // focus in the search field.
        view(R.id.edit_text_search).clearFocus();
        assertFalse(view(R.id.edit_text_search).hasFocus());
        selectLandsOnPage(R.id.soundcloud_search, 0);
        assertTrue(view(R.id.edit_text_search).hasFocus());
        // Dialog items both switch page and show a specific dialog held in a static field of
        // DialogHandler.
        selectOpensDialog(R.id.create_repo, 1, DialogHandler.cRepoDialog);
        selectOpensDialog(R.id.soundcloud_explore, 0, DialogHandler.sGenreDialog);
        selectOpensDialog(R.id.join_repo, 1, DialogHandler.jRepoDialog);
        selectOpensDialog(R.id.music_history_clear, 2, DialogHandler.cHistoryDialog);
    }

    private void selectLandsOnPage(int item, int page) {
        selectDrawerItem(item);
        assertEquals(page, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
    }

    /**
     * Dismissing the dialog and idling ensure the next item starts with no dialog open.
     */
    private void selectOpensDialog(int item, int page, android.app.Dialog dialog) {
        selectLandsOnPage(item, page);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        idle();
    }

    @Test
    public void drawerInvitesFriendsAndOpensStorePage() {
        launchToTabs();
        ShadowActivity shadow = shadowOf(activity);
        selectDrawerItem(R.id.group_invite_friends);
        ShadowActivity.IntentForResult invite = shadow.getNextStartedActivityForResult();
        // The invite item starts the app-invite activity for a result, while rate_me starts a
        // plain VIEW intent on the market URI for this package.
        assertEquals(AppInviteInvitation.ACTION_APP_INVITE, invite.intent.getAction());

        selectDrawerItem(R.id.rate_me);
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=sound.staxx.big.soundpriority", store.getDataString());
    }

    @Test
    public void playerControlPausesAndResumesWhileTimeAndProgressFollow() {
        launchToTabs();
        waitUntil("the chart", () -> list(0).getAdapter().getItemCount() > 0);
        rows(list(0), R.id.track_title);
        click(list(0).getChildAt(0));
        // 200 ms of looper time lets the player prepare and start before its state is read.
        step(200);
        ImageView control = view(R.id.player_control);
        assertTrue(TabActivity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, resId(control.getDrawable()));
        // Both progress views use the track length TRACK_MS as their maximum.
        assertEquals(TRACK_MS, circular().getMaxProgress());
        assertEquals(TRACK_MS, line().getMaxProgress());
        int started = circular().getProgress();
        step(2000);
        // After 2000 ms of looper time, progress has advanced at least that far and the time text
        // matches, e.g. 2300 ms shows 00:00:02.
        assertTrue(circular().getProgress() >= started + 2000);
        assertShownProgress(circular().getProgress());

        click(control);
        assertFalse(TabActivity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, resId(control.getDrawable()));
        // 200 ms pass after the pause before the reference value is taken, so any update already
        // queued lands first; three more seconds must then leave progress and text unchanged.
        step(200);
        int paused = circular().getProgress();
        step(3000);
        assertShownProgress(paused);

        click(control);
        assertTrue(TabActivity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, resId(control.getDrawable()));
        step(3000);
        // After resuming, three seconds must add at least 2900 ms, leaving 100 ms of slack for the
        // restart.
        assertTrue(circular().getProgress() >= paused + 2900);
        assertShownProgress(circular().getProgress());
    }

    @Test
    public void afterAPlayerErrorOrARestartThePlayControlWaitsForANewTrack() {
        launchToTabs();
        waitUntil("the chart", () -> list(0).getAdapter().getItemCount() > 0);
        rows(list(0), R.id.track_title);
        click(list(0).getChildAt(0));
        step(200);
        // Fires the player's error listener with an unknown media error; the app must put its
        // error text in the track title.
        shadowOf(TabActivity.mMediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Loading Error - Try Again", ((TextView) view(R.id.selected_track_title)).getText().toString());
        assertPlayControlStartsNothing();

        // The first row is replayed and then paused with the control. The activity is then torn
        // down in order pause, stop, destroy and launched again, and the new screen's control must
        // not start the player either.
        click(list(0).getChildAt(0));
        step(200);
        click(view(R.id.player_control));
        assertFalse(TabActivity.mMediaPlayer.isPlaying());
        controller.pause().stop().destroy();
        launchToTabs();
        assertPlayControlStartsNothing();
    }

    /** An unprepared player may not start: Robolectric's player throws if the app tries. */
    private void assertPlayControlStartsNothing() {
        // Under ASSERT, any start attempt fails the test; SILENT is set again afterwards so later
        // player calls in the same test don't throw.
        shadowOf(TabActivity.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        click(view(R.id.player_control));
        assertFalse(TabActivity.mMediaPlayer.isPlaying());
        shadowOf(TabActivity.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
    }

    /**
     * Both progress views must hold ms, and the text shows it as whole seconds, e.g. 5400 ms as
     * 00:00:05; the fixed 00:00 prefix only fits values under a minute.
     */
    private void assertShownProgress(int ms) {
        assertEquals(ms, circular().getProgress());
        assertEquals(ms, line().getProgress());
        String time = ((TextView) view(R.id.selected_track_duration)).getText().toString();
        assertEquals(String.format("00:00:%02d", ms / 1000), time);
    }

    /**
     * Advances the main looper by ms, running every task due within that window.
     */
    private void step(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private sound.staxx.big.utils.CustomCircularProgress circular() {
        return view(R.id.circular_progress);
    }

    private sound.staxx.big.utils.LineProgress line() {
        return view(R.id.line_progress);
    }
}
