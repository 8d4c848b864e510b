package sound.staxx.big.animators.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Rows slide in from the right edge of the RecyclerView as they are bound.
 */
public class SlideInRightAnimationAdapter extends AnimationAdapter {

    private RecyclerView recyclerView;

    public SlideInRightAnimationAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    protected Animator[] getAnimators(View view) {
        // A new row is bound before it joins the RecyclerView, so the width is taken from the
        // RecyclerView this adapter is attached to.
        float from = recyclerView != null ? recyclerView.getWidth() : view.getRootView().getWidth();
        return new Animator[]{
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, from, 0f)
        };
    }
}
