package app.util2;

import android.graphics.Paint;

/** Anti-aliased paints for the image effects and the cut-out brush views. */
public final class PaintUtil {

    private PaintUtil() {
    }

    /** A filled paint of that colour. */
    public static Paint createColorPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint newColorPaint(int color) {
        return createColorPaint(color);
    }

    /** A round-capped stroke paint for drawing paths with a brush. */
    public static Paint createPaint(int color) {
        Paint paint = createColorPaint(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /** A stroke paint of that width and colour. */
    public static Paint createStrokePaint(int width, int color) {
        Paint paint = createPaint(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    public static Paint newPaint(int width, int color) {
        return createStrokePaint(width, color);
    }
}
