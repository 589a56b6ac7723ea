/*
 * Builds a rectangle path with its own radius at each corner; SolidShape fills and outlines it.
 * createPath reads the four radius fields each time it runs, so a setter changes the next draw
 * with no other step. getSolidColor narrows the inherited colour array to its first entry.
 */
package com.valnero.animation.widget.material.shape;

import android.graphics.Path;
import android.graphics.RectF;

/** A rectangle with a radius of its own at each corner. */
public class CornerRectangle extends SolidShape {

    /**
     * Each radius serves as both the horizontal and the vertical radius of its corner, so corners
     * are circular arcs.
     */
    private float radiusLeftTop;
    private float radiusRightTop;
    private float radiusRightBottom;
    private float radiusLeftBottom;

    public CornerRectangle(float x, float y, float width, float height, float radiusLeftTop, float radiusRightTop,
                           float radiusRightBottom, float radiusLeftBottom, String solidColor, String borderColor,
                           int index) {
        super(SHAPE_TYPE_CORNER_RECTANGLE, x, y, width, height, solidColor, borderColor, index);
        this.radiusLeftTop = radiusLeftTop;
        this.radiusRightTop = radiusRightTop;
        this.radiusRightBottom = radiusRightBottom;
        this.radiusLeftBottom = radiusLeftBottom;
    }

    /** Default: 300 x 200, centred on (x, y), the top corners rounded by 40. */
    public static BaseShape createShape(float x, float y) {
        // x and y are the centre, so the box starts 150 to the left and 100 above. The bottom
        // corners stay square (0) and no border is drawn.
        return new CornerRectangle(x - 150, y - 100, 300, 200, 40, 40, 0, 0, "#FD4274", "", 0);
    }

    @Override
    protected Path createPath(RectF area) {
        Path path = new Path();
        // addRoundRect takes eight values, an x and y radius per corner, in the order top-left,
        // top-right, bottom-right, bottom-left. Changing the order here moves the rounding to
        // other corners.
        path.addRoundRect(area, new float[]{radiusLeftTop, radiusLeftTop, radiusRightTop, radiusRightTop,
                radiusRightBottom, radiusRightBottom, radiusLeftBottom, radiusLeftBottom}, Path.Direction.CW);
        return path;
    }

    public float getRadiusLeftTop() {
        return radiusLeftTop;
    }

    public void setRadiusLeftTop(float radiusLeftTop) {
        this.radiusLeftTop = radiusLeftTop;
    }

    public float getRadiusRightTop() {
        return radiusRightTop;
    }

    public void setRadiusRightTop(float radiusRightTop) {
        this.radiusRightTop = radiusRightTop;
    }

    public float getRadiusRightBottom() {
        return radiusRightBottom;
    }

    public void setRadiusRightBottom(float radiusRightBottom) {
        this.radiusRightBottom = radiusRightBottom;
    }

    public float getRadiusLeftBottom() {
        return radiusLeftBottom;
    }

    public void setRadiusLeftBottom(float radiusLeftBottom) {
        this.radiusLeftBottom = radiusLeftBottom;
    }

    /** The fill colour, "" when there is none. */
    public String getSolidColor() {
        // With a gradient set, only its first colour is returned; with no fill, an empty string.
        return solidColor != null && solidColor.length > 0 ? solidColor[0] : "";
    }
}
