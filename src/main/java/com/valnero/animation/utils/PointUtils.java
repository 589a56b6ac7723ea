package com.valnero.animation.utils;

import android.graphics.Point;

/** Point geometry for the touch views. */
public class PointUtils {

    /**
     * The angle, in radians from the x axis, of the line from (centerX, centerY) to (x, y).
     */
    public static double computeDegree(float x, float y, float centerX, float centerY) {
        return Math.atan2(y - centerY, x - centerX);
    }

    /**
     * Rotates point by radian about center (clockwise on screen for a positive angle).
     */
    public static Point rotate(Point point, Point center, double radian) {
        double dx = point.x - center.x;
        double dy = point.y - center.y;
        double cos = Math.cos(radian);
        double sin = Math.sin(radian);
        int x = (int) Math.round(center.x + dx * cos - dy * sin);
        int y = (int) Math.round(center.y + dx * sin + dy * cos);
        return new Point(x, y);
    }
}
