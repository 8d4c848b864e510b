package sound.staxx.big.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import sound.staxx.big.soundpriority.R;

/**
 * A horizontal bar showing progress in the accent colour over a grey track, filling from the left.
 */
public class LineProgress extends View {

    private static final int SHADOW_COLOR = 0x66000000;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int maxProgress = 100;
    private int progress;
    private boolean shadow;
    private OnProgressTrackListener onProgressTrackListener;

    public LineProgress(Context context) {
        this(context, null);
    }

    public LineProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.grey));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /** Turns a drop shadow under the bar on or off. */
    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        if (shadow) {
            progressPaint.setShadowLayer(2 * density, 0, density, SHADOW_COLOR);
        } else {
            progressPaint.clearShadowLayer();
        }
        invalidate();
    }

    /** Rounds both ends of the track and the bar when on. */
    public void setRoundEdge(boolean roundEdge) {
        Paint.Cap cap = roundEdge ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        trackPaint.setStrokeCap(cap);
        progressPaint.setStrokeCap(cap);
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
        // The bar is as thick as the view, less room for the shadow when it is on.
        float shadowRoom = shadow ? 3 * density : 0;
        float thickness = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * shadowRoom;
        if (thickness <= 0) {
            return;
        }
        trackPaint.setStrokeWidth(thickness);
        progressPaint.setStrokeWidth(thickness);
        boolean round = progressPaint.getStrokeCap() == Paint.Cap.ROUND;
        // Round caps stick out half the thickness past each end, so the ends are moved in by that.
        float capInset = round ? thickness / 2 : 0;
        float startX = getPaddingLeft() + shadowRoom + capInset;
        float endX = getWidth() - getPaddingRight() - shadowRoom - capInset;
        float y = getPaddingTop() + shadowRoom + thickness / 2;
        if (endX < startX) {
            return;
        }
        canvas.drawLine(startX, y, endX, y, trackPaint);
        if (maxProgress > 0 && progress > 0) {
            canvas.drawLine(startX, y, startX + (endX - startX) * progress / maxProgress, y, progressPaint);
        }
    }
}
