// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models.caption;

import android.content.Context;
import android.graphics.RectF;

import com.vecore.Music;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AnimationObject;
import com.vecore.models.VisualFilterConfig;

import java.util.List;

/** A picture (sticker or cover) shown over the video in a rectangle, with its angle, times, sounds and animation. */
public class CaptionLiteObject {
    private final String path;
    private RectF showRectF;
    private int angle;
    private VisualFilterConfig filter;
    private boolean appliedByMask;
    private List<TimeArray> timeList;
    private List<Music> audioList;
    private List<AnimationObject> animationList;
    private float timelineFrom;
    private float timelineTo;
    private final java.util.TreeMap<Float, String> frames = new java.util.TreeMap<>();
    private final com.vecore.models.internal.SimpleAnimation[] animations = new com.vecore.models.internal.SimpleAnimation[3];

    public CaptionLiteObject(Context context, String path) {
        this.path = path;
    }

    public String getPath() { return path; }
    public RectF getShowRectF() { return showRectF; }
    public void setShowRectF(RectF rect) { showRectF = rect == null ? null : new RectF(rect); }
    public int getAngle() { return angle; }
    public void setAngle(int angle) { this.angle = angle; }
    public VisualFilterConfig getFilter() { return filter; }
    public void changeFilter(VisualFilterConfig config) throws InvalidArgumentException { filter = config; }
    public boolean isAppliedByMask() { return appliedByMask; }
    public void setAppliedByMask(boolean applied) { appliedByMask = applied; }
    public List<TimeArray> getTimeList() { return timeList; }
    public void setTimeList(List<TimeArray> list) { timeList = list; }
    public List<Music> getAudioList() { return audioList; }
    public void setAudioList(List<Music> list) { audioList = list; }
    public float getTimelineFrom() { return timelineFrom; }
    public float getTimelineTo() { return timelineTo; }
    public void setTimelineRange(float from, float to) {
        timelineFrom = from;
        timelineTo = to;
    }

    /** Adds a frame: the picture file shown from that time (seconds) on. */
    public void addMediaFilePath(float time, String path) { frames.put(time, path); }

    /** The picture shown at that time: the last frame added at or before it, else the object's own. */
    public String getMediaFilePath(float time) {
        java.util.Map.Entry<Float, String> e = frames.floorEntry(time);
        return e == null ? path : e.getValue();
    }

    public List<AnimationObject> getAnimationList() { return animationList; }
    public void setAnimationList_2(List<AnimationObject> list) { animationList = list; }
    /** As MediaObject's: an animation by id (0: none) in slot type, lasting duration seconds. */
    public void setAnimation_2(int type, int animId, float duration) {
        if (type >= 0 && type < animations.length) {
            animations[type] = animId == 0 ? null : new com.vecore.models.internal.SimpleAnimation(animId, duration);
        }
    }
    public com.vecore.models.internal.SimpleAnimation getAnimation(int type) {
        return type >= 0 && type < animations.length ? animations[type] : null;
    }
}
