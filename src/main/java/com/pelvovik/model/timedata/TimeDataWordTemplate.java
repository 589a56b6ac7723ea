/*
 * Wraps one caption template (WordTemplateInfo) as a timeline item. It draws the item's icons,
 * label and keyframe markers, and applies timeline edits back to the template. The constructor and
 * restore() load the template's level and start/end into the base timeline state. apply() writes
 * them back, then pushes the template through EditDataHelper and refreshes it. split() and
 * onCopy() build new templates from the wrapped one and hand them to the listener. copy() returns
 * an item that shares the same WordTemplateInfo, so applying either item changes the same
 * template.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.model.WordTemplateInfo;
import com.vecore.BaseVirtual;
import com.vecore.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditDataHelper;

import app.media.TimeUtils;
import app.media.TimelineConstants;

/**
 * 字幕模板数据
 */
public class TimeDataWordTemplate extends TimeDataInfo<WordTemplateInfo> {


    //原始数据
    private final WordTemplateInfo mWordInfo;

    /**
     * Bind icon, decoded once per instance and drawn by onDrawData when the template is bound to a
     * scene.
     */
    private final Bitmap mBindBmp;

    private final BaseVirtual.Size mOutputSize = new BaseVirtual.Size(0, 0);

    /**
     * Reused destination rectangle for the icons, so drawing allocates no new rect on each pass.
     */
    private final RectF mRectF = new RectF();

    public TimeDataWordTemplate(Context context, final WordTemplateInfo wordInfo, int index) {
        super(context);
        mWordInfo = wordInfo;
        mId = wordInfo.getId();
        mColor = TimelineConstants.DEFAULT_COLOR;
        // Length is end minus start, in the template's time units, which drawFrame treats as
        // milliseconds.
        mTime = wordInfo.getEnd() - wordInfo.getStart();
        mIndex = index;
        mType = 3001;
        mLevel = wordInfo.getLevel();
        // Must run after mWordInfo is assigned, because it reads the level and start/end from it.
        restore();

        mBindBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_bind);

    }

    /**
     * Shares the same mWordInfo reference instead of copying the template, and takes timeline
     * bounds from the source item rather than from the template.
     */
    private TimeDataWordTemplate(TimeDataWordTemplate info) {
        super(info.mContext);
        mId = info.mId;
        mColor = info.mColor;
        mName = info.mName;
        mBitmap = info.mBitmap;
        mTime = info.mTime;
        mIndex = info.mIndex;
        mType = info.mType;
        mLevel = info.mLevel;
        setTimeLine(info.getTimelineStart(), info.getTimelineEnd());

        mWordInfo = info.mWordInfo;
        setWidthHeight(mOutputSize.width , mOutputSize.height);

        mBindBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_bind);
    }

    /**
     * Divides the keyframes of a template that has just been cut in two. The first and last
     * keyframes are treated as boundary frames and dropped. An interior frame before the source's
     * new duration stays with the source; a later one is shifted back by that duration and moves
     * to dest. Example: source duration 2000 ms with interior frames at 1.5 s and 3 s gives 1.5 s
     * to the source and 1.0 s to dest.
     */
    private void splitTemplate(WordTemplateInfo source, WordTemplateInfo dest)
    {
        //处理关键帧
        final List<AnimationObject> list = source.getCaption().getKeyFrameAnimateList();
        if (list != null && list.size() > 0) {
            final List<AnimationObject> tempList = new ArrayList<>();
            final List<AnimationObject> tempList2 = new ArrayList<>();
            //1  为非头尾的关键帧
            for ( int i = 1 ;i < list.size() - 1 ;i++) {
                final AnimationObject animate =  list.get(i);
                if(animate.getAtTime() >= TimeUtils.msToSeconds(source.getDuration())){
                    // Shifts the existing AnimationObject in place rather than a copy.
                    animate.setAtTime(animate.getAtTime() - TimeUtils.msToSeconds(source.getDuration()));
                    tempList2.add(animate);
                }else {
                    tempList.add(animate);
                }
            }
            // Each side gets new boundary frames at 0 and at its own duration, which copy the
            // position and rotation of its first and last interior frame. A side with no interior
            // frames has its keyframe list set to null.
            if (tempList.size() > 0) {
                final AnimationObject startObj = tempList.get(0);
                AnimationObject animate = new AnimationObject(0f);
                animate.setRectPosition(startObj.getRectPosition());
                animate.setRotate(startObj.getRotate());

                final AnimationObject endObj = tempList.get(tempList.size() - 1);
                AnimationObject animate2 = new AnimationObject(TimeUtils.msToSeconds(source.getDuration()));
                animate2.setRectPosition(endObj.getRectPosition());
                animate2.setRotate(endObj.getRotate());

                tempList.add(0, animate);
                tempList.add(animate2);
                source.getCaption().setKeyAnimate(tempList);
            }else {
                source.getCaption().setKeyAnimate(null);
            }
            if (tempList2.size() > 0) {
                final AnimationObject startObj = tempList2.get(0);
                AnimationObject animate = new AnimationObject(0f);
                animate.setRectPosition(startObj.getRectPosition());
                animate.setRotate(startObj.getRotate());

                final AnimationObject endObj = tempList2.get(tempList2.size() - 1);
                AnimationObject animate2 = new AnimationObject(TimeUtils.msToSeconds(dest.getDuration()));
                animate2.setRectPosition(endObj.getRectPosition());
                animate2.setRotate(endObj.getRotate());

                tempList2.add(0, animate);
                tempList2.add(animate2);
                dest.getCaption().setKeyAnimate(tempList2);
            }else {
                dest.getCaption().setKeyAnimate(null);
            }

        }
    }

    @Override
    public void apply(boolean isLevelChange) {
        // The level is written back only on a level change; the timeline bounds are written back
        // on every call.
        if(isLevelChange)
        mWordInfo.setLevel(mLevel);

        mWordInfo.setTimeline(getTimelineStart(), getTimelineEnd());
        EditDataHelper.updateWordTemplate(mWordInfo);
        mWordInfo.refresh();
    }

    @Override
    public TimeDataInfo<WordTemplateInfo> copy() {
        return new TimeDataWordTemplate(this);
    }

    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        final List<AnimationObject> list = mWordInfo.getCaption().getKeyFrameAnimateList();
        if (list != null) {
            int time;
            //1  为非头尾的关键帧
            for ( int i = 1 ;i < list.size() - 1 ;i++) {
                final AnimationObject animate =  list.get(i);
                time = TimeUtils.secondsToMs(animate.getAtTime()) + mWordInfo.getStart();
                drawKeyframeItem(canvas,time, i);
            }
        }
    }

    @Override
    public int getOldEnd() {
        return mWordInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mWordInfo.getLevel();
    }

    @Override
    public int getOldStart() {
        return mWordInfo.getStart();
    }

    @Override
    public boolean isFreshKeyframe(int time) {
        // A zero-width mCurrentKeyRectF means no keyframe is highlighted; the method then returns
        // true if any interior keyframe matches time through judgeKey. Otherwise it returns true
        // when time is more than KEYFRAME_RANGE from the time at the highlighted rect's centre.
        if (mCurrentKeyRectF.width() == 0) {
            final List<AnimationObject> list = mWordInfo.getCaption().getKeyFrameAnimateList();
            if (list != null) {
                time -= mWordInfo.getStart();
                //1  为非头尾的关键帧
                for ( int i = 1 ;i < list.size() - 1 ;i++) {
                    final AnimationObject animate =  list.get(i);
                    int time2 = TimeUtils.secondsToMs(animate.getAtTime());
                    if (judgeKey(time2, time)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return Math.abs(time - calculationTime((int) mCurrentKeyRectF.centerX())) > KEYFRAME_RANGE;
    }

    @Override
    public boolean onCopy(int originEndTime) {
        WordTemplateInfo wordInfo = mWordInfo.copy();
        wordInfo.setId(TimeUtils.createId());
        wordInfo.setLevel(-1);
        // The copy starts at the playhead with the original duration, gets a fresh id and level
        // -1, and is clipped to originEndTime when that is positive. Example: playhead 5000,
        // duration 3000 and originEndTime 7000 give 5000 to 7000.
        int timeStart = mListener.getCurrentPosition();
        int timeEnd = timeStart + mWordInfo.getDuration();

        if (originEndTime > 0 && timeEnd > originEndTime) {
            timeEnd = originEndTime;
        }

        // Returns false without adding anything when clipping leaves no length.
        if (timeEnd <= timeStart) {
            return false;
        }

        wordInfo.setTimeline(timeStart, timeEnd);
        wordInfo.refresh(true);
        mListener.addData(wordInfo, true);
        return true;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        float tempLeft = mDrawRectF.left;
        // Both icons use the same rect, so when both flags are set the bind icon is drawn over the
        // volume icon.
        if (mWordInfo.isCV()) {
            mRectF.set(tempLeft + 10, 10 + mDrawRectF.top, tempLeft + 30,  30 + mDrawRectF.top);
            canvas.drawBitmap(mVolumeBmp, null, mRectF, null);
        }
        if (mWordInfo.isBindScene()) {
            mRectF.set(tempLeft + 10, 10 + mDrawRectF.top, tempLeft + 30,  30 + mDrawRectF.top);
            canvas.drawBitmap(mBindBmp, null, mRectF, null);
        }
        // Label precedence is the caption text, then the hint text, then the please_sub_hint
        // string resource.
        mName = TextUtils.isEmpty(mWordInfo.getText()) ? (TextUtils.isEmpty
                (mWordInfo.getHintText()) ? mContext.getString(R.string
                .please_sub_hint) : mWordInfo.getHintText()) : mWordInfo.getText();
        Paint.FontMetrics fontMetrics = mDataPaint.getFontMetrics();
        // Offset that centres the text vertically on the baseline. Example: top -20 and bottom 5
        // give 12.5 - 5 = 7.5, which is added to centerY.
        float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics
                .bottom;
        float baseY = mDrawRectF.centerY() + baseline;
        mDataPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
        float textOffSet = mTextRect.width() / 2f;
        // The x position is left + 10 plus half the measured text width.
        float textStart = tempLeft + 10 + textOffSet;
        mDataPaint.setColor(0xffffffff);
        canvas.drawText(mName, textStart, baseY, mDataPaint);

    }

    @Override
    public void onDrawOther(Canvas canvas) {
        // Keyframe markers are drawn only while the item is selected and the touch has been
        // released.
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }

    }

    @Override
    public void restore() {
        setLevel(mWordInfo.getLevel());
        setTimeLine(mWordInfo.getStart(), mWordInfo.getEnd());
    }

    @Override
    public void setRealLevel(int level) {
        mWordInfo.setLevel(level);
    }

    public void setWidthHeight(int width, int height){
        mOutputSize.set(width, height);
    }

    @Override
    public boolean split() {
        WordTemplateInfo wordInfo = mWordInfo.copy();
        wordInfo.setId(TimeUtils.createId());

        // Order matters: both timelines are set before splitTemplate, because it reads the new
        // durations. The copy takes the range from the playhead to the old end, and the original
        // is shortened to end at the playhead.
        wordInfo.setTimeline(mListener.getCurrentPosition(), wordInfo.getEnd());
        mWordInfo.setTimeline(mWordInfo.getStart(), mListener.getCurrentPosition());
        splitTemplate(mWordInfo, wordInfo);

        wordInfo.refresh(true);
        mWordInfo.refresh();
        mListener.addData(wordInfo, false);
        return true;
    }

    @Override
    public WordTemplateInfo getData() {
        return mWordInfo;
    }
}
