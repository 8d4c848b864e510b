package sound.staxx.big.animators;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;

/**
 * Transform pages to bitmaps
 */

public interface BitmapTransformer {
    /**
     * Receives the page size, top padding and shadow settings. onDraw relies on values computed in
     * onTransformPage, so onTransformPage must run first for each position.
     */
    void setup(int pageW, int pageH, int paddingTop, float shadowDepth, float shadowElevation, float shadowSize);

    /**
     * This method is called when a new bitmap is set for a page
     *
     * @param bitmap
     * @param pageW
     * @param pageH
     */
    void setBitmap(Bitmap bitmap, int pageW, int pageH);

    /**
     * Computes the transformation of a page for the given position.
     * <p>
     * When transforming a page you should provide your formula for doing
     * the transformation, something like a mathematical formula for getting:
     * <ul>
     * <li>X = f1(positionPixels)</li>
     * <li>Y = f2(positionPixels)</li>
     * <li>Width = f3(positionPixels)</li>
     * <li>Height = f4(positionPixels)</li>
     * </ul>
     * And so on..
     *
     * @param positionPixels
     */
    void onTransformPage(float positionPixels);

    /**
     * Draws the page using the values calculated in onTransformPage.
     *
     * @param canvas
     */
    void onDraw(@NonNull Canvas canvas);

    /**
     * Used to create new transformers
     */
    interface Factory {
        /**
         * @param position The position of the view
         * @return a new transformer for that position
         */
        BitmapTransformer newTransformer(int position);
    }

}
