/*
 * Draws a straight, optionally dashed line shape defined by two end points, a hex color string and
 * a stroke width. draw paints it on the editing canvas within the shape's time range, rotated
 * about its midpoint, and records the end points as the shape's area. setArea writes an area back
 * into the end points, so moving the area moves the line. singleDraw paints a preview scaled into
 * a 600 x 600 box without touching the fields.
 */
package com.valnero.animation.widget.material.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.text.TextUtils;

public class Line extends BaseShape {

    // 虚线
    private boolean dash = false;
    /**
     * The end points map onto the stored area with left and right holding the x values and top and
     * bottom the y values, with no sorting, so the RectF can have left greater than right.
     */
    private float startX;
    private float stopX;
    private float startY;
    private float stopY;
    private String solidColor;
    private float stokeWidth;

    /**
     * The argument order is the two x values first, then the two y values, matching calculateLine
     * in MaterialTemplate.
     */
    public Line(float startX, float stopX, float startY, float stopY, String solidColor, float stokeWidth, int index) {
        super(1, index);
        this.startX = startX;
        this.stopX = stopX;
        this.startY = startY;
        this.stopY = stopY;
        this.solidColor = solidColor;
        this.stokeWidth = stokeWidth;
    }

    /**
     * Builds a 300-pixel horizontal line centered on (x, y); for example, x = 200 gives startX 50
     * and stopX 350.
     */
    public static BaseShape createShape(float x, float y) {
        float startX = x - 150;
        float startY = y - 0;
        return new Line(startX, startX + 300, startY, startY + 0, "#FD4274", 6f, 0);
    }

    @Override
    public void draw(Canvas canvas, long time) {
        if (!checkTimeRange(time)) { // 肯定不能在指定时间内，忽略绘制
            return;
        }
        Paint paint = new Paint();
        // save and restore keep the rotation from carrying over into later drawing on the shared
        // canvas.
        canvas.save();
        if (!TextUtils.isEmpty(solidColor)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor(solidColor));
            paint.setStrokeWidth(this.stokeWidth);
            canvas.rotate(rotateDegree, (startX + stopX) / 2, (startY + stopY) / 2);
            if (dash) {
                // The dash pattern is 3 pixels on and 3 off, starting at phase 0.
                PathEffect dashEff = new DashPathEffect(new float[] {3, 3}, 0);
                paint.setPathEffect(dashEff);
            }
            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }
        // Runs even when the color is empty, so the area always follows the current end points
        // after a draw.
        setArea(new RectF(startX, startY, stopX, stopY));
        canvas.restore();
    }

    @Override
    public RectF getArea() {
        RectF area = super.getArea();
        // Until an area is set on the base class, the end points are reported directly.
        if (area == null) {
            return new RectF(startX, startY, stopX, stopY);
        }
        return area;
    }

    public String getSolidColor() {
        return solidColor;
    }

    public float getStokeWidth() {
        return stokeWidth;
    }

    @Override
    public void setArea(RectF area) {
        super.setArea(area);
        startX = area.left;
        startY = area.top;
        stopX = area.right;
        stopY = area.bottom;
    }

    public void setDash(boolean dash) {
        this.dash = dash;
    }

    public void setSolidColor(String solidColor) {
        this.solidColor = solidColor;
    }

    public void setStokeWidth(float stokeWidth) {
        this.stokeWidth = stokeWidth;
    }

    @Override
    public void singleDraw(Canvas canvas) {
        float realWidth = stopX - startX;
        float realHeight = stopY - startY;
        int maxSize = 600;
        float width = maxSize, height = maxSize;
        // The longer axis is stretched to 600 and the other is scaled by the same ratio, which
        // keeps the direction and slope: a line from (0,0) to (300,100) gives width 600, height
        // 200 and an area from (0,200) to (600,400).
        if (Math.abs(realWidth) > Math.abs(realHeight)) { // 宽度大
            height = realHeight * maxSize / realWidth;
        } else { // 高度大或相等
            width = realWidth * maxSize / realHeight;
        }

        RectF area = new RectF(maxSize / 2 - width / 2, maxSize / 2 - height / 2, maxSize / 2 + width / 2, maxSize / 2 + height / 2);
        // These locals shadow the fields, so the preview never changes the stored end points.
        float startX = area.left;
        float stopX = area.right;
        float startY = area.top;
        float stopY = area.bottom;
        Paint paint = new Paint();
        canvas.save();
        if (!TextUtils.isEmpty(solidColor)) {
            paint.setStyle(Paint.Style.FILL);
            if (TextUtils.equals(solidColor, "#FFFFFF")) { // 直接赋值白色颜色，白色的图形没办法展示
                paint.setColor(Color.parseColor("#000000"));
            } else {
                paint.setColor(Color.parseColor(solidColor));
            }
            paint.setStrokeWidth(this.stokeWidth);
            canvas.rotate(rotateDegree, (startX + stopX) / 2, (startY + stopY) / 2);
            if (dash) {
                PathEffect dashEff = new DashPathEffect(new float[] {3, 3}, 0);
                paint.setPathEffect(dashEff);
            }
            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }
        canvas.restore();
    }
}
