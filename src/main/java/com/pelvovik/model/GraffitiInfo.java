package com.pelvovik.model;

import android.graphics.RectF;

import com.vecore.VirtualVideo;
import com.vecore.models.Pip;
import com.vecore.models.caption.CaptionLiteObject;

/**
 * A hand drawing over the video: the picture file it was saved to, shown over the whole frame
 * from start to end (ms) by an engine CaptionLiteObject that createObject() makes. Drawings sort
 * by their start.
 */
public class GraffitiInfo implements IPip, Comparable<GraffitiInfo> {

    private static int sNextId = 1;

    private int mId;
    private int mStart;
    private int mEnd;
    private String mPath;
    private CaptionLiteObject mLiteObject;
    private final Pip mPip = new Pip();

    public GraffitiInfo(int start, int end) {
        mId = sNextId++;
        mStart = start;
        mEnd = end;
    }

    public GraffitiInfo(GraffitiInfo info) {
        mId = info.mId;
        mStart = info.mStart;
        mEnd = info.mEnd;
        mPath = info.mPath;
        if (mPath != null) {
            createObject();
        }
    }

    @Override
    public GraffitiInfo copy() {
        return new GraffitiInfo(this);
    }

    @Override
    public Pip getPip() {
        return mPip;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
        if (id >= sNextId) {
            sNextId = id + 1;
        }
    }

    @Override
    public int getStart() {
        return mStart;
    }

    @Override
    public int getEnd() {
        return mEnd;
    }

    /** Ends the drawing at end (ms). */
    public void setTimelineTo(int end) {
        mEnd = end;
        if (mLiteObject != null) {
            mLiteObject.setTimelineRange(mStart / 1000f, mEnd / 1000f);
        }
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    /** Makes the engine object for the current picture and range. */
    public void createObject() {
        mLiteObject = new CaptionLiteObject(null, mPath);
        mLiteObject.setShowRectF(new RectF(0, 0, 1, 1));
        mLiteObject.setTimelineRange(mStart / 1000f, mEnd / 1000f);
    }

    public CaptionLiteObject getLiteObject() {
        return mLiteObject;
    }

    /** Puts the drawing's object into the video (made first when there is none yet). */
    public void updateSubtitleObject(VirtualVideo video) {
        if (mLiteObject == null && mPath != null) {
            createObject();
        }
        video.updateSubtitleObject(mLiteObject);
    }

    @Override
    public int compareTo(GraffitiInfo other) {
        return Integer.compare(mStart, other.mStart);
    }
}
