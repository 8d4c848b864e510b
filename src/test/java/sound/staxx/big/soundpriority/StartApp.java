package sound.staxx.big.soundpriority;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soundcloud.standin.SoundCloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, as Android would launch it, lets the splash
 * pass, prints what the screen shows and writes target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SoundCloudServer.start();
        // Every data source reports a 180000 ms duration and a 500 ms preparation delay, so
        // playback can start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 500));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        TabActivity activity = Robolectric.buildActivity(TabActivity.class, launch).setup().get();

        // The splash lasts 3.5 s on a timer thread; the SoundCloud chart arrives over HTTP.
        for (int i = 0; i < 45; i++) {
            // 45 rounds of 100 ms give 4.5 s, more than the 3.5 s splash. Idling the looper each
            // round runs the posted callbacks and HTTP results.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Onboarding is checked first; when neither it nor the drawer layout is visible, the
        // screen counts as the splash.
        boolean onboarding = activity.findViewById(R.id.onboarding_layout).getVisibility() == View.VISIBLE;
        boolean tabs = activity.findViewById(R.id.drawer_layout).getVisibility() == View.VISIBLE;
        System.out.println("Screen: " + (onboarding ? "onboarding" : tabs ? "main tabs" : "splash"));
        RecyclerView list = activity.findViewById(R.id.viewpager).findViewById(R.id.recyclerview);
        // Titles are printed only when the main tabs show and the pager holds a RecyclerView.
        if (tabs && list != null) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.track_title);
                System.out.println("  track: " + title.getText());
            }
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }
}
