/*
 * One tracking key frame: its time, its base and tracked rectangles, and its x and y offsets.
 */
package app.tracking;

import android.graphics.RectF;

/**
 * 跟踪的关键帧数据 数据结构.
 */
public class TrackFrameParam {
    public float atTime;

    public RectF baseRect;

    public RectF trackRect;

    public float dx;
    public float dy;

    /**
     * The rectangles are stored by reference, so later changes to the caller's RectF objects show
     * in this frame.
     */
    public TrackFrameParam(float mark, RectF base, RectF track, float dx, float dy) {
        this.atTime = mark;
        this.baseRect = base;
        this.trackRect = track;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public String toString() {
        return "ITrackFrameParam{" + "atTime=" + atTime + ", baseRectF=" + baseRect
                + ", trackRectF=" + trackRect + ", dx=" + dx + ", dy="
                + dy + '}';
    }
}
