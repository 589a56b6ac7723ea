/*
 * Wraps an ExtEffectInfo as a type-6 timeline block and converts between the block's ms range and
 * the effect's seconds. onCopy and split build a copy of the effect with a new id and hand it to
 * the listener, and split also shortens the original. While the block is selected and no finger is
 * on it, it draws a frame and the effect's inner key frames. restore and apply move the range
 * between the block and the effect.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.R;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.vecore.models.EffectKeyFrame;

import java.util.List;

import app.media.TimeUtils;
import app.media.TimelineConstants;

/**
 * Timeline data for a special effect
 */
public class TimeDataEffect extends TimeDataInfo<ExtEffectInfo> {

    /**
     * ExtEffectInfo keeps its range in seconds; this item works in ms and converts both ways.
     */
    private final ExtEffectInfo mEffectInfo;

    public TimeDataEffect(Context context, ExtEffectInfo effectInfo, int index) {
        super(context);
        mEffectInfo = effectInfo;
        EffectsTag tag = effectInfo.getTag() instanceof EffectsTag ? (EffectsTag) effectInfo.getTag() : null;
        // Uses the tag's name when one is set, else the effect menu label numbered from 1; for
        // example, index 2 gives the suffix 3.
        mName = tag != null && tag.getName() != null ? tag.getName() : mContext.getString(R.string.edit_menu_effect) + (index + 1);
        mId = effectInfo.getId();
        mColor = TimelineConstants.DEFAULT_COLOR;
        mTime = effectInfo.getEnd() - effectInfo.getStart();
        mIndex = index;
        mType = 6;
        // An effect has no level of its own: like a new item, it gets a row above the others.
        mLevel = -1;
        restore();
    }

    private TimeDataEffect(TimeDataEffect data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        // Unlike the collage block's copy, this copy also takes the bitmap; both copies wrap the
        // same ExtEffectInfo.
        mBitmap = data.mBitmap;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        mEffectInfo = data.mEffectInfo;
    }

    @Override
    public boolean onCopy(int minStartUs) {
        // As a filter's copy: the source length from the playhead, the end capped by minStartUs.
        ExtEffectInfo effectInfo = mEffectInfo.copy();
        effectInfo.setId(TimeUtils.generateId());
        int start = mListener.getCurrentPosition();
        // For example, a source at 1000–4000 ms with the playhead at 5000 gives an end of 8000;
        // with minStartUs at 7000, the end becomes 7000.
        int end = start + mEffectInfo.getEnd() - mEffectInfo.getStart();
        if (minStartUs > 0 && end > minStartUs) {
            end = minStartUs;
        }
        // If the cap leaves no room after the playhead, nothing is added.
        if (end <= start) {
            return false;
        }
        effectInfo.setTimelineRange(TimeUtils.msToSeconds(start), TimeUtils.msToSeconds(end));
        mListener.addData(effectInfo, true);
        return true;
    }

    @Override
    public boolean split() {
        // The copy keeps the original end and becomes the part after the playhead.
        ExtEffectInfo effectInfo = mEffectInfo.copy();
        effectInfo.setId(TimeUtils.generateId());
        int start = mListener.getCurrentPosition();
        // The end is read before the original is shortened below, because after that it would be
        // the playhead.
        int end = mEffectInfo.getEnd();
        // The playhead must be strictly inside: an effect at 1000–4000 with the playhead at 2500
        // becomes 1000–2500 plus a copy at 2500–4000, while a playhead at 1000 or 4000 refuses the
        // split.
        if (end <= start || start <= mEffectInfo.getStart()) {
            return false;
        }
        mEffectInfo.setTimelineRange(mEffectInfo.getStartTime(), TimeUtils.msToSeconds(start));
        effectInfo.setTimelineRange(TimeUtils.msToSeconds(start), TimeUtils.msToSeconds(end));
        mListener.addData(effectInfo, true);
        return true;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        // The inner key frames, their times (seconds) from the effect's start.
        List<EffectKeyFrame> keys = mEffectInfo.getKeyFrames();
        // The first and last key frames are skipped, so only the inner ones get a mark, each drawn
        // with its own index.
        for (int i = 1; i < keys.size() - 1; i++) {
            drawKeyframeItem(canvas, TimeUtils.secondsToMs(keys.get(i).getAtTime()) + mEffectInfo.getStart(), i);
        }
    }

    @Override
    public int delete() {
        super.delete();
        // Returns 5 as this block's kind for the caller that removes the data.
        return 5;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        // Drawn only while the block is selected and not being dragged.
        if (mSelected && mTouchStatue == TimeDataInfo.TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }
    }

    @Override
    public void setRealLevel(int level) {
    }

    @Override
    public void apply(boolean isLevel) {
        // isLevel is ignored here; only the range is written, converted from ms to seconds.
        mEffectInfo.setTimelineRange(TimeUtils.msToSeconds(getTimelineStart()), TimeUtils.msToSeconds(getTimelineEnd()));
    }

    @Override
    public int getOldStart() {
        return mEffectInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mEffectInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mLevel;
    }

    @Override
    public void restore() {
        // Discards unapplied drags by reading the effect's ms range back.
        setTimeLine(mEffectInfo.getStart(), mEffectInfo.getEnd());
    }

    @Override
    public TimeDataInfo<ExtEffectInfo> copy() {
        return new TimeDataEffect(this);
    }

    @Override
    public ExtEffectInfo getData() {
        return mEffectInfo;
    }
}
