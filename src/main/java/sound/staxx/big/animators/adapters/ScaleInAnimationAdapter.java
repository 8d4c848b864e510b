/*
 * Gives the base adapter two animators that scale a row from half size to full about the centred
 * pivot that the base sets; duration and interpolator come from the base.
 */
package sound.staxx.big.animators.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Rows scale in from half size as they are bound.
 */
public class ScaleInAnimationAdapter extends AnimationAdapter {

    private static final float SCALE_FROM = 0.5f;

    public ScaleInAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }

    @Override
    protected Animator[] getAnimators(View view) {
        // New animators are built on each bind because the base starts every one it gets.
        return new Animator[]{
                ObjectAnimator.ofFloat(view, View.SCALE_X, SCALE_FROM, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, SCALE_FROM, 1f)
        };
    }
}
