// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

import android.graphics.RectF;

import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.exception.InvalidArgumentException;

/**
 * An area that hides a watermark by blur, mosaic or filling it in (watermark), over a time range (seconds). Once given a video,
 * quitEditCaptionMode puts it in that video and remove takes it out.
 */
public class DewatermarkObject {
    public enum Type { blur, mosaic, watermark }

    private Type type = Type.blur;
    private RectF showRectF;
    private float timelineFrom;
    private float timelineTo;
    private VirtualVideo video;
    private VirtualVideoView view;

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

    public void setVirtualVideo(VirtualVideo video, VirtualVideoView view) throws InvalidArgumentException {
        if (video == null) {
            throw new InvalidArgumentException("video is null");
        }
        this.video = video;
        this.view = view;
    }

    /** Sets the type and the area. */
    public void setMORectF(Type type, RectF rect) throws InvalidArgumentException {
        if (rect == null) {
            throw new InvalidArgumentException("rect is null");
        }
        setMOType(type);
        setShowRectF(rect);
    }

    public void setMOType(Type type) throws InvalidArgumentException {
        if (type == null) {
            throw new InvalidArgumentException("type is null");
        }
        this.type = type;
    }

    /** Ends the edit: the object, as it is set now, is in its video; refresh redraws the view. */
    public void quitEditCaptionMode(boolean refresh) {
        if (video != null) {
            video.addDewatermark(this);
            if (refresh && view != null) {
                view.refresh();
            }
        }
    }

    /** Takes the object out of its video (it keeps the video, to be put back). */
    public void remove() {
        if (video != null) {
            video.deleteDewatermark(this);
        }
    }

    /** A copy of the settings, in no video. */
    public DewatermarkObject copy() {
        DewatermarkObject d = new DewatermarkObject(type, showRectF);
        d.setTimelineRange(timelineFrom, timelineTo);
        return d;
    }
}
