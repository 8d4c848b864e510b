/*
 * Animates RecyclerView row adds and removes with property animators and finishes moves and
 * changes at once. animateAdd and animateRemove only queue holders; runPendingAnimations starts
 * every queued animation. running maps each started holder to its animator until its end listener
 * removes it. Every finish is reported, and dispatchAnimationsFinished fires whenever nothing is
 * queued or running.
 */
package sound.staxx.big.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView item animator: added rows slide in from the right with an overshoot, removed rows
 * slide out to the right. Moves and changes jump straight to their end state.
 */
public class OvershootInRightAnimator extends SimpleItemAnimator {

    /**
     * A higher tension pushes the row further past its resting place before it settles.
     */
    private final OvershootInterpolator addInterpolator;
    private final LinearInterpolator removeInterpolator = new LinearInterpolator();
    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingRemoves = new ArrayList<>();
    /**
     * A holder is in this map only between start and its onAnimationEnd.
     */
    private final Map<RecyclerView.ViewHolder, Animator> running = new HashMap<>();

    public OvershootInRightAnimator(float tension) {
        addInterpolator = new OvershootInterpolator(tension);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Finishing any earlier animation first keeps a holder out of two queues or two animations
        // at once.
        endAnimation(holder);
        // Start off screen to the right; runPendingAnimations slides it in.
        holder.itemView.setTranslationX(holder.itemView.getRootView().getWidth());
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        pendingRemoves.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        endAnimation(holder);
        holder.itemView.setTranslationX(0f);
        holder.itemView.setTranslationY(0f);
        dispatchMoveFinished(holder);
        // Returning false tells RecyclerView that this change needs no runPendingAnimations call.
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        endAnimation(oldHolder);
        resetView(oldHolder.itemView);
        dispatchChangeFinished(oldHolder, true);
        // When one holder serves as both old and new, it is finished only once, as the old one.
        if (newHolder != null && newHolder != oldHolder) {
            endAnimation(newHolder);
            resetView(newHolder.itemView);
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Removes start before adds, and each slides from its current translation to the root
        // view's width.
        for (RecyclerView.ViewHolder holder : pendingRemoves) {
            View view = holder.itemView;
            start(holder, ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getTranslationX(),
                    view.getRootView().getWidth()), getRemoveDuration(), false);
        }
        pendingRemoves.clear();
        for (RecyclerView.ViewHolder holder : pendingAdds) {
            View view = holder.itemView;
            start(holder, ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.getTranslationX(), 0f),
                    getAddDuration(), true);
        }
        pendingAdds.clear();
    }

    private void start(final RecyclerView.ViewHolder holder, Animator animator, long duration, final boolean add) {
        animator.setDuration(duration);
        animator.setInterpolator(add ? addInterpolator : removeInterpolator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached through cancel() and end(): the row ends in its final state either way.
                animation.removeListener(this);
                // Taken out of running before dispatching, so that dispatchFinishedWhenDone sees
                // the map without it.
                running.remove(holder);
                resetView(holder.itemView);
                if (add) {
                    dispatchAddFinished(holder);
                } else {
                    dispatchRemoveFinished(holder);
                }
                dispatchFinishedWhenDone();
            }
        });
        running.put(holder, animator);
        animator.start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        Animator animator = running.get(holder);
        if (animator != null) {
            // end() runs onAnimationEnd at once, which resets the row, removes it from running and
            // dispatches its finish.
            animator.end();
        }
        // A holder still queued has not started, so it is reset and reported here instead.
        if (pendingRemoves.remove(holder)) {
            resetView(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (pendingAdds.remove(holder)) {
            resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Iterates over a copy because each holder is removed from the list inside the loop.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemoves)) {
            pendingRemoves.remove(holder);
            resetView(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            pendingAdds.remove(holder);
            resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        // Copied first because each end() removes its own entry from running through the listener.
        for (Animator animator : new ArrayList<>(running.values())) {
            animator.end();
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        // For example, one queued add with nothing running still counts as running until
        // runPendingAnimations starts it and it ends.
        return !pendingAdds.isEmpty() || !pendingRemoves.isEmpty() || !running.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    private static void resetView(View view) {
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        // Alpha is reset along with translation, so a row faded elsewhere becomes opaque again.
        view.setAlpha(1f);
    }
}
