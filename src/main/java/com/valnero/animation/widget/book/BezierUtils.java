package com.valnero.animation.widget.book;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;

import java.util.List;

/** Smooth curves through points, for the curtain page turn. */
public class BezierUtils {

    /**
     * Sets into pathMeasure a smooth curve from the first point to the last: quadratic Bezier
     * pieces through the midpoints between points, each point acting as the control point.
     */
    public static void measurePath(PathMeasure pathMeasure, List<Point> points) {
        Path path = new Path();
        if (points != null && !points.isEmpty()) {
            Point first = points.get(0);
            path.moveTo(first.x, first.y);
            for (int i = 1; i < points.size() - 1; i++) {
                Point control = points.get(i);
                Point next = points.get(i + 1);
                path.quadTo(control.x, control.y, (control.x + next.x) / 2f, (control.y + next.y) / 2f);
            }
            if (points.size() > 1) {
                Point last = points.get(points.size() - 1);
                path.lineTo(last.x, last.y);
            }
        }
        pathMeasure.setPath(path, false);
    }
}
