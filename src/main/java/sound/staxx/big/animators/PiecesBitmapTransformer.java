package sound.staxx.big.animators;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * Cuts a page's bitmap into rows x columns pieces. As the page scrolls away from the centre the
 * pieces move apart by up to {@code spacing} between neighbours and shift sideways by up to
 * {@code translationX}, lower rows further than upper ones. The strip above the top padding is
 * drawn whole, in place. Shadow settings are not used: the pieces draw without a shadow.
 */
public class PiecesBitmapTransformer implements BitmapTransformer {

    private final int rows;
    private final int columns;
    private final float spacing;
    private final float translationX;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect[] sources;
    private final RectF[] targets;
    private final Rect topSource = new Rect();
    private final RectF topTarget = new RectF();
    private int pageW;
    private int pageH;
    private int paddingTop;
    private Bitmap bitmap;
    private boolean transformed;

    public PiecesBitmapTransformer(int rows, int columns, float spacing, float translationX) {
        this.rows = Math.max(rows, 1);
        this.columns = Math.max(columns, 1);
        this.spacing = spacing;
        this.translationX = translationX;
        sources = new Rect[this.rows * this.columns];
        targets = new RectF[sources.length];
        for (int i = 0; i < sources.length; i++) {
            sources[i] = new Rect();
            targets[i] = new RectF();
        }
    }

    @Override
    public void setup(int pageW, int pageH, int paddingTop, float shadowDepth, float shadowElevation, float shadowSize) {
        this.pageW = pageW;
        this.pageH = pageH;
        this.paddingTop = Math.max(0, Math.min(paddingTop, pageH));
        transformed = false;
    }

    /** The bitmap may be smaller or larger than the page; the pieces are cut from it in proportion. */
    @Override
    public void setBitmap(Bitmap bitmap, int pageW, int pageH) {
        this.bitmap = bitmap;
        this.pageW = pageW;
        this.pageH = pageH;
        transformed = false;
        if (bitmap == null || pageW <= 0 || pageH <= 0) {
            return;
        }
        float sx = bitmap.getWidth() / (float) pageW;
        float sy = bitmap.getHeight() / (float) pageH;
        int top = Math.max(0, Math.min(paddingTop, pageH));
        topSource.set(0, 0, bitmap.getWidth(), Math.round(top * sy));
        for (int r = 0; r < rows; r++) {
            int y0 = top + (pageH - top) * r / rows;
            int y1 = top + (pageH - top) * (r + 1) / rows;
            for (int c = 0; c < columns; c++) {
                int x0 = pageW * c / columns;
                int x1 = pageW * (c + 1) / columns;
                sources[r * columns + c].set(Math.round(x0 * sx), Math.round(y0 * sy),
                        Math.round(x1 * sx), Math.round(y1 * sy));
            }
        }
    }

    @Override
    public void onTransformPage(float positionPixels) {
        if (pageW <= 0 || pageH <= 0) {
            return;
        }
        float fraction = Math.max(-1f, Math.min(1f, positionPixels / pageW));
        float spread = spacing * Math.abs(fraction);
        int top = Math.max(0, Math.min(paddingTop, pageH));
        topTarget.set(0, 0, pageW, top);
        for (int r = 0; r < rows; r++) {
            float y0 = top + (pageH - top) * r / (float) rows;
            float y1 = top + (pageH - top) * (r + 1) / (float) rows;
            float dy = (r - (rows - 1) / 2f) * spread;
            float shift = translationX * fraction * (r + 1) / rows;
            for (int c = 0; c < columns; c++) {
                float x0 = pageW * c / (float) columns;
                float x1 = pageW * (c + 1) / (float) columns;
                float dx = (c - (columns - 1) / 2f) * spread + shift;
                targets[r * columns + c].set(x0 + dx, y0 + dy, x1 + dx, y1 + dy);
            }
        }
        transformed = true;
    }

    /** Draws nothing until onTransformPage has run after the last setup or setBitmap. */
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled() || !transformed) {
            return;
        }
        if (topSource.height() > 0) {
            canvas.drawBitmap(bitmap, topSource, topTarget, paint);
        }
        for (int i = 0; i < sources.length; i++) {
            canvas.drawBitmap(bitmap, sources[i], targets[i], paint);
        }
    }
}
