/*
 * Draws a black cover over a w x h area at the origin. As the progress p rises from 0 to 1, the
 * cover shrinks or fades, so more of what lies beneath shows through. Nothing is drawn at p >= 1
 * or for an unknown style. One paint is shared by all calls, so the fade style sets its alpha and
 * then puts it back to 255. Callers either let the canvas size set the area or pass an explicit
 * area.
 */
package com.valnero.animation.widget.material;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The opening animations: a black cover over the whole canvas that opens as the progress p goes
 * from 0 to 1, the way the style (the index in the opening animation list) says. Style 0 (none)
 * or any other index draws nothing.
 */
public class OpenAnimationDrawer {

    public static final int STYLE_NONE = 0;
    public static final int STYLE_OPEN_UP_DOWN = 1;       // 上下开屏
    public static final int STYLE_OPEN_LEFT_RIGHT = 2;    // 左右开屏
    public static final int STYLE_FADE_IN = 3;            // 模糊到清晰
    public static final int STYLE_LEFT_TO_RIGHT = 4;      // 从左到右
    public static final int STYLE_RIGHT_TO_LEFT = 5;      // 从右到左
    public static final int STYLE_TOP_TO_BOTTOM = 6;      // 从上到下
    public static final int STYLE_BOTTOM_TO_TOP = 7;      // 从下到上
    public static final int STYLE_CENTER_OUT = 8;         // 从中间到四周
    public static final int STYLE_CIRCLE = 9;             // 圆形展开

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OpenAnimationDrawer() {
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void draw(Canvas canvas, int style, float p) {
        draw(canvas, style, p, canvas.getWidth(), canvas.getHeight());
    }

    /** The same over a w x h area at the canvas origin. */
    public void draw(Canvas canvas, int style, float p, float w, float h) {
        // Once the opening is complete nothing is covered, so the method returns before any
        // drawing.
        if (p >= 1) {
            return;
        }
        // Negative progress counts as 0, which is a full cover; for example, p = -0.5 draws the
        // two up-down bars each half the height.
        p = Math.max(0, p);
        switch (style) {
            case STYLE_OPEN_UP_DOWN: {
                // Each bar covers half the height scaled by what remains; with h = 800 and p =
                // 0.25, two 300-high bars leave a 200-high gap in the middle.
                float half = h / 2f * (1 - p);
                canvas.drawRect(0, 0, w, half, mPaint);
                canvas.drawRect(0, h - half, w, h, mPaint);
                break;
            }
            case STYLE_OPEN_LEFT_RIGHT: {
                float half = w / 2f * (1 - p);
                canvas.drawRect(0, 0, half, h, mPaint);
                canvas.drawRect(w - half, 0, w, h, mPaint);
                break;
            }
            case STYLE_FADE_IN:
                // Alpha falls from 255 to 0; p = 0.4 gives 153. It is reset right after so other
                // styles on this shared paint stay opaque.
                mPaint.setAlpha((int) (255 * (1 - p)));
                canvas.drawRect(0, 0, w, h, mPaint);
                mPaint.setAlpha(255);
                break;
            case STYLE_LEFT_TO_RIGHT:
                // The cover's left edge moves right; with w = 600 and p = 0.5 it covers 300 to
                // 600, revealing the left half.
                canvas.drawRect(w * p, 0, w, h, mPaint);
                break;
            case STYLE_RIGHT_TO_LEFT:
                canvas.drawRect(0, 0, w * (1 - p), h, mPaint);
                break;
            case STYLE_TOP_TO_BOTTOM:
                canvas.drawRect(0, h * p, w, h, mPaint);
                break;
            case STYLE_BOTTOM_TO_TOP:
                canvas.drawRect(0, 0, w, h * (1 - p), mPaint);
                break;
            case STYLE_CENTER_OUT: {
                Path path = new Path();
                // INVERSE_WINDING fills everything outside the rectangle, so the visible hole
                // grows from the centre; at p = 0 the rectangle is empty and the whole area is
                // covered.
                path.setFillType(Path.FillType.INVERSE_WINDING);
                float dx = w / 2f * p;
                float dy = h / 2f * p;
                path.addRect(w / 2f - dx, h / 2f - dy, w / 2f + dx, h / 2f + dy, Path.Direction.CW);
                canvas.drawPath(path, mPaint);
                break;
            }
            case STYLE_CIRCLE: {
                Path path = new Path();
                path.setFillType(Path.FillType.INVERSE_WINDING);
                // At p = 1 the radius is half the diagonal, so the circle reaches the corners; for
                // 600 x 800 the diagonal is 1000 and the radius is 500 * p.
                float radius = (float) Math.hypot(w, h) / 2f * p;
                path.addCircle(w / 2f, h / 2f, radius, Path.Direction.CW);
                canvas.drawPath(path, mPaint);
                break;
            }
            default:
                break;
        }
    }
}
