package com.dalrivio.publik.model;

import android.content.Context;

import com.dalrivio.publik.R;
import com.vecore.models.EffectType;

/**
 * The video's time effect (slow motion or repeat; NONE: none) and the span it covers, in seconds.
 */
public class TimeEffectState {
    private final Context context;
    private EffectType type = EffectType.NONE;
    private float start;
    private float end;

    public TimeEffectState(Context context) {
        this.context = context;
    }

    public EffectType getType() {
        return type;
    }

    public void setType(EffectType type) {
        this.type = type;
    }

    public float getStart() {
        return start;
    }

    public void setStart(float start) {
        this.start = start;
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public float getDuration() {
        return end - start;
    }

    /** The effect's name as the effect list shows it ("" for none). */
    public String getName() {
        if (type == EffectType.SLOW) {
            return context.getString(R.string.effect_time_slow);
        } else if (type == EffectType.REPEAT) {
            return context.getString(R.string.effect_time_repeat);
        }
        return "";
    }
}
