/*
 * Shared fill and outline drawing for the closed figures; subclasses supply only createPath.
 * drawIn builds that path for a given area and rotates the canvas by rotateDegree about the area's
 * centre. It then fills the path with one colour or a linear gradient and strokes it. draw uses
 * the unit's own area and time range, while singleDraw rescales the area into a 600 box for a
 * thumbnail and passes a flag that turns pure white into black. Colours are kept as strings and
 * parsed on every draw.
 */
package com.valnero.animation.widget.material.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

/**
 * A closed figure: filled with one colour or a top-to-bottom gradient of several, and outlined with
 * borderColor at strokeWidth. An empty colour leaves the fill or the outline out.
 */
public abstract class SolidShape extends BaseShape {

    /**
     * An empty array means no fill, one entry a plain colour, and more than one a gradient. The
     * constructor and both setters turn empty or null input into the empty array.
     */
    protected String[] solidColor;
    protected String borderColor;
    protected float strokeWidth = 4f;
    protected int gradientOrientation = 1;

    public SolidShape(int shapeType, float x, float y, float width, float height, String solidColor,
                      String borderColor, int index) {
        super(shapeType, index);
        setArea(calculateArea(x, y, width, height));
        // Wraps the single colour in an array so drawIn treats one colour and a gradient alike.
        this.solidColor = TextUtils.isEmpty(solidColor) ? new String[0] : new String[]{solidColor};
        this.borderColor = borderColor;
    }

    /** The figure's outline within area. */
    protected abstract Path createPath(RectF area);

    private void drawIn(Canvas canvas, RectF area, boolean thumbnail) {
        Path path = createPath(area);
        canvas.save();
        // The rotation comes before fill and stroke and is undone by restore, so both turn
        // together and later units are unaffected.
        canvas.rotate(rotateDegree, area.centerX(), area.centerY());
        if (solidColor != null && solidColor.length > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            if (solidColor.length == 1) {
                // White would not show on the white thumbnail.
                boolean white = thumbnail && TextUtils.equals(solidColor[0], "#FFFFFF");
                // Color.parseColor throws on a string it cannot read, so each stored colour must
                // be a form it accepts, such as #RRGGBB or #AARRGGBB.
                paint.setColor(Color.parseColor(white ? "#000000" : solidColor[0]));
            } else {
                int[] colors = new int[solidColor.length];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = Color.parseColor(solidColor[i]);
                }
                boolean vertical = gradientOrientation == 1;
                // With null positions, the colours are spread evenly. A vertical gradient runs
                // from the area's top-left to its bottom-left, a horizontal one to its top-right.
                paint.setShader(new LinearGradient(area.left, area.top, vertical ? area.left : area.right,
                        vertical ? area.bottom : area.top, colors, null, Shader.TileMode.CLAMP));
            }
            canvas.drawPath(path, paint);
        }
        // The stroke is drawn after the fill, so the outline sits on top; a zero or negative width
        // skips it.
        if (!TextUtils.isEmpty(borderColor) && strokeWidth > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            boolean white = thumbnail && TextUtils.equals(borderColor, "#FFFFFF");
            paint.setColor(Color.parseColor(white ? "#000000" : borderColor));
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas, long time) {
        RectF area = getArea();
        // A unit whose area was never set is skipped rather than drawn.
        if (!checkTimeRange(time) || area == null) {
            return;
        }
        drawIn(canvas, area, false);
    }

    @Override
    public void singleDraw(Canvas canvas) {
        RectF area = getArea();
        if (area == null || area.width() <= 0 || area.height() <= 0) {
            return;
        }
        // Fitted in a 600 box, keeping its proportions, centred.
        float maxSize = 600;
        // The longer side becomes 600 and the other is scaled to match. A 300 x 200 area gives 600
        // x 400, ratio 2, and an offset of (0, 100) to centre it.
        float width = maxSize, height = maxSize;
        if (area.width() > area.height()) {
            height = area.height() * maxSize / area.width();
        } else {
            width = area.width() * maxSize / area.height();
        }
        float ratio = width / area.width();
        canvas.save();
        canvas.translate(maxSize / 2 - width / 2, maxSize / 2 - height / 2);
        canvas.scale(ratio, ratio);
        // The area is moved to the origin, so the translate and scale above alone place it in the
        // box. The canvas scale also multiplies the stroke width by ratio.
        drawIn(canvas, new RectF(0, 0, area.width(), area.height()), true);
        canvas.restore();
    }

    /** One fill colour; an empty one removes the fill. */
    public void setSolidColor(String color) {
        solidColor = TextUtils.isEmpty(color) ? new String[0] : new String[]{color};
    }

    /**
     * Several fill colours, painted as a gradient: orientation 1 runs it top to bottom, any other
     * value left to right.
     */
    public void setSolidColor(String[] colors, int orientation) {
        solidColor = colors == null ? new String[0] : colors;
        // Only the array reference is kept, so the caller's array is what later draws read.
        gradientOrientation = orientation;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
