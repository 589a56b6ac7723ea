/*
 * Builds a frame as one path of two nested rounded rectangles, filled with the even-odd rule so
 * that only the band between them is painted. The outer rectangle takes the area and the outRadius
 * pair. The inner one is inset by the ring width and uses the inRadius pair. SolidShape fills and
 * outlines the result, and createPath reads the fields each time, so setters take effect on the
 * next draw.
 */
package com.valnero.animation.widget.material.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * A frame: the area's rounded rectangle (outRadius) less an inner rounded rectangle set in by
 * ringWidth (inRadius). The band between them is filled.
 */
public class Ring extends SolidShape {

    private float ringWidth;
    private float outRadiusX;
    private float outRadiusY;
    private float inRadiusX;
    private float inRadiusY;

    public Ring(float x, float y, float width, float height, float ringWidth, float outRadiusX, float outRadiusY,
                float inRadiusX, float inRadiusY, String solidColor, String borderColor, int index) {
        super(SHAPE_TYPE_RING, x, y, width, height, solidColor, borderColor, index);
        this.ringWidth = ringWidth;
        this.outRadiusX = outRadiusX;
        this.outRadiusY = outRadiusY;
        this.inRadiusX = inRadiusX;
        this.inRadiusY = inRadiusY;
    }

    /** Default: a 200 x 200 round ring 30 wide, centred on (x, y). */
    public static BaseShape createShape(float x, float y) {
        // Outer radii of 100 on a 200 box make a circle, and inner radii of 70 match the 140 box
        // left after a 30 inset, so the hole is round too.
        return new Ring(x - 100, y - 100, 200, 200, 30, 100, 100, 70, 70, "#FD4274", "", 0);
    }

    @Override
    protected Path createPath(RectF area) {
        Path path = new Path();
        // Under even-odd, points inside both rectangles are crossed twice and stay empty, which
        // cuts the hole. With the default winding rule, two clockwise rectangles would fill solid.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRoundRect(area, outRadiusX, outRadiusY, Path.Direction.CW);
        // The inset is capped at half the shorter side, so a wide ring cannot turn the inner
        // rectangle inside out. A 200 x 120 area with ringWidth 80 uses 60, giving an inner box of
        // 80 x 0.
        float w = Math.min(ringWidth, Math.min(area.width(), area.height()) / 2);
        RectF inner = new RectF(area.left + w, area.top + w, area.right - w, area.bottom - w);
        path.addRoundRect(inner, inRadiusX, inRadiusY, Path.Direction.CW);
        return path;
    }

    public float getRingWidth() {
        return ringWidth;
    }

    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
    }

    public float getOutRadiusX() {
        return outRadiusX;
    }

    public void setOutRadiusX(float outRadiusX) {
        this.outRadiusX = outRadiusX;
    }

    public float getOutRadiusY() {
        return outRadiusY;
    }

    public void setOutRadiusY(float outRadiusY) {
        this.outRadiusY = outRadiusY;
    }

    public float getInRadiusX() {
        return inRadiusX;
    }

    public void setInRadiusX(float inRadiusX) {
        this.inRadiusX = inRadiusX;
    }

    public float getInRadiusY() {
        return inRadiusY;
    }

    public void setInRadiusY(float inRadiusY) {
        this.inRadiusY = inRadiusY;
    }

    /** The fill colour, "" when there is none. */
    public String getSolidColor() {
        // Only the first colour of a gradient is returned; with no fill, an empty string.
        return solidColor != null && solidColor.length > 0 ? solidColor[0] : "";
    }
}
