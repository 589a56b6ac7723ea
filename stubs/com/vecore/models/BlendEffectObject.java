// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** A video blended over the timeline (for example as a mask), over a time range (seconds). */
public class BlendEffectObject {
    public enum EffectObjectType { MASK, SCREEN }

    private final String mediaPath;
    private final EffectObjectType type;
    private float timelineFrom;
    private float timelineTo;
    private boolean forceSWDecoder;

    public BlendEffectObject(String mediaPath, EffectObjectType type) {
        this.mediaPath = mediaPath;
        this.type = type;
    }

    public String getMediaPath() { return mediaPath; }
    public EffectObjectType getType() { return type; }
    public void setTimelineRange(float from, float to) {
        timelineFrom = from;
        timelineTo = to;
    }
    public float getTimelineFrom() { return timelineFrom; }
    public float getTimelineTo() { return timelineTo; }
    public void setForceSWDecoder(boolean force) { forceSWDecoder = force; }
}
