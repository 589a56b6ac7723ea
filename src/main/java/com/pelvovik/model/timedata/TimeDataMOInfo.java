/*
 * Wraps an MOInfo as an editable timeline item. The constructor caches the id, duration, level and
 * a color chosen by type, then calls restore() to load the MOInfo's start, end and level into the
 * inherited timeline fields. Drags and level changes edit only those fields until apply() writes
 * them back and refreshes the player, while restore() discards them by re-reading the MOInfo.
 * onCopy and split create new MOInfo copies and hand them to the listener's addData.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.MOInfo;
import com.vecore.exception.InvalidArgumentException;

import app.media.TimeUtils;
import app.media.TimelineConstants;

/**
 * Timeline data for an MOInfo
 */
public class TimeDataMOInfo extends TimeDataInfo<MOInfo> {

    private final MOInfo mMOInfo;

    public TimeDataMOInfo(Context context, MOInfo moInfo, String name, int index, int type) {
        super(context);
        mMOInfo = moInfo;
        mId = moInfo.getId();
        mName = name;
        // Duration in timeline units, so an item spanning 1000 to 3500 gets 2500.
        mTime = moInfo.getEnd() - moInfo.getStart();
        mIndex = index;
        mType = type;
        // Type 9 gets the primary color; every other type gets the secondary one.
        if (mType == 9) {
            mColor = TimelineConstants.MO_COLOR_PRIMARY;
        } else {
            mColor = TimelineConstants.MO_COLOR_SECONDARY;
        }
        mLevel = moInfo.getLevel();
        restore();
    }

    private TimeDataMOInfo(TimeDataMOInfo data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        mBitmap = data.mBitmap;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        // Takes the source's current range, which may not be applied yet, rather than the MOInfo's
        // stored one. The MOInfo itself is shared, so apply() on either object edits the same
        // data.
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        mMOInfo = data.mMOInfo;

    }

    @Override
    public void setRealLevel(int level) {
        mMOInfo.setLevel(level);
    }

    @Override
    public void apply(boolean realTime) {
        // The level is written back only for real-time applies; the range is written either way.
        if (realTime) {
            mMOInfo.setLevel(mLevel);
        }
        mMOInfo.setTimelineRange(getTimelineStart(), getTimelineEnd(), false);
        mListener.getPlayer().refresh();
    }

    @Override
    public int delete() {
        super.delete();
        return 9;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public boolean onCopy(int maxEnd) {
        /*判断是否大于背景时长*/
        MOInfo moInfo = mMOInfo.copy();
        moInfo.setId(TimeUtils.generateId());
        moInfo.setLevel(-1);//先置于最顶层显示
        // The copy starts at the playhead and keeps the source length. For example, source
        // 1000–3500 with the playhead at 4000 gives 4000–6500, and a maxEnd of 5000 clips it to
        // 4000–5000; a maxEnd of 0 or less means no limit.
        long start = mListener.getCurrentPosition();
        long end = start + (mMOInfo.getEnd() - mMOInfo.getStart());

        if (maxEnd > 0 && end > maxEnd) {
            end = maxEnd;
        }

        moInfo.setTimelineRange(start, end);
        try {
            mMOInfo.getObject().setVirtualVideo(mListener.getVirtualVideo(), mListener.getPlayer());
            mMOInfo.getObject().quitEditCaptionMode(true);
            // The source object is reattached in every case, but the copy's object only when its
            // range is non-empty.
            if (end > start) {
                moInfo.getObject().setVirtualVideo(mListener.getVirtualVideo(), mListener.getPlayer());
                moInfo.getObject().quitEditCaptionMode(true);
            }
            mListener.getPlayer().refresh();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // A range left empty by clipping adds nothing and reports false.
        if (end <= start)
            return false;
        mListener.addData(moInfo, true);

        return true;
    }

    @Override
    public MOInfo getData() {
        return mMOInfo;
    }

    @Override
    public void onDrawOther(Canvas canvas) {
    }

    /**
     * Split
     */
    @Override
    public boolean split() {

        MOInfo moInfo = mMOInfo.copy();
        moInfo.setId(TimeUtils.generateSplitId());
        // Reads the old end before the next line truncates the source. For example, 1000–3500
        // split at 2000 gives source 1000–2000 and copy 2000–3500.
        moInfo.setTimelineRange(mListener.getCurrentPosition(), (mMOInfo.getEnd()));

        mMOInfo.setTimelineRange(mMOInfo.getStart(), mListener.getCurrentPosition());

        mListener.addData(moInfo, false);

        return true;
    }

    /**
     * Old values come straight from the MOInfo, so they are the last applied ones, not pending
     * edits.
     */
    @Override
    public int getOldStart() {
        return mMOInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mMOInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mMOInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mMOInfo.getLevel());
        setTimeLine(mMOInfo.getStart(), mMOInfo.getEnd());
    }

    @Override
    public TimeDataInfo<MOInfo> copy() {
        return new TimeDataMOInfo(this);
    }

}
