// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** A transition between two scenes: type, title, duration (seconds). */
public class Transition {
    private TransitionType type;
    private String title;
    private float duration = 1f;
    private boolean reverse;
    private boolean isError;
    private int customId;
    private Object tag;

    public Transition(TransitionType type) {
        this.type = type;
    }

    /** A transition registered from a file: the id its registration gave (VECoreHelper.registerTransition). */
    public Transition(int customId) {
        this.customId = customId;
    }

    /** A transition whose file could not be had or registered: true marks it so. */
    public void setIsError(boolean isError) { this.isError = isError; }
    public int getCustomId() { return customId; }

    public TransitionType getType() { return type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public float getDuration() { return duration; }
    public void setDuration(float duration) { this.duration = duration; }
    public boolean isReverse() { return reverse; }
    public void setReverse(boolean reverse) { this.reverse = reverse; }
    public boolean isIsError() { return isError; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    public Transition copy() {
        Transition t = new Transition(type);
        t.title = title; t.duration = duration; t.reverse = reverse; t.isError = isError; t.customId = customId; t.tag = tag;
        return t;
    }
}
