package app.util2;

/** Centres of the corner points (x0, y0, x1, y1, ...) that a matrix maps for the image views. */
public final class PointUtil {

    private PointUtil() {
    }

    public static float centerX(float[] points) {
        return center(points, 0);
    }

    public static float centerY(float[] points) {
        return center(points, 1);
    }

    /** The middle between the smallest and the largest coordinate of that axis. */
    private static float center(float[] points, int offset) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = offset; i < points.length; i += 2) {
            min = Math.min(min, points[i]);
            max = Math.max(max, points[i]);
        }
        return (min + max) / 2f;
    }
}
