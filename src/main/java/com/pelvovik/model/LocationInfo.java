package com.pelvovik.model;

import android.graphics.RectF;

/**
 * Where a caption (a word or a caption template) stands in the preview, for the frame that drags
 * all captions: its id, its rect in pixels of the preview, its angle, and whether it is shown
 * checked. type is 0 for a word, 1 for a template.
 */
public class LocationInfo {

    private final int mId;
    private final int mType;
    private final RectF mShowRectF;
    private float mShowAngle;
    private boolean mShow;

    public LocationInfo(WordInfoExt word, int width, int height) {
        this(word.getId(), 0, word.getShowRectF(), word.getAngle(), word.isChecked(), width, height);
    }

    public LocationInfo(WordTemplateInfo template, int width, int height) {
        this(template.getId(), 1, template.getShowRectF(), template.getAngle(), template.isChecked(), width, height);
    }

    private LocationInfo(int id, int type, RectF fraction, float angle, boolean show, int width, int height) {
        mId = id;
        mType = type;
        mShowRectF = fraction == null ? new RectF()
                : new RectF(fraction.left * width, fraction.top * height, fraction.right * width, fraction.bottom * height);
        mShowAngle = angle;
        mShow = show;
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    /** The rect in pixels of the preview. */
    public RectF getShowRectF() {
        return mShowRectF;
    }

    public float getShowAngle() {
        return mShowAngle;
    }

    public void setShowAngle(float angle) {
        mShowAngle = angle;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setShow(boolean show) {
        mShow = show;
    }
}
