// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

import java.util.ArrayList;
import java.util.List;

/** An effect's parameters at a time (seconds). */
public class EffectKeyFrame {
    private float atTime;
    private float speed = 1f;
    private float duration;
    private List<UniformParam> uniformParamList = new ArrayList<>();

    public EffectKeyFrame(float atTime) {
        this.atTime = atTime;
    }

    public float getAtTime() { return atTime; }
    public void setAtTime(float atTime) { this.atTime = atTime; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public List<UniformParam> getUniformParamList() { return uniformParamList; }
    public float getDuration() { return duration; }
    public void setDuration(float duration) { this.duration = duration; }

    /** Takes the other frame's values (speed, duration and parameters), keeping its own time. */
    public void resetValue(EffectKeyFrame other) {
        speed = other.speed;
        duration = other.duration;
        uniformParamList = other.uniformParamList;
    }

    /** Takes the effect's parameters and speed. */
    public void setParam(EffectInfo info) {
        uniformParamList = new ArrayList<>();
        for (UniformParam p : info.getUniformParamList()) {
            uniformParamList.add(p.copy());
        }
        speed = info.getSpeed();
    }

    public EffectKeyFrame copy() {
        EffectKeyFrame k = new EffectKeyFrame(atTime);
        k.speed = speed;
        k.duration = duration;
        for (UniformParam p : uniformParamList) {
            k.uniformParamList.add(p.copy());
        }
        return k;
    }
}
