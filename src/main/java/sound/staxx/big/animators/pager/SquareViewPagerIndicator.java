/*
 * Draws a row of equal squares, one per page of the attached ViewPager's adapter, and highlights
 * the square of the selected page. Until initializeWith attaches a pager, pageCount gives zero, so
 * onMeasure asks only for the padding and onDraw draws nothing. A page-change listener keeps
 * currentPage in step and triggers a redraw, and onMeasure and onDraw share the same
 * square-and-gap arithmetic.
 */
package sound.staxx.big.animators.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import sound.staxx.big.soundpriority.R;

/**
 * One square per page of a ViewPager's adapter, centred in a row; the current page's square is in
 * the accent colour, the others in white.
 */
public class SquareViewPagerIndicator extends View {

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float squareSize;
    private final float spacing;
    private ViewPager viewPager;
    private int currentPage;

    public SquareViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SquareViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Both sizes are 8 dp converted to pixels: at density 2.0 a square is 16 px wide with 16
        // px gaps.
        squareSize = 8 * density;
        spacing = 8 * density;
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        unselectedPaint.setColor(ContextCompat.getColor(context, R.color.white));
    }

    /**
     * Follows the pager from now on. The pager's adapter must already be set, as it gives the
     * number of squares.
     */
    public void initializeWith(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Reading the current item here highlights the right square before any page change fires.
        this.currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // A redraw is enough because the measured size depends only on the page count, not
                // on which page is selected.
                invalidate();
            }
        });
        // The wanted width depends on the page count, which was zero before the pager was
        // attached, so a new layout pass is needed.
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        // Without a pager or adapter the count is zero, so measuring and drawing still work before
        // initializeWith.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // The width is n squares plus n−1 gaps plus horizontal padding: with 3 pages, 16 px
        // squares and 16 px gaps it is 48 + 32 = 80 px plus padding. The max keeps zero pages at
        // zero instead of minus one gap.
        int wanted = (int) Math.ceil(count * squareSize + Math.max(count - 1, 0) * spacing)
                + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) Math.ceil(squareSize) + getPaddingTop() + getPaddingBottom();
        // resolveSize follows the parent's spec: an EXACTLY size wins, and AT_MOST caps the wanted
        // size.
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        // count is at least 1 here, so count − 1 is never negative.
        float rowWidth = count * squareSize + (count - 1) * spacing;
        // The row is centred in the padded area: a width of 200 with no padding and an 80 px row
        // gives left = 60.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - squareSize) / 2;
        for (int i = 0; i < count; i++) {
            // Each square starts one square plus one gap after the previous one: with left 60 and
            // a step of 32, squares start at 60, 92 and 124.
            float x = left + i * (squareSize + spacing);
            canvas.drawRect(x, top, x + squareSize, top + squareSize,
                    i == currentPage ? selectedPaint : unselectedPaint);
        }
    }
}
