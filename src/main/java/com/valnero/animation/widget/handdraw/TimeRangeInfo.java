package com.valnero.animation.widget.handdraw;

import java.io.Serializable;

/**
 * Something shown for a span of a hand-draw video: from beginTime for duration (milliseconds),
 * inside the scene sceneId (whose own span is sceneBeginTimeMs to sceneEndTimeMs), possibly in a
 * group of elements that change together.
 */
public class TimeRangeInfo implements Serializable, Comparable<TimeRangeInfo> {

    private static final long serialVersionUID = 556699887721L;

    protected String id;
    protected long beginTime;
    protected long duration;
    protected boolean isSelected;
    protected String sceneId;
    protected long sceneBeginTimeMs;
    protected long sceneEndTimeMs;
    protected String groupId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getEndTime() {
        return beginTime + duration;
    }

    public long getStartTimeMs() {
        return beginTime;
    }

    /** Moves the start and keeps the end. */
    public void setStartTimeMs(long startTimeMs) {
        long end = getEndTime();
        beginTime = startTimeMs;
        duration = Math.max(0, end - startTimeMs);
    }

    public long getEndTimeMs() {
        return getEndTime();
    }

    public void setEndTimeMs(long endTimeMs) {
        duration = Math.max(0, endTimeMs - beginTime);
    }

    public long getDurationMs() {
        return duration;
    }

    public void setTimeRange(long startTimeMs, long endTimeMs) {
        beginTime = startTimeMs;
        duration = Math.max(0, endTimeMs - startTimeMs);
    }

    /** The name of its entry animation, as its time bar shows it. */
    public String getAnimationName() {
        return "";
    }

    /** True when timeMs lies in the span (both ends included). */
    public boolean isInTimeRange(long timeMs) {
        return timeMs >= beginTime && timeMs <= beginTime + duration;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public long getSceneBeginTimeMs() {
        return sceneBeginTimeMs;
    }

    public void setSceneBeginTimeMs(long sceneBeginTimeMs) {
        this.sceneBeginTimeMs = sceneBeginTimeMs;
    }

    public long getSceneEndTimeMs() {
        return sceneEndTimeMs;
    }

    public void setSceneEndTimeMs(long sceneEndTimeMs) {
        this.sceneEndTimeMs = sceneEndTimeMs;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /** In time order: the earlier begin first. */
    @Override
    public int compareTo(TimeRangeInfo o) {
        return Long.compare(beginTime, o.beginTime);
    }
}
