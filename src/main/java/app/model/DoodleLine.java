package app.model;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke drawn on a picture layer: its points (in layer fractions), colour and width, and the
 * bitmap it was last rendered into, which release() frees.
 */
public class DoodleLine {

    private final List<PointF> points = new ArrayList<>();
    private int color;
    private float width;
    private Bitmap cache;

    public DoodleLine(int color, float width) {
        this.color = color;
        this.width = width;
    }

    /** A copy of the stroke without its rendered bitmap. */
    public DoodleLine(DoodleLine other) {
        this(other.color, other.width);
        for (PointF p : other.points) {
            points.add(new PointF(p.x, p.y));
        }
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    public List<PointF> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public Bitmap getCache() {
        return cache;
    }

    public void setCache(Bitmap cache) {
        this.cache = cache;
    }

    public void release() {
        if (cache != null && !cache.isRecycled()) {
            cache.recycle();
        }
        cache = null;
    }
}
