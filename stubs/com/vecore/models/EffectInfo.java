// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

import java.util.ArrayList;
import java.util.List;

/** A special effect: its filter id, time range (seconds), key frames and the picture-in-picture it applies to. */
public class EffectInfo {
    private int filterId;
    private float startTime;
    private float endTime;
    private float speed = 1f;
    private int applyRange;
    private MediaObject pipMediaObject;
    private EffectType effectType = EffectType.NONE;
    private Object tag;
    private List<EffectKeyFrame> keyFrames = new ArrayList<>();
    private List<UniformParam> uniformParamList = new ArrayList<>();
    private VisualFilterConfig filterConfig;
    private final Pip pip = new Pip();

    public EffectInfo() {
    }

    public EffectInfo(int filterId) {
        this.filterId = filterId;
        filterConfig = new VisualFilterConfig(filterId);
    }

    public EffectInfo(EffectType effectType) {
        this.effectType = effectType;
    }

    /** The layer the effect takes in the video (VirtualVideo.addPip). */
    public Pip getPip() { return pip; }
    public int getFilterId() { return filterId; }
    public void setFilterId(int filterId) { this.filterId = filterId; }
    public float getStartTime() { return startTime; }
    public float getEndTime() { return endTime; }
    public float getDuration() { return endTime - startTime; }
    /** Keeps the start and sets the end that far (seconds) after it. */
    public void setDuration(float duration) { endTime = startTime + duration; }
    public EffectInfo setTimelineRange(float start, float end) {
        startTime = start;
        endTime = end;
        return this;
    }
    /** Moves the effect along the timeline. */
    public void offset(float seconds) {
        startTime += seconds;
        endTime += seconds;
    }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public int getApplyRange() { return applyRange; }
    public void setApplyRange(int applyRange) { this.applyRange = applyRange; }
    public MediaObject getPIPMediaobject() { return pipMediaObject; }
    public void setPIPMediaobject(MediaObject media) { pipMediaObject = media; }
    public EffectType getEffectType() { return effectType; }
    public void setEffectType(EffectType effectType) { this.effectType = effectType; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public List<EffectKeyFrame> getKeyFrames() { return keyFrames; }
    public void setKeyFrames(List<EffectKeyFrame> keyFrames) { this.keyFrames = keyFrames == null ? new ArrayList<>() : keyFrames; }
    public List<UniformParam> getUniformParamList() { return uniformParamList; }
    public VisualFilterConfig getFilterConfig() { return filterConfig; }
    public void setFilterConfig(VisualFilterConfig filterConfig) { this.filterConfig = filterConfig; }

    public EffectInfo copy() {
        EffectInfo e = new EffectInfo();
        e.filterId = filterId; e.startTime = startTime; e.endTime = endTime; e.speed = speed;
        e.applyRange = applyRange; e.pipMediaObject = pipMediaObject; e.effectType = effectType; e.tag = tag;
        for (EffectKeyFrame k : keyFrames) {
            e.keyFrames.add(k.copy());
        }
        e.uniformParamList = new ArrayList<>(uniformParamList);
        e.filterConfig = filterConfig == null ? null : filterConfig.copy();
        return e;
    }
}
