package com.pelvovik.model;

import android.content.Context;

import com.vecore.models.caption.CaptionExtObject;

/**
 * A plain caption on the timeline (the trailer or ending text): its engine caption and its range
 * (start..end, ms).
 */
public class WordInfo {

    private int mId;
    private int mStart;
    private int mEnd;
    private CaptionExtObject mCaptionObject;

    public WordInfo() {
    }

    public WordInfo(WordInfo info) {
        mId = info.mId;
        mStart = info.mStart;
        mEnd = info.mEnd;
        mCaptionObject = info.mCaptionObject;
    }

    public WordInfo copy() {
        return new WordInfo(this);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public CaptionExtObject getCaptionObject() {
        if (mCaptionObject == null) {
            mCaptionObject = new CaptionExtObject((Context) null);
            mCaptionObject.setTimelineRange(getStart(), getEnd());
        }
        return mCaptionObject;
    }

    public void setCaptionObject(CaptionExtObject captionObject) {
        mCaptionObject = captionObject;
    }

    /** Start on the timeline, seconds. */
    public float getStart() {
        return mStart / 1000f;
    }

    /** End on the timeline, seconds. */
    public float getEnd() {
        return mEnd / 1000f;
    }

    /** Length, seconds. */
    public float getDuration() {
        return (mEnd - mStart) / 1000f;
    }

    public float getRotateAngle() {
        return mCaptionObject == null ? 0 : mCaptionObject.getRotateCaption();
    }

    /** Sets the range (ms) and, with apply, moves the caption with it. */
    public void setTimelineRange(int start, int end, boolean apply) {
        mStart = start;
        mEnd = end;
        if (apply && mCaptionObject != null) {
            mCaptionObject.setTimelineRange(getStart(), getEnd());
        }
    }
}
