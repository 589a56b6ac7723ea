// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

import android.graphics.PointF;
import android.graphics.RectF;

/** Where a media shows at a time (seconds): its rectangle, rotation and scale. */
public class AnimationObject {
    private float atTime;
    private RectF rectPosition;
    private float rotate;
    private float scale = 1f;

    public AnimationObject() {
    }

    public AnimationObject(float atTime) {
        this.atTime = atTime;
    }

    public float getAtTime() { return atTime; }
    public AnimationObject setAtTime(float atTime) { this.atTime = atTime; return this; }
    public RectF getRectPosition() { return rectPosition; }
    public AnimationObject setRectPosition(RectF rect) { rectPosition = rect == null ? null : new RectF(rect); return this; }
    /** The top-left corner of the rectangle. */
    public PointF getLt() { return rectPosition == null ? null : new PointF(rectPosition.left, rectPosition.top); }
    /** The bottom-right corner of the rectangle. */
    public PointF getRb() { return rectPosition == null ? null : new PointF(rectPosition.right, rectPosition.bottom); }
    public float getRotate() { return rotate; }
    public AnimationObject setRotate(float rotate) { this.rotate = rotate; return this; }
    public float getScale() { return scale; }
    public AnimationObject setScale(float scale) { this.scale = scale; return this; }

    public AnimationObject copy() {
        AnimationObject a = new AnimationObject(atTime);
        a.setRectPosition(rectPosition);
        a.rotate = rotate;
        a.scale = scale;
        return a;
    }
}
