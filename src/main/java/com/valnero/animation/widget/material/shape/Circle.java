package com.valnero.animation.widget.material.shape;

import android.graphics.Path;
import android.graphics.RectF;

/** An ellipse filling its area (a circle in a square area). */
public class Circle extends SolidShape {

    public Circle(float x, float y, float width, float height, String solidColor, int index) {
        super(SHAPE_TYPE_CIRCLE, x, y, width, height, solidColor, "", index);
    }

    /** Default circle: 200 across, centred on (x, y). */
    public static BaseShape createShape(float x, float y) {
        return new Circle(x - 100, y - 100, 200, 200, "#FD4274", 0);
    }

    @Override
    protected Path createPath(RectF area) {
        Path path = new Path();
        path.addOval(area, Path.Direction.CW);
        return path;
    }

    /** The fill colours: one colour, several for a gradient, or none. */
    public String[] getSolidColor() {
        return solidColor;
    }
}
