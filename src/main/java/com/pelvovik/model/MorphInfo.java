package com.pelvovik.model;

import android.graphics.RectF;

import com.vecore.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An imported morph: the frame rate it was made at and its key frames (time in seconds from the
 * media's start, the show rect as fractions of the preview, the angle).
 */
public class MorphInfo {

    private final int fps;
    private final List<AnimationObject> keyframes;

    public MorphInfo(int fps, List<AnimationObject> keyframes) {
        this.fps = fps;
        this.keyframes = keyframes;
    }

    public int getFps() {
        return fps;
    }

    /**
     * Copies of the key frames for a media of duration seconds; with fit their times are stretched
     * so that the last lies at the media's end, else those past its end are left out.
     */
    public List<AnimationObject> getKeyframeList(float duration, boolean fit) {
        List<AnimationObject> list = new ArrayList<>();
        float last = keyframes.isEmpty() ? 0 : keyframes.get(keyframes.size() - 1).getAtTime();
        float scale = fit && last > 0 ? duration / last : 1f;
        for (AnimationObject frame : keyframes) {
            float at = fit ? Math.min(frame.getAtTime() * scale, duration) : frame.getAtTime() * scale;
            if (at <= duration) {
                list.add(frame.copy().setAtTime(at));
            }
        }
        return list;
    }
}
