/*
 * Wraps a CollageInfo as a type-5 timeline block that takes its range from the collage and draws
 * its picture and name. apply converts the edited ms range to seconds and uses the block's length
 * to choose between trimming and moving the collage, then refreshes the player. A copy wraps the
 * same CollageInfo.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.CollageInfo;

import app.media.TimelineConstants;

/**
 * Timeline data for a picture-in-picture (type 5), one level each; its index is its place in the
 * editor's collage list. apply moves the collage to the edited range, and a moved end trims its
 * media by as much.
 */
public class TimeDataCollage extends TimeDataInfo<CollageInfo> {

    private final CollageInfo mCollageInfo;

    public TimeDataCollage(Context context, CollageInfo collageInfo, int index) {
        super(context);
        mCollageInfo = collageInfo;
        mId = collageInfo.getId();
        mColor = TimelineConstants.MO_COLOR_SECONDARY;
        // Length in ms, taken from the collage's own range.
        mTime = collageInfo.getEnd() - collageInfo.getStart();
        mIndex = index;
        mType = 5;
        mLevel = index;
        // Starts the block at the collage's current range.
        restore();
    }

    private TimeDataCollage(TimeDataCollage data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        // The copy holds the same CollageInfo object, so apply on either block edits the same
        // collage.
        mCollageInfo = data.mCollageInfo;
    }

    /**
     * The level is never changed here, so it stays equal to the index.
     */
    @Override
    public void setRealLevel(int level) {
    }

    @Override
    public void apply(boolean realTime) {
        float from = getTimelineStart() / 1000f;
        float to = getTimelineEnd() / 1000f;
        // Equal length means the block was only moved: a collage at 1000–3000 ms dragged to
        // 2000–4000 keeps 2000 ms and only its line time changes, whereas dragging an edge to
        // 1000–2500 changes the length and trims the media.
        if (getTimelineEnd() - getTimelineStart() != mCollageInfo.getEnd() - mCollageInfo.getStart()) {
            mCollageInfo.updateTrimTime(from, to);
        } else {
            mCollageInfo.updateLineTime(from, to);
        }
        // setListener must have been called first, because mListener is used without a null check.
        mListener.getPlayer().refresh();
    }

    /** Back to the picture-in-picture menu (level 4). */
    @Override
    public int delete() {
        super.delete();
        return 4;
    }

    @Override
    public CollageInfo getData() {
        return mCollageInfo;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawBitmap(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
    }

    @Override
    public int getOldStart() {
        return mCollageInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mCollageInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mLevel;
    }

    @Override
    public void restore() {
        setTimeLine(mCollageInfo.getStart(), mCollageInfo.getEnd());
    }

    @Override
    public TimeDataInfo<CollageInfo> copy() {
        return new TimeDataCollage(this);
    }
}
