package app.util2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/** Empty layers and the soft-edged paint of the cut-out views. */
public final class BitmapCreator {

    private BitmapCreator() {
    }

    /** A transparent ARGB layer of that size. */
    public static Bitmap create(int width, int height) {
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
    }

    public static Bitmap createBitmap(int width, int height) {
        return create(width, height);
    }

    /** A stroke paint whose edges are blurred, for soft mask strokes. */
    public static Paint createBlurPaint() {
        Paint paint = PaintUtil.createPaint(0xFFFFFFFF);
        paint.setMaskFilter(new BlurMaskFilter(dpToPx(4), BlurMaskFilter.Blur.NORMAL));
        return paint;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
