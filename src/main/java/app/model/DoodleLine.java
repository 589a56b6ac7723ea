package app.model;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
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

    /** The stroke as a path through its points, in the picture's pixels. */
    public Path getPath() {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        return path;
    }

    /** The pen the stroke is drawn with: its colour and width, round ends. */
    public Paint getPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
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
