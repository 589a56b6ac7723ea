/*
 * Represents one filter as a timeline item: it wraps a FilterInfo, loads its start, end and level
 * into the base timeline state through restore(), and writes them back through apply(). The item
 * body shows the name, and the selected item with the finger lifted also gets a frame marking
 * interior keyframes of every effect in the filter. onCopy and split build FilterInfo copies with
 * new ids and pass them to the listener through addData. Items made by copy() share the same
 * FilterInfo.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.FilterInfo;
import com.vecore.models.EffectInfo;
import com.vecore.models.VisualFilterConfigKeyFrame;

import java.util.List;

import app.media.TimeUtils;

/**
 * 滤镜数据
 */

public class TimeDataFilter extends TimeDataInfo<FilterInfo> {
    private final FilterInfo mFilterInfo;

    /**
     * The colour and type come from the caller. text becomes the displayed name, and name is kept
     * separately as mToningName.
     */
    public TimeDataFilter(Context context, FilterInfo filterInfo, int color, String text, String name
            , int index, int type) {
        super(context);
        mFilterInfo = filterInfo;
        mId = filterInfo.getId();
        mColor = color;
        mName = text;
        mToningName = name;
        mTime = filterInfo.getEndTime() - filterInfo.getStartTime();
        mIndex = index;
        mType = type;
        mLevel = filterInfo.getLevel();
        restore();
    }

    /**
     * Takes the timeline from the source item, not from the FilterInfo, so a drag that has not
     * been applied yet is kept in the copy.
     */
    private TimeDataFilter(TimeDataFilter dataFilter) {
        super(dataFilter.mContext);
        mId = dataFilter.mId;
        mColor = dataFilter.mColor;
        mName = dataFilter.mName;
        mToningName = dataFilter.mToningName;
        mBitmap = dataFilter.mBitmap;
        mTime = dataFilter.mTime;
        mIndex = dataFilter.mIndex;
        mType = dataFilter.mType;
        mLevel = dataFilter.mLevel;
        setTimeLine(dataFilter.getTimelineStart(), dataFilter.getTimelineEnd());

        mFilterInfo = dataFilter.mFilterInfo;
    }


    @Override
    public boolean onCopy(int minStartUs) {
        FilterInfo filterInfo = mFilterInfo.copy();
        filterInfo.setId(TimeUtils.generateId());
        int time = mFilterInfo.getEndTime() - mFilterInfo.getStartTime();
        int start = mListener.getCurrentPosition();
        int end = start + time;
        if (minStartUs > 0 && end > minStartUs) {
            end = minStartUs;
        }

        if (end <= start) {
            return false;
        }

        filterInfo.setLineTime(start, end);
        mListener.addData(filterInfo, true);
        return true;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        List<EffectInfo> list = mFilterInfo.getEffectInfo();
        for (EffectInfo effectInfo : list) {
            List<VisualFilterConfigKeyFrame> keys = effectInfo.getFilterConfig().getKeyFrames();
            if (keys != null) {
                for (int i = 1; i < keys.size() - 1; i++) {
                    drawKeyframeItem(canvas, TimeUtils.toTimelineTime(keys.get(i).getAtTime())
                            + mFilterInfo.getStartTime(), i);
                }
            }
        }
    }

    @Override
    public boolean isFreshKeyframe(int start) {
        if (mCurrentKeyRectF.width() == 0) {
            List<VisualFilterConfigKeyFrame> items = mFilterInfo.getEffectInfo().get(0)
                    .getFilterConfig().getKeyFrames();
            if (items != null && items.size() > 0) {
                start -= mFilterInfo.getStartTime();
                for (int i = 0; i < items.size(); i++) {
                    if (judgeKey(TimeUtils.toTimelineTime(items.get(i).getAtTime()), start)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return Math.abs(start - calculationTime((int) mCurrentKeyRectF.centerX())) > TimeDataInfo.KEYFRAME_RANGE;
    }

    @Override
    public boolean split() {
        // The copy keeps the original end and becomes the part after the playhead. If the playhead
        // is not inside the range, nothing changes.
        FilterInfo filterInfo = mFilterInfo.copy();
        filterInfo.setId(TimeUtils.generateId());

        int start = mListener.getCurrentPosition();
        int end = mFilterInfo.getEndTime();
        // For example, a filter spanning 1000..5000 split at 1000 or at 5000 returns false. Split
        // at 3000, it becomes 1000..3000 plus a copy at 3000..5000.
        if (end <= start || start <= mFilterInfo.getStartTime()) {
            return false;
        }
        mFilterInfo.setLineTime(mFilterInfo.getStartTime(), mListener.getCurrentPosition());
        filterInfo.setLineTime(start, end);

        mListener.addData(filterInfo, true);

        return true;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected && mTouchStatue == TimeDataInfo.TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }
    }

    @Override
    public int delete() {
        super.delete();
        return 6;
    }

    @Override
    public int getOldStart() {
        return mFilterInfo.getStartTime();
    }

    @Override
    public int getOldEnd() {
        return mFilterInfo.getEndTime();
    }

    @Override
    public int getOldLevel() {
        return mFilterInfo.getLevel();
    }

    @Override
    public FilterInfo getData() {
        return mFilterInfo;
    }

    @Override
    public void restore() {
        setLevel(mFilterInfo.getLevel());
        setTimeLine(mFilterInfo.getStartTime(), mFilterInfo.getEndTime());
    }

    @Override
    public void apply(boolean isLevel) {
        if (isLevel) {
            mFilterInfo.setLevel(mLevel);
        }
        mFilterInfo.setLineTime(getTimelineStart(), getTimelineEnd());
    }

    @Override
    public void setRealLevel(int level) {
        mFilterInfo.setLevel(level);
    }

    @Override
    public TimeDataInfo<FilterInfo> copy() {
        return new TimeDataFilter(this);
    }
}
