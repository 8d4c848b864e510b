package sound.staxx.big.utils;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import sound.staxx.big.soundpriority.R;

/**
 * The progress state both track views share: an accent-coloured progress paint over a grey track
 * paint, a maximum, and the listener told of each change. Subclasses draw the shape.
 */
abstract class ProgressTrackView extends View {

    private static final int SHADOW_COLOR = 0x66000000;

    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    protected int maxProgress = 100;
    protected int progress;
    protected boolean shadow;
    private OnProgressTrackListener onProgressTrackListener;

    ProgressTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.grey));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /** The blur radius of the drop shadow, in pixels. */
    protected abstract float shadowRadius();

    /** Turns a drop shadow under the progress on or off. */
    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        if (shadow) {
            progressPaint.setShadowLayer(shadowRadius(), 0, density, SHADOW_COLOR);
        } else {
            progressPaint.clearShadowLayer();
        }
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Sets the progress, kept within 0..max. Every call reports the new value to the listener;
     * reaching the maximum (from below it) also reports the finish.
     */
    public void setProgress(int progress) {
        int previous = this.progress;
        this.progress = Math.max(0, Math.min(progress, Math.max(maxProgress, 0)));
        invalidate();
        if (onProgressTrackListener != null) {
            onProgressTrackListener.onProgressUpdate(this.progress);
            if (maxProgress > 0 && this.progress >= maxProgress && previous < maxProgress) {
                onProgressTrackListener.onProgressFinish();
            }
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setOnProgressTrackListener(OnProgressTrackListener onProgressTrackListener) {
        this.onProgressTrackListener = onProgressTrackListener;
    }
}
