package com.pelvovik.model;

import android.graphics.RectF;

import com.vecore.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

import app.tracking.TrackFrameParam;

/**
 * The motion-tracking key frames of a caption or sticker: the tracked box at each time (seconds
 * from the item's start, box as fractions of the video) and the box the user drew. At each frame
 * the item follows the box: it moves with the box's centre and scales with its width.
 */
class TrackFrames {

    private RectF mTrackRectF;
    private final ArrayList<TrackFrameParam> mFrames = new ArrayList<>();

    TrackFrames copy() {
        TrackFrames copy = new TrackFrames();
        copy.setTrackRectF(mTrackRectF);
        for (TrackFrameParam f : mFrames) {
            copy.add(f.atTime, f.baseRect, f.trackRect, f.dx, f.dy);
        }
        return copy;
    }

    RectF getTrackRectF() {
        return mTrackRectF;
    }

    void setTrackRectF(RectF rectF) {
        mTrackRectF = rectF == null ? null : new RectF(rectF);
    }

    void add(float mark, RectF base, RectF track, float dx, float dy) {
        mFrames.add(new TrackFrameParam(mark, new RectF(base), new RectF(track), dx, dy));
    }

    void clear() {
        mFrames.clear();
    }

    boolean isEmpty() {
        return mFrames.isEmpty();
    }

    /** The item's place (fractions) at each key frame, from its place when the box was drawn. */
    List<AnimationObject> toAnimations(RectF showRect) {
        List<AnimationObject> list = new ArrayList<>();
        for (TrackFrameParam frame : mFrames) {
            RectF base = frame.baseRect;
            RectF track = frame.trackRect;
            float scale = base.width() > 0 ? track.width() / base.width() : 1f;
            float cx = showRect.centerX() + track.centerX() - base.centerX();
            float cy = showRect.centerY() + track.centerY() - base.centerY();
            float halfW = showRect.width() * scale / 2;
            float halfH = showRect.height() * scale / 2;
            list.add(new AnimationObject(frame.atTime).setRectPosition(new RectF(cx - halfW, cy - halfH, cx + halfW, cy + halfH)));
        }
        return list;
    }
}
