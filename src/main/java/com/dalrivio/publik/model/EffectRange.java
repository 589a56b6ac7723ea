package com.dalrivio.publik.model;

import com.vecore.models.EffectType;

/**
 * An effect put on the video, as the effects panel keeps it to redo or undo it: the engine's filter id
 * and the effect's url, its range (seconds), colour on the timeline and id, with its name, its type in
 * the lists and the engine's kind of time effect.
 */
public class EffectRange {

    private final int filterId;
    private final String url;
    private float startTime;
    private float endTime;
    private final int color;
    private final int id;
    private String name;
    private String effectType;
    private EffectType timeType;

    public EffectRange(int filterId, String url, float startTime, float endTime, int color, int id) {
        this.filterId = filterId;
        this.url = url;
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
        this.id = id;
    }

    public int getFilterId() {
        return filterId;
    }

    public String getUrl() {
        return url;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public int getColor() {
        return color;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEffectType() {
        return effectType;
    }

    public void setEffectType(String effectType) {
        this.effectType = effectType;
    }

    public EffectType getTimeType() {
        return timeType;
    }

    public void setTimeType(EffectType timeType) {
        this.timeType = timeType;
    }
}
