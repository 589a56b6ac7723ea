package com.valnero.animation.widget.material.shape;

import android.graphics.Path;
import android.graphics.RectF;

/** A rectangle whose four corners share the radii radiusX and radiusY. */
public class RoundRectangle extends SolidShape {

    private float radiusX;
    private float radiusY;

    public RoundRectangle(float x, float y, float width, float height, float radiusX, float radiusY,
                          String solidColor, String borderColor, int index) {
        super(SHAPE_TYPE_ROUND_RECTANGLE, x, y, width, height, solidColor, borderColor, index);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    /** Default rectangle: 300 x 200 with corners of 20, centred on (x, y). */
    public static BaseShape createShape(float x, float y) {
        return new RoundRectangle(x - 150, y - 100, 300, 200, 20, 20, "#FD4274", "", 0);
    }

    @Override
    protected Path createPath(RectF area) {
        Path path = new Path();
        path.addRoundRect(area, radiusX, radiusY, Path.Direction.CW);
        return path;
    }

    public float getRadiusX() {
        return radiusX;
    }

    public void setRadiusX(float radiusX) {
        this.radiusX = radiusX;
    }

    public float getRadiusY() {
        return radiusY;
    }

    public void setRadiusY(float radiusY) {
        this.radiusY = radiusY;
    }

    /** The fill colour, "" when there is none. */
    public String getSolidColor() {
        return solidColor != null && solidColor.length > 0 ? solidColor[0] : "";
    }
}
