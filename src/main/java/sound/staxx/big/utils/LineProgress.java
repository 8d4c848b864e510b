package sound.staxx.big.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A horizontal bar showing progress in the accent colour over a grey track, filling from the left.
 */
public class LineProgress extends ProgressTrackView {

    public LineProgress(Context context) {
        this(context, null);
    }

    public LineProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float shadowRadius() {
        return 2 * density;
    }

    /** Rounds both ends of the track and the bar when on. */
    public void setRoundEdge(boolean roundEdge) {
        Paint.Cap cap = roundEdge ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        trackPaint.setStrokeCap(cap);
        progressPaint.setStrokeCap(cap);
        invalidate();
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
