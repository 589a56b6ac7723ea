package grid;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of a splice layout: where it stands in the frame (fractions of its width and height),
 * its inner spacing (a fraction of the frame width, taken off each side), the shape image that
 * masks it (null for a plain rectangle) and its outline (fractions of the cell, clockwise).
 */
public class GridLayoutSpec {

    private final RectF bounds;
    private final float margin;
    private final String shapePath;
    private final List<PointF> pointFList;

    public GridLayoutSpec(RectF bounds, float margin, String shapePath, List<PointF> pointFList) {
        this.bounds = new RectF(bounds);
        this.margin = margin;
        this.shapePath = shapePath;
        this.pointFList = pointFList == null ? rectOutline() : new ArrayList<>(pointFList);
    }

    /** A rectangular cell. */
    public GridLayoutSpec(RectF bounds, float margin) {
        this(bounds, margin, null, null);
    }

    private static List<PointF> rectOutline() {
        List<PointF> list = new ArrayList<>();
        list.add(new PointF(0, 0));
        list.add(new PointF(1, 0));
        list.add(new PointF(1, 1));
        list.add(new PointF(0, 1));
        return list;
    }

    public RectF getBounds() {
        return new RectF(bounds);
    }

    public float getMargin() {
        return margin;
    }

    public String getShapePath() {
        return shapePath;
    }

    public List<PointF> getPointFList() {
        return pointFList;
    }
}
