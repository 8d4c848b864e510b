package sound.staxx.big.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import sound.staxx.big.soundpriority.R;

/**
 * A ring showing progress as an accent-coloured arc over a grey track, starting at the top and
 * running clockwise.
 */
public class CustomCircularProgress extends View {

    private static final int SHADOW_COLOR = 0x66000000;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float density;
    private int maxProgress = 100;
    private int progress;
    private boolean shadow;
    private OnProgressTrackListener onProgressTrackListener;

    public CustomCircularProgress(Context context) {
        this(context, null);
    }

    public CustomCircularProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.grey));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /** Turns a drop shadow under the arc on or off. */
    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        if (shadow) {
            progressPaint.setShadowLayer(3 * density, 0, density, SHADOW_COLOR);
        } else {
            progressPaint.clearShadowLayer();
        }
        invalidate();
    }

    /** Rounds the ends of the arc when on. */
    public void setRoundEdge(boolean roundEdge) {
        progressPaint.setStrokeCap(roundEdge ? Paint.Cap.ROUND : Paint.Cap.BUTT);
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Room for half the stroke, plus the shadow when it is on.
        float inset = progressPaint.getStrokeWidth() / 2 + (shadow ? 4 * density : 0);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 2 * inset) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(arcBounds, trackPaint);
        if (maxProgress > 0 && progress > 0) {
            canvas.drawArc(arcBounds, -90, 360f * progress / maxProgress, false, progressPaint);
        }
    }
}
