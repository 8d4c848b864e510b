package sound.staxx.big.soundpriority;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.soundcloud.standin.SoundCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import sound.staxx.big.utils.SharedPreferencesUtils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs TabActivity in Robolectric the way Android starts it, with the SoundCloud stand-in server
 * up and a media-info provider registered, and helps a test wait for the app's timers, HTTP
 * callbacks and database events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String DATABASE = "https://sound-priority.firebaseio.com/";
    protected static final int TRACK_MS = 60000;

    protected ActivityController<TabActivity> controller;
    protected TabActivity activity;

    @Before
    public void startHost() {
        SoundCloudServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 100));
        TabActivity.playCountListenerAds = 0;
        TabActivity.isRemoveAds = false;
    }

    @After
    public void closeActivity() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the app as the launcher would. */
    protected TabActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected TabActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(TabActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Starts the app for a returning user: a stored signature and the user's own repo. */
    protected TabActivity launchSignedIn(String uid) {
        storeUser(uid, "REPO_KEY_" + uid);
        return launch();
    }

    protected void storeUser(String uid, String repo) {
        SharedPreferencesUtils.setEntryPreference(org.robolectric.RuntimeEnvironment.getApplication(), "KEY_SIGNATURE", uid);
        SharedPreferencesUtils.setEntryPreference(org.robolectric.RuntimeEnvironment.getApplication(), "KEY_REPO_NAME", repo);
    }

    protected static String newUid() {
        return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass (the app's java.util.Timer tasks) while running the main looper. */
    protected void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            sleep(25);
            idle();
        }
        idle();
    }

    /** Runs the main looper until the condition holds (HTTP callbacks, timers), or fails. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(25);
            idle();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected boolean visible(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** Selects a navigation drawer item as a tap on it would. */
    protected void selectDrawerItem(int itemId) {
        android.support.design.widget.NavigationView nav = view(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Runs the drawer's settling animation, which Robolectric does not drive by itself. */
    protected void settleDrawer() {
        DrawerLayout drawer = view(R.id.drawer_layout);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** The RecyclerView of tab page 0, 1 or 2, found by the tag its pager adapter gives the page. */
    protected RecyclerView list(int page) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page)
                .getView().findViewById(R.id.recyclerview);
    }

    /** The texts of one TextView id in each shown row of a list, top to bottom. */
    protected List<String> rows(RecyclerView recycler, int textId) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            texts.add(((TextView) recycler.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The texts of every TextView under root, depth first. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static Firebase database(String path) {
        return new Firebase(DATABASE).child(path);
    }

    /** Reads a database path once, as the app's single-value reads do. */
    protected DataSnapshot read(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        database(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        idle();
        return result[0];
    }
}
