// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

import android.graphics.RectF;

/** An area that hides a watermark by blur or mosaic, over a time range (seconds). */
public class DewatermarkObject {
    public enum Type { blur, mosaic }

    private Type type = Type.blur;
    private RectF showRectF;
    private float timelineFrom;
    private float timelineTo;

    public DewatermarkObject() {
    }

    public DewatermarkObject(Type type, RectF rect) {
        this.type = type;
        showRectF = rect == null ? null : new RectF(rect);
    }

    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public RectF getShowRectF() { return showRectF; }
    public void setShowRectF(RectF rect) { showRectF = rect == null ? null : new RectF(rect); }
    public float getTimelineFrom() { return timelineFrom; }
    public float getTimelineTo() { return timelineTo; }
    public void setTimelineRange(float from, float to) {
        timelineFrom = from;
        timelineTo = to;
    }

    public DewatermarkObject copy() {
        DewatermarkObject d = new DewatermarkObject(type, showRectF);
        d.setTimelineRange(timelineFrom, timelineTo);
        return d;
    }
}
