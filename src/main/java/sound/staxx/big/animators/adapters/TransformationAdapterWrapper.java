/*
 * Wraps a PagerAdapter so that each page sits inside a PageFrame, and, as the pager's transformer,
 * decides per frame whether to show the page or its pieces. The constructor converts the Builder's
 * dp sizes to pixels and makes a factory of PiecesBitmapTransformer. While a page is between
 * positions, its frame captures the content to a bitmap once, hides the content and draws the
 * pieces in dispatchDraw. destroyItem hands the page back to the wrapped adapter and recycles the
 * bitmap. The pieces appear only when this object is also set as the pager's page transformer.
 */
package sound.staxx.big.animators.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import sound.staxx.big.animators.BitmapTransformer;
import sound.staxx.big.animators.PiecesBitmapTransformer;

/**
 * Wraps a PagerAdapter and, as the pager's page transformer, breaks each page into rows x columns
 * pieces while it is between positions. Each wrapped page is placed inside a frame of this class;
 * at rest (position 0 or at least one page away) the frame shows the page itself.
 */
public class TransformationAdapterWrapper extends PagerAdapter implements ViewPager.PageTransformer {

    private final PagerAdapter adapter;
    private final BitmapTransformer.Factory transformerFactory;
    private final int marginTop;
    private final float bitmapScale;

    private TransformationAdapterWrapper(Builder builder) {
        adapter = builder.adapter;
        float density = builder.context.getResources().getDisplayMetrics().density;
        // For example, marginTop 24 dp at density 2 gives 48 px.
        marginTop = Math.round(builder.marginTop * density);
        bitmapScale = builder.bitmapScale;
        final int rows = builder.rows;
        final int columns = builder.columns;
        final float spacing = builder.piecesSpacing * density;
        final float translationX = builder.translationX * density;
        // The position argument is not used, so every page gets the same rows, columns, spacing
        // and shift.
        transformerFactory = new BitmapTransformer.Factory() {
            @Override
            public BitmapTransformer newTransformer(int position) {
                return new PiecesBitmapTransformer(rows, columns, spacing, translationX);
            }
        };
    }

    public static Builder wrap(Context context, PagerAdapter adapter) {
        return new Builder(context, adapter);
    }

    // ---------------------------------------------------------------------
    // PagerAdapter: every page is the wrapped adapter's page inside a PageFrame
    // ---------------------------------------------------------------------

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The frame keeps its position to pass to the factory when it captures.
        PageFrame frame = new PageFrame(container.getContext(), position);
        // The wrapped adapter adds its page to the frame, as it would to the pager.
        frame.item = adapter.instantiateItem(frame, position);
        container.addView(frame);
        return frame;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageFrame frame = (PageFrame) object;
        // The wrapped adapter gets back the frame as its container and its own object, as in
        // instantiateItem.
        adapter.destroyItem(frame, position, frame.item);
        // Recycling on destroy means a page that is shown again is recaptured in a new frame.
        frame.releaseBitmap();
        container.removeView(frame);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The wrapped adapter sees the pager as container but its own item, not the frame.
        adapter.setPrimaryItem(container, position, ((PageFrame) object).item);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return adapter.getPageTitle(position);
    }

    // ---------------------------------------------------------------------
    // PageTransformer
    // ---------------------------------------------------------------------

    @Override
    public void transformPage(View page, float position) {
        if (!(page instanceof PageFrame)) {
            return;
        }
        PageFrame frame = (PageFrame) page;
        // At 0 the page is centred, and from 1 or beyond it is off screen; for example, 0.3 draws
        // pieces and -1 shows the content.
        if (position == 0 || Math.abs(position) >= 1) {
            frame.showContent();
        } else {
            frame.showPieces(position);
        }
    }

    /** Holds one wrapped page and, while the page is moving, draws it as pieces over it. */
    private class PageFrame extends FrameLayout {

        private final int position;
        private Object item;
        private BitmapTransformer transformer;
        private Bitmap bitmap;
        private boolean piecesShowing;

        PageFrame(Context context, int position) {
            super(context);
            this.position = position;
            setWillNotDraw(false);
        }

        /** The wrapped adapter's view: the frame's only child. */
        private View content() {
            return getChildCount() > 0 ? getChildAt(0) : null;
        }

        void showPieces(float pagePosition) {
            View content = content();
            if (content == null) {
                return;
            }
            // The bitmap is captured only the first time, so later content changes do not appear
            // in the pieces until the frame is destroyed.
            if (bitmap == null && !capture(content)) {
                return;
            }
            // Converts the page fraction to pixels, which the transformer divides back by the
            // width; for example, -0.5 on a 1080 px frame gives -540.
            transformer.onTransformPage(pagePosition * getWidth());
            // INVISIBLE keeps the content laid out but undrawn, so only the pieces appear.
            content.setVisibility(INVISIBLE);
            piecesShowing = true;
            invalidate();
        }

        void showContent() {
            View content = content();
            if (content != null) {
                content.setVisibility(VISIBLE);
            }
            if (piecesShowing) {
                piecesShowing = false;
                invalidate();
            }
        }

        /** Draws the visible content into a bitmap once; false while the page has no size yet. */
        private boolean capture(View content) {
            int w = getWidth();
            int h = getHeight();
            // For example, bitmapScale 0.5 on a 1080 by 1920 frame gives a 540 by 960 bitmap.
            int bw = Math.round(w * bitmapScale);
            int bh = Math.round(h * bitmapScale);
            // Before layout the size is zero, so showPieces returns and leaves the content
            // visible.
            if (bw <= 0 || bh <= 0) {
                return false;
            }
            bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Maps frame coordinates into the smaller or larger bitmap.
            canvas.scale(bw / (float) w, bh / (float) h);
            canvas.translate(content.getLeft(), content.getTop());
            content.draw(canvas);
            transformer = transformerFactory.newTransformer(position);
            // Shadow values are zero; marginTop becomes the top strip that the transformer draws
            // whole.
            transformer.setup(w, h, marginTop, 0f, 0f, 0f);
            transformer.setBitmap(bitmap, w, h);
            return true;
        }

        void releaseBitmap() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                transformer = null;
            }
            // Cleared even without a bitmap, so dispatchDraw stops drawing pieces.
            piecesShowing = false;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children draw first, so the pieces are painted on top.
            super.dispatchDraw(canvas);
            if (piecesShowing && transformer != null) {
                transformer.onDraw(canvas);
            }
        }
    }

    // ---------------------------------------------------------------------
    // Builder
    // ---------------------------------------------------------------------

    /** Sizes are in dp; bitmapScale is the captured bitmap's size relative to the page. */
    public static class Builder {
        private final Context context;
        private final PagerAdapter adapter;
        /**
         * With the default of 1 row and 1 column the page moves as one piece; values below 1 are
         * raised to 1 by the transformer.
         */
        private int rows = 1;
        private int columns = 1;
        private int marginTop;
        private float piecesSpacing;
        private float translationX;
        /**
         * The default of 1 captures the bitmap at the page's own size.
         */
        private float bitmapScale = 1f;

        private Builder(Context context, PagerAdapter adapter) {
            this.context = context;
            this.adapter = adapter;
        }

        public Builder rows(int rows) {
            this.rows = rows;
            return this;
        }

        public Builder columns(int columns) {
            this.columns = columns;
            return this;
        }

        public Builder marginTop(int marginTop) {
            this.marginTop = marginTop;
            return this;
        }

        public Builder piecesSpacing(float piecesSpacing) {
            this.piecesSpacing = piecesSpacing;
            return this;
        }

        public Builder translationX(float translationX) {
            this.translationX = translationX;
            return this;
        }

        public Builder bitmapScale(float bitmapScale) {
            this.bitmapScale = bitmapScale;
            return this;
        }

        /**
         * Each call makes a new wrapper from the values set so far.
         */
        public TransformationAdapterWrapper build() {
            return new TransformationAdapterWrapper(this);
        }
    }
}
