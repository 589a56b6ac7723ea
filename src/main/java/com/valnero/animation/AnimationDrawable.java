package com.valnero.animation;

import android.content.Context;
import android.graphics.Canvas;

import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;

/**
 * Draws a list of caption lines at a time. draw is given the time in microseconds, as the players
 * count it; line begin times and durations are in milliseconds. After each draw, getDrawConfig
 * tells where the drawable drew (null when it drew nothing).
 */
public abstract class AnimationDrawable {

    protected Context mContext;
    protected ArrayList<LineInfo> mLineInfos;
    private AnimationDrawConfig mDrawConfig;

    public AnimationDrawable(Context context, ArrayList<LineInfo> lineInfos) {
        mContext = context;
        mLineInfos = lineInfos == null ? new ArrayList<>() : lineInfos;
    }

    /** A drawable of no caption lines (a picture, say), which sets its own draw config. */
    protected AnimationDrawable() {
        mLineInfos = new ArrayList<>();
    }

    public abstract void draw(Canvas canvas, long timeUs);

    /**
     * Draws the first line as it stands halfway through its span, its entry animation over.
     */
    public void staticDraw(Canvas canvas) {
        if (mLineInfos == null || mLineInfos.isEmpty()) {
            return;
        }
        LineInfo first = mLineInfos.get(0);
        long endMs = first.getBeginTime() + first.getDuration() / 2;
        draw(canvas, endMs * 1000);
    }

    public AnimationDrawConfig getDrawConfig() {
        return mDrawConfig;
    }

    public void setDrawConfig(AnimationDrawConfig drawConfig) {
        mDrawConfig = drawConfig;
    }

    public ArrayList<LineInfo> getLineInfos() {
        return mLineInfos;
    }

    public void release() {
        setDrawConfig(null);
    }

    /**
     * The index of the line shown at timeMs (begin inclusive, end exclusive), or -1.
     */
    protected int getCurrentLineIndex(long timeMs) {
        for (int i = 0; i < mLineInfos.size(); i++) {
            LineInfo info = mLineInfos.get(i);
            if (timeMs >= info.getBeginTime() && timeMs < info.getBeginTime() + info.getDuration()) {
                return i;
            }
        }
        return -1;
    }

    /** Ease in and out over 0..1 (smoothstep). */
    protected double ease(float progress) {
        float p = Math.max(0, Math.min(1, progress));
        return p * p * (3 - 2 * p);
    }

    /** Slow start: progress squared. */
    protected float constantAcceleration(float progress) {
        return progress * progress;
    }

    /** Fast start, slowing to a stop. */
    protected float uniformDeceleration(float progress) {
        return 2 * progress - progress * progress;
    }
}
