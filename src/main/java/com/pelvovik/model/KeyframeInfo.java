package com.pelvovik.model;

import android.graphics.RectF;

/**
 * A keyframe mark drawn on a thumbnail line: its time (ms) and where it was drawn. Reset marks it
 * not drawn this frame.
 */
public class KeyframeInfo {

    private int mTime;
    private final RectF mRectF = new RectF();

    public KeyframeInfo(int time, RectF rectF) {
        upData(time, rectF);
    }

    public void upData(int time, RectF rectF) {
        mTime = time;
        mRectF.set(rectF);
    }

    public void reset() {
        mTime = -1;
        mRectF.setEmpty();
    }
}
