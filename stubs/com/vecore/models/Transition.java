// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** A transition between two scenes: type, title, duration (seconds). */
public class Transition {
    private TransitionType type;
    private String title;
    private float duration = 1f;
    private boolean reverse;
    private boolean isError;
    private Object tag;

    public Transition(TransitionType type) {
        this.type = type;
    }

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
        t.title = title; t.duration = duration; t.reverse = reverse; t.isError = isError; t.tag = tag;
        return t;
    }
}
