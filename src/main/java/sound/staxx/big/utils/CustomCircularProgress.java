package sound.staxx.big.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A ring showing progress as an accent-coloured arc over a grey track, starting at the top and
 * running clockwise.
 */
public class CustomCircularProgress extends ProgressTrackView {

    private final RectF arcBounds = new RectF();

    public CustomCircularProgress(Context context) {
        this(context, null);
    }

    public CustomCircularProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setStrokeWidth(4 * density);
        progressPaint.setStrokeWidth(4 * density);
    }

    @Override
    protected float shadowRadius() {
        return 3 * density;
    }

    /** Rounds the ends of the arc when on. */
    public void setRoundEdge(boolean roundEdge) {
        progressPaint.setStrokeCap(roundEdge ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        invalidate();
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
