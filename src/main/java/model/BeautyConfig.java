package model;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One face found in a camera frame, as the beauty and effect renderers take it: the face's id, the
 * frame's aspect (width / height), the face rect as fractions of the frame, and its landmarks.
 */
public class BeautyConfig {
    private final int faceId;
    private final float aspect;
    private final RectF faceRect;
    private final PointF[] points;

    public BeautyConfig(int faceId, float aspect, RectF faceRect, PointF[] points) {
        this.faceId = faceId;
        this.aspect = aspect;
        this.faceRect = faceRect;
        this.points = points;
    }

    public int getFaceId() {
        return faceId;
    }

    public float getAspect() {
        return aspect;
    }

    public RectF getFaceRect() {
        return faceRect;
    }

    public PointF[] getPoints() {
        return points;
    }
}
