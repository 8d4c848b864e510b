package sound.staxx.big.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Starts view animations from anim resources.
 */
public final class MaterialEffects {

    private MaterialEffects() {
    }

    /**
     * Loads the anim resource and starts it on the view. The activity and the motion-event code are
     * accepted for the callers' signature and not used.
     */
    public static void startMotionAnimation(View view, Context context, Activity activity, int event, int animRes) {
        view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
    }
}
