/*
 * Represents one effect caption as a timeline item: it wraps a WordInfoExt, loads its start, end
 * and level into the base timeline state through restore(), and writes edits back through apply().
 * Drawing is split in two: onDrawData paints animation arrows, optional voice and binding icons
 * and the caption text, while onDrawOther paints the selection frame with keyframe markers. onCopy
 * and split build new WordInfoExt objects and hand them to the listener through addData, and split
 * also divides the keyframe list between the two halves. Items made by copy() share the same
 * WordInfoExt as the original.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordInfoExt;
import com.vecore.BaseVirtual;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.PaintUtils;
import com.vecore.models.AnimationObject;
import com.vecore.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditDataHelper;

import app.media.TimeUtils;
import app.media.TimelineConstants;

/**
 * 特效字幕
 */
public class TimeDataExtWord extends TimeDataInfo<WordInfoExt> {
    /**
     * Caption data this item edits; it is shared with every item made by copy(), so apply() on
     * either one changes the same object.
     */
    private final WordInfoExt mWordInfo;
    private final Bitmap mBindBmp;

    /**
     * Scratch rectangle reused for icon placement on every draw, so onDrawData allocates no
     * rectangle per frame.
     */
    private final RectF mRectF = new RectF();

    private final BaseVirtual.Size mOutputSize = new BaseVirtual.Size(0, 0);

    /**
     * Paint for the animation arrows, kept apart from mDataPaint, which draws the caption text.
     */
    private final Paint mPaint = new Paint();
    /**
     * Pixel inset of the arrows from the left and right edges of the item.
     */
    private static final int PADDING_START_END = 20;
    /**
     * Pixel distance of the arrows above the bottom edge of the item.
     */
    private static final int PADDING_BUTTON = 18;

    /**
     * The colour depends on the extract flag, and mTime is the caption length, e.g. start 1000 and
     * end 3500 give 2500.
     */
    public TimeDataExtWord(Context context, WordInfoExt wordInfo, int index) {
        super(context);
        mBindBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_bind);
        mWordInfo = wordInfo;
        mIsExtractWord = mWordInfo.getIsExtractWord();
        mId = wordInfo.getId();
        if (mIsExtractWord) {
            mColor = TimelineConstants.EXTRACT_WORD_COLOR;
        } else {
            mColor = TimelineConstants.WORD_COLOR;
        }
        mTime = wordInfo.getEnd() - wordInfo.getStart();
        mIndex = index;
        mType = 3002;
        mLevel = wordInfo.getLevel();
        // Must run after mWordInfo is set, because it reads level and timeline from it.
        restore();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(CoreUtils.dip2px(mContext, 8));
    }

    /**
     * Takes the timeline from the source item rather than from the data, so a drag that has not
     * been applied yet carries over into the copy.
     */
    private TimeDataExtWord(TimeDataExtWord dataSticker) {
        super(dataSticker.mContext);
        mBindBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_bind);
        mIsExtractWord = dataSticker.mIsExtractWord;
        mId = dataSticker.mId;
        mColor = dataSticker.mColor;
        mName = dataSticker.mName;
        mBitmap = dataSticker.mBitmap;
        mTime = dataSticker.mTime;
        mIndex = dataSticker.mIndex;
        mType = dataSticker.mType;
        mLevel = dataSticker.mLevel;
        setTimeLine(dataSticker.getTimelineStart(), dataSticker.getTimelineEnd());
        mWordInfo = dataSticker.mWordInfo;

        setWidthHeight(mOutputSize.width, mOutputSize.height);

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(CoreUtils.dip2px(mContext, 8));
    }

    @Override
    public boolean onCopy(int minStartUs) {
        WordInfoExt wordInfo = mWordInfo.copy();
        wordInfo.setSpeechPath(null);
        wordInfo.setCV(false);
        wordInfo.setId(TimeUtils.createId());
        wordInfo.setLevel(-1);

        int start = mListener.getCurrentPosition();
        int end = mWordInfo.getDuration() + start;
        if (minStartUs > 0 && end > minStartUs) {
            end = minStartUs;
        }
        if (end <= start) {
            return false;
        }
        wordInfo.setTimeline(start, end);
        wordInfo.refresh(true);

        mListener.addData(wordInfo, true);
        return true;
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        // The frame and its keyframe markers appear only on the selected item after the finger is
        // lifted.
        if (mSelected && mTouchStatue == TimeDataInfo.TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }

    }

    @Override
    protected void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        // When tracking is on, keyframe markers are not drawn over the frame.
        if (mWordInfo.isEnableTracking()) {
            return;
        }
        List<AnimationObject> keys = mWordInfo.getCaption().getKeyFrameAnimateList();
        if (keys != null) {
            // Skips the first and last keyframes, which are the boundary frames that
            // splitWordInfoExt adds at time 0 and at the full length. Key times are relative to
            // the caption, so they are shifted by its start, e.g. key 500 on a caption starting at
            // 2000 is marked at 2500.
            for (int i = 1; i < keys.size() - 1; i++) {
                drawKeyframeItem(canvas, TimeUtils.toTimelineTime(keys.get(i).getAtTime()) + mWordInfo.getStart(), i);
            }

        }
    }

    @Override
    public boolean split() {
        WordInfoExt wordInfo1 = mWordInfo.copy();
        wordInfo1.setId(TimeUtils.generateId());
        wordInfo1.setTimeline(mListener.getCurrentPosition(), wordInfo1.getEnd());
        mWordInfo.setTimeline(mWordInfo.getStart(), mListener.getCurrentPosition());

        // Must follow the two setTimeline calls, because the cut offset it uses is the shortened
        // duration of mWordInfo.
        splitWordInfoExt(mWordInfo, wordInfo1);

        AnimInfo animIn = mWordInfo.getAnimIn();
        if (animIn != null) {
            // For example, a 3000 in-animation on a first half that now lasts 1000 (VE core time)
            // is cut to 1000.
            animIn.setAnimDuration(Math.min(animIn.mAnimDuration, TimeUtils.toVeCoreTime(mWordInfo.getDuration())));
        }
        mWordInfo.setAnim(animIn, null, mWordInfo.getAnimGroup());

        AnimInfo animOut = wordInfo1.getAnimOut();
        if (animOut != null) {
            animOut.setAnimDuration(Math.min(animOut.mAnimDuration, TimeUtils.toVeCoreTime(wordInfo1.getDuration())));
        }
        wordInfo1.setAnim(null, animOut, wordInfo1.getAnimGroup());

        wordInfo1.refresh(true);
        mWordInfo.refresh(false);
        mListener.addData(wordInfo1, false);

        return true;
    }

    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        if (mTouchStatue == TimeDataInfo.TOUCH_STATUE_UP) {
            drawAnim(canvas);
        }
        float left = mDrawRectF.left;
        if (mWordInfo.isCV()) {
            mRectF.set(left + 10, mDrawRectF.top + 10
                    , left + 30, mDrawRectF.top + 30);
            left = mRectF.right;
            canvas.drawBitmap(mVolumeBmp, null, mRectF, null);
        }
        if (mWordInfo.isBindScene()) {
            mRectF.set(left + 10, mDrawRectF.top + 10
                    , left + 30, mDrawRectF.top + 30);
            canvas.drawBitmap(mBindBmp, null, mRectF, null);
        }
        CaptionItem captionItem = mWordInfo.getCaptionItem();
        if (null != captionItem) {
            int baseline[] = PaintUtils.getHeight(mDataPaint);
            int acsent = baseline[1];
            // The text sits at the vertical middle of the item plus the second value returned by
            // PaintUtils.getHeight for mDataPaint.
            float y = mDrawRectF.bottom - mDrawRectF.height() / 2 + acsent;
            // Falls back from the caption text to its hint, then to the please_sub_hint string, so
            // an empty caption still shows a label.
            if (TextUtils.isEmpty(captionItem.getTextContent())) {
                if (TextUtils.isEmpty(captionItem.getHintContent())) {
                    mName = mContext.getString(R.string.please_sub_hint);
                } else {
                    mName = captionItem.getHintContent();
                }
            } else {
                mName = captionItem.getTextContent();
            }
            mDataPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
            float x = mDrawRectF.left + 10 + mTextRect.width() / 2.0f;
            mDataPaint.setColor(Color.WHITE);
            canvas.drawText(mName, x, y, mDataPaint);
        }
    }

    public void setWidthHeight(int width, int height) {
        mOutputSize.set(width, height);
    }

    @Override
    public boolean isFreshKeyframe(int size) {
        if (mCurrentKeyRectF.width() == 0) {
            List<AnimationObject> keyFrames = mWordInfo.getCaption().getKeyFrameAnimateList();
            if (keyFrames != null) {
                size -= mWordInfo.getStart();
                for (int i = 1; i < keyFrames.size() - 1; i++) {
                    if (judgeKey(TimeUtils.toTimelineTime(keyFrames.get(i).getAtTime()), size)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return Math.abs(size - calculationTime((int) mCurrentKeyRectF.centerX())) > TimeDataInfo.KEYFRAME_RANGE;
    }

    @Override
    public int getOldStart() {
        return mWordInfo.getStart();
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
    public WordInfoExt getData() {
        return mWordInfo;
    }

    @Override
    public void restore() {
        setLevel(mWordInfo.getLevel());
        setTimeLine(mWordInfo.getStart(), mWordInfo.getEnd());
    }

    @Override
    public void apply(boolean isLevel) {
        if (isLevel) {
            mWordInfo.setLevel(mLevel);
        }
        mWordInfo.setTimeline(getTimelineStart(), getTimelineEnd());
        EditDataHelper.updateWord(mWordInfo);
        mWordInfo.refresh(false);
    }

    @Override
    public void setRealLevel(int level) {
        mWordInfo.setLevel(level);
    }

    @Override
    public TimeDataInfo<WordInfoExt> copy() {
        return new TimeDataExtWord(this);
    }

    /**
     * A group animation draws one arrow across the whole inner width. Otherwise each arrow's
     * length is its share of the caption length, e.g. a 240-pixel item has a 200-pixel inner
     * width, so a 500 in-animation on a 2000 caption draws 50 pixels from left+20. The out arrow
     * points inward from the right edge.
     */
    private void drawAnim(Canvas canvas) {
        AnimInfo animIn = mWordInfo.getAnimIn();
        AnimInfo animOut = mWordInfo.getAnimOut();
        AnimInfo animGroup = mWordInfo.getAnimGroup();
        float y = mDrawRectF.bottom - PADDING_BUTTON;
        float left = mDrawRectF.left + PADDING_START_END;
        if (animGroup != null) {
            drawAL(canvas, left, y
                    , mDrawRectF.right - PADDING_START_END, y);
        } else {
            mPaint.setColor(Color.WHITE);
            if (animIn != null) {
                drawAL(canvas, left, y
                        , TimeUtils.toTimelineTime(animIn.getAnimDuration()) * 1.0f / (mWordInfo.getDuration()) * (mDrawRectF.width() - 2 * PADDING_START_END) + left
                        , y);
            }
            if (animOut != null) {
                float width = TimeUtils.toTimelineTime(animOut.getAnimDuration()) * 1.0f / (mWordInfo.getDuration()) * (mDrawRectF.width() - 2 * PADDING_START_END);
                drawAL(canvas, mDrawRectF.right - PADDING_START_END, y
                        , mDrawRectF.right - PADDING_START_END - width
                        , y);
            }
        }
    }

    /**
     * Draws an arrow with its tip at (x2,y2). The head is a filled triangle whose sides are 17
     * pixels long (√(8²+15²)) and sit atan(8/15) on either side of the shaft. The shaft stops half
     * that length, 8.5 pixels, short of the tip.
     */
    private void drawAL(Canvas canvas, float x1, float y1, float x2, float y2) {
        double theta = Math.atan(8 / 15d);
        double len = Math.sqrt(8 * 8 + 15 * 15);    //箭头斜边的长
        double[] arrXY_1 = rotateVec(x2 - x1, y2 - y1, theta, true, len);
        double[] arrXY_2 = rotateVec(x2 - x1, y2 - y1, -theta, true, len);
        double x_3 = x2 - arrXY_1[0]; //(x3,y3)是第一端点
        double y_3 = y2 - arrXY_1[1];
        double x_4 = x2 - arrXY_2[0]; //(x4,y4)是第二端点
        double y_4 = y2 - arrXY_2[1];
        // For a right-to-left arrow, such as the out-animation, the shaft ends 8.5 pixels to the
        // right of the tip instead of to the left.
        if (x1 > x2) {
            canvas.drawLine(x1, y1, (float) (x2 + len / 2), y2, mPaint);   //画线
        } else {
            canvas.drawLine(x1, y1, (float) (x2 - len / 2), y2, mPaint);   //画线
        }
        Path child = new Path();
        child.moveTo(x2, y2);
        child.lineTo((float) x_3, (float) y_3);
        child.lineTo((float) x_4, (float) y_4);
        child.close(); //连接这三个点，将三角形封闭
        canvas.drawPath(child, mPaint);   //画三角形
    }

    /**
     * Rotates the vector (px,py) by ang radians with the standard 2D rotation. When isChLen is
     * set, it then scales the vector to length newLen, which gives the offset from the tip to one
     * corner of the head.
     */
    private double[] rotateVec(float px, float py, double ang, boolean isChLen, double newLen) {
        double mathstr[] = new double[2];
        //矢量旋转函数，参数（x,y,角度（弧度）,是否改变长度,新长度）
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }

    /**
     * Expects wordInfoExt1 to be already shortened, since its duration is the cut point. Interior
     * keyframes before the cut go to the first half. Those at or after it go to the second half,
     * with their times moved back by the cut; these objects are changed in place. Each non-empty
     * half gets new boundary frames at 0 and at its own length. For example, with keys at 1000,
     * 2000 and 3000 on a 4000 caption cut at 1500, the halves get 0, 1000, 1500 and 0, 500, 1500,
     * 2500. An empty half has its keyframes cleared.
     */
    private void splitWordInfoExt(WordInfoExt wordInfoExt1, WordInfoExt wordInfoExt2) {
        List<AnimationObject> animationObjects = wordInfoExt1.getCaption().getKeyFrameAnimateList();
        if (animationObjects == null || animationObjects.size() <= 0) {
            return;
        }
        List<AnimationObject> pre = new ArrayList<>();
        List<AnimationObject> next = new ArrayList<>();
        for (int i = 1; i < animationObjects.size() - 1; i++) {
            AnimationObject animateObject = animationObjects.get(i);
            if (animateObject.getAtTime() >= TimeUtils.toVeCoreTime(wordInfoExt1.getDuration())) {
                animateObject.setAtTime(animateObject.getAtTime() - TimeUtils.toVeCoreTime(wordInfoExt1.getDuration()));
                next.add(animateObject);
            } else {
                pre.add(animateObject);
            }
        }
        if (pre.size() > 0) {
            AnimationObject first = pre.get(0);
            AnimationObject preFirst = new AnimationObject(0);
            preFirst.setRectPosition(first.getRectPosition());
            preFirst.setRotate(first.getRotate());
            preFirst.setScale(first.getScale());

            AnimationObject last = pre.get(pre.size() - 1);
            AnimationObject preLast = new AnimationObject(TimeUtils.toVeCoreTime(wordInfoExt1.getDuration()));
            // The cut-point frame and the second half's first frame both take wordInfoExt1's
            // current show rectangle, so the two halves meet at the same position.
            preLast.setRectPosition(wordInfoExt1.getShowRectF());
            preLast.setRotate(last.getRotate());
            preLast.setScale(last.getScale());

            pre.add(0, preFirst);
            pre.add(preLast);
            wordInfoExt1.getCaption().setKeyAnimate(pre);
        } else {
            wordInfoExt1.getCaption().setKeyAnimate(null);
        }
        if (next.size() > 0) {
            AnimationObject first = next.get(0);
            AnimationObject nextFirst = new AnimationObject(0);
            nextFirst.setRectPosition(wordInfoExt1.getShowRectF());
            nextFirst.setRotate(first.getRotate());
            nextFirst.setScale(first.getScale());

            AnimationObject last = next.get(next.size() - 1);
            AnimationObject nextLast = new AnimationObject(TimeUtils.toVeCoreTime(wordInfoExt2.getDuration()));
            nextLast.setRectPosition(last.getRectPosition());
            nextLast.setRotate(last.getRotate());
            nextLast.setScale(last.getScale());

            next.add(0, nextFirst);
            next.add(nextLast);
            wordInfoExt2.getCaption().setKeyAnimate(next);
        } else {
            wordInfoExt2.getCaption().setKeyAnimate(null);
        }
    }

    @Override
    public String toString() {
        return "TimeDataExtWord{" +
                "mWordInfo=" + mWordInfo.getText() +
                ", mRectF=" + mRectF +
                '}';
    }
}
