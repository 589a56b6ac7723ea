/*
 * Wraps a StickerInfo as a timeline item. Like the other items it syncs range and level, but it
 * also keeps each caption object's keyframe list consistent when the item is trimmed, split or
 * copied. Keyframe times are AnimationObject entries in seconds, relative to the sticker start. It
 * also re-creates caption objects in the VirtualVideo through StickerExporter, using mWidth and
 * mHeight as the export size; these stay zero until setVirtualVideo is called. Drawing shows the
 * bitmap, then in/out/group animation arrows once touch is released, and keyframe markers on the
 * selected item.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.StickerInfo;
import com.vecore.VirtualVideo;
import com.vecore.models.AnimationObject;
import com.vecore.models.caption.CaptionLiteObject;

import app.edit.ui.StickerExporter;

import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditDataHelper;

import app.media.CanvasSizeUtils;
import app.media.TimeUtils;
import app.media.TimelineConstants;

/**
 * Timeline data for a sticker
 */
public class TimeDataSticker extends TimeDataInfo<StickerInfo> {

    private final StickerInfo mStickerInfo;
    private final Paint mPaint = new Paint();
    /**
     * Horizontal inset in pixels of the animation arrows from the item's left and right edges;
     * PADDING_BUTTON is the height of the arrow row above the rect's bottom.
     */
    private static final int PADDING_START_END = 20;
    private static final int PADDING_BUTTON = 18;
    private int mWidth;
    private int mHeight;

    public TimeDataSticker(Context context, StickerInfo stickerInfo, int index) {
        super(context);
        mStickerInfo = stickerInfo;
        mId = stickerInfo.getId();
        mColor = TimelineConstants.STICKER_COLOR;
        mTime = stickerInfo.getEnd() - stickerInfo.getStart();
        mIndex = index;
        mType = 31;
        mLevel = stickerInfo.getLevel();
        restore();

        // White 4 px paint that drawAL uses for arrow shafts and heads.
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
    }

    private TimeDataSticker(TimeDataSticker data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        mBitmap = data.mBitmap;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        // Carries over the export size; the StickerInfo itself is shared, not copied.
        setVirtualVideo(data.mWidth, data.mHeight);
        mStickerInfo = data.mStickerInfo;

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
    }

    @Override
    public void setRealLevel(int level) {
        mStickerInfo.setLevel(level);
    }

    @Override
    public void apply(boolean realTime) {

        // updateKeyFrame must run before setTimelineRange, because it measures the edge shifts
        // against the range still stored in mStickerInfo.
        float a = TimeUtils.msToSeconds(getTimelineStart());
        float b = TimeUtils.msToSeconds(getTimelineEnd());
        updateKeyFrame(mStickerInfo, a, b);
        if (realTime) {
            mStickerInfo.setLevel(mLevel);
            mStickerInfo.setTimelineRange(getTimelineStart(), getTimelineEnd());
        } else
            mStickerInfo.setTimelineRange(getTimelineStart(), getTimelineEnd());
        EditDataHelper.refreshSticker(mStickerInfo);

        ArrayList<CaptionLiteObject> captionLiteObjects = mStickerInfo.getList();
        // If there are no caption objects yet, the exporter builds them. Otherwise each existing
        // one only gets the new range, converted to seconds, and is updated in the video.
        if (captionLiteObjects == null) {
            StickerExporter exporter = new StickerExporter(mContext, mStickerInfo, mWidth, mHeight);
            exporter.exportTo(mListener.getVirtualVideo());
        } else {
            for (CaptionLiteObject object : captionLiteObjects) {
                object.setTimelineRange(TimeUtils.msToSeconds(mStickerInfo.getStart()), TimeUtils.msToSeconds(mStickerInfo.getEnd()));
                mListener.getVirtualVideo().updateSubtitleObject(object);
            }
        }
    }


    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    @Override
    public void onDrawData(Canvas canvas) {

        // Arrows are drawn only while no touch is in progress; the bitmap is always drawn.
        if (mTouchStatue == TOUCH_STATUE_UP) {
            drawAnim(canvas);
        }
        drawBitmap(canvas);
    }

    private void drawAnim(Canvas canvas) {
        AnimInfo inAnimInfo = mStickerInfo.getInAnimInfo();
        AnimInfo outAnimInfo = mStickerInfo.getOutAnimInfo();
        AnimInfo groupAnimInfo = mStickerInfo.getGroupAnimInfo();
        float y = mDrawRectF.bottom - PADDING_BUTTON;
        float startX = mDrawRectF.left + PADDING_START_END;
        // A group animation spans the whole inner width and replaces the in/out arrows.
        if (groupAnimInfo != null) {
            drawAL(canvas, startX, y, mDrawRectF.right - PADDING_START_END, y);
        } else {
            if (inAnimInfo != null) {
                // Arrow length is the in-animation's share of the sticker duration times the inner
                // width. For example, an animation lasting a quarter of the sticker, on a 240 px
                // rect with a 200 px inner width, runs from left+20 to left+70.
                float endX = TimeUtils.secondsToMs(inAnimInfo.getAnimDuration()) * 1.0f / mStickerInfo.getDuration() * (mDrawRectF.width() - PADDING_START_END * 2) + startX;
                drawAL(canvas, startX, y, endX, y);
            }
            if (outAnimInfo != null) {
                // Same length rule, but the arrow starts at the right inset and points left.
                float startX1 = TimeUtils.secondsToMs(outAnimInfo.getAnimDuration()) * 1.0f / mStickerInfo.getDuration() * (mDrawRectF.width() - PADDING_START_END * 2);
                float startX2 = mDrawRectF.right;
                drawAL(canvas, startX2 - PADDING_START_END, y, startX2 - PADDING_START_END - startX1, y);
            }
        }
    }

    @Override
    public boolean isFreshKeyframe(int curentTime) {
        // With no keyframe highlighted (zero-width rect), returns true when the playhead, taken
        // relative to the sticker start, hits any inner keyframe according to judgeKey. Otherwise
        // it returns true once the playhead is more than KEYFRAME_RANGE away from the highlighted
        // keyframe's time.
        if (mCurrentKeyRectF.width() == 0) {
            int curentDataTime;
            for (CaptionLiteObject object : mStickerInfo.getList()) {
                List<AnimationObject> animationList = object.getAnimationList();
                if (animationList != null) {
                    curentDataTime = curentTime - mStickerInfo.getStart();
                    // The first and last entries are skipped as boundary frames, so only inner
                    // keyframes count.
                    for (int i = 1; i < animationList.size() - 1; i++) {
                        AnimationObject o = animationList.get(i);
                        if (judgeKey(TimeUtils.secondsToMs(o.getAtTime()), curentDataTime)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        float x = mCurrentKeyRectF.centerX();
        int isTime = calculationTime((int) x);
        return !(Math.abs(curentTime - isTime) <= KEYFRAME_RANGE);
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);

        // Markers are drawn only when tracking is off and the sticker type is not 1. Keyframe
        // times are relative, so the sticker start is added to get a timeline position.
        if (!mStickerInfo.isEnableTracking() && mStickerInfo.getStickerType() != 1) {
            for (CaptionLiteObject object : mStickerInfo.getList()) {
                List<AnimationObject> animationList = object.getAnimationList();
                if (animationList != null) {
                    for (int i = 1; i < animationList.size() - 1; i++) {
                        AnimationObject o = animationList.get(i);
                        drawKeyframeItem(canvas, TimeUtils.secondsToMs(o.getAtTime()) + mStickerInfo.getStart(), i);
                    }
                }
            }
        }
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }
    }

    /**
     * Sets the size of the virtual video
     */
    public void setVirtualVideo(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Split
     */
    @Override
    public boolean split() {

        // The copy covers the playhead to the old end, and the source is cut to its start up to
        // the playhead. For example, 1000–5000 split at 3000 gives 1000–3000 and 3000–5000.
        StickerInfo stickerInfo = mStickerInfo.copy();
        stickerInfo.setId(TimeUtils.generateId());

        stickerInfo.setTimelineRange(mListener.getCurrentPosition(), stickerInfo.getEnd());
        stickerInfo.setRectOriginal(mStickerInfo.getRectOriginal());

        mStickerInfo.setTimelineRange(mStickerInfo.getStart(), mListener.getCurrentPosition());
        // keyframe split processing
        splitSticker(mStickerInfo, stickerInfo);
        // The old caption objects of both halves are removed from the video, then both halves are
        // exported together at their new ranges.
        VirtualVideo virtualVideo = mListener.getVirtualVideo();
        stickerInfo.removeListLiteObject(virtualVideo);
        mStickerInfo.removeListLiteObject(virtualVideo);

        ArrayList<StickerInfo> stickerInfoArrayList = new ArrayList<>();
        stickerInfoArrayList.add(stickerInfo);
        stickerInfoArrayList.add(mStickerInfo);
        StickerExporter exporter = new StickerExporter(mContext, stickerInfoArrayList, mWidth, mHeight);
        exporter.exportTo(virtualVideo);
        mListener.addData(stickerInfo, false);
        return true;

    }

    @Override
    public int getOldStart() {
        return mStickerInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mStickerInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mStickerInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mStickerInfo.getLevel());
        setTimeLine(mStickerInfo.getStart(), mStickerInfo.getEnd());
    }

    @Override
    public TimeDataInfo<StickerInfo> copy() {
        return new TimeDataSticker(this);
    }

    /**
     * Copy
     */
    @Override
    public boolean onCopy(int maxEnd) {
        StickerInfo stickerInfo = mStickerInfo.copy();
        stickerInfo.setId(TimeUtils.generateId());
        stickerInfo.setLevel(-1);//先置于最顶层显示
        stickerInfo.setRectOriginal(mStickerInfo.getRectOriginal());
        long start = mListener.getCurrentPosition();
        // Unlike the MOInfo version, the empty-range check runs before anything is exported. For
        // example, playhead 2000, duration 3000 and maxEnd 4000 give 2000–4000.
        long end = (start + mStickerInfo.getDuration());
        if (maxEnd > 0 && end > maxEnd) {
            end = maxEnd;
        }
        if (end <= start)
            return false;
        stickerInfo.setTimelineRange(start, end);
        // Lite objects carried by the copy are removed from the video before the exporter adds the
        // copy at its new range.
        stickerInfo.removeListLiteObject(mListener.getVirtualVideo());
        StickerExporter stickerExporter = new StickerExporter(mContext, stickerInfo, mWidth, mHeight);
        stickerExporter.exportTo(mListener.getVirtualVideo());

        mListener.addData(stickerInfo, true);
        return true;
    }

    @Override
    public StickerInfo getData() {
        return mStickerInfo;
    }


    /**
     * Splits each left caption object's keyframes at the left duration, pairing left and right
     * objects by index and replacing the right object's own list. The right list opens with a
     * frame at time 0, placed at the left's original rect normalized by canvas width and height
     * and rotated by the negated angle. Keyframes at or after the left duration move right,
     * shifted back by that duration; the rest stay left, and the left list closes with a copy of
     * the opening frame at its duration. For example, duration 2 s with keyframes 0, 1.5, 3, 4
     * gives left 0, 1.5, 2 and right 0, 1, 2.
     */
    private void splitSticker(StickerInfo linfo, StickerInfo rinfo) {
        ArrayList<CaptionLiteObject> lList = linfo.getList();
        ArrayList<CaptionLiteObject> rList = rinfo.getList();
        // There is nothing to redistribute unless both sides have caption objects.
        if (lList == null || rList == null) {
            return;
        }
        if (lList.size() <= 0 || rList.size() <= 0) {
            return;
        }
        for (int j = 0; j < lList.size() && j < rList.size(); j++) {
            CaptionLiteObject lliteObject = lList.get(j);
            CaptionLiteObject rliteObject = rList.get(j);
            List<AnimationObject> animationListObject = lliteObject.getAnimationList();
            if (animationListObject != null && animationListObject.size() > 0) {
                List<AnimationObject> llist = new ArrayList<>();
                List<AnimationObject> rlist = new ArrayList<>();
                float widith = CanvasSizeUtils.WIDTH;
                int hight = (int) CanvasSizeUtils.HEIGHT;
                RectF oriRect = linfo.getRectOriginal();
                RectF rectF = new RectF(oriRect.left / widith, oriRect.top / hight, oriRect.right / widith, oriRect.bottom / hight);
                AnimationObject leftFirstObject = new AnimationObject();
                leftFirstObject.setAtTime(0);
                int rotate = -linfo.getRotateAngle();
                leftFirstObject.setRotate(rotate);

                leftFirstObject.setRectPosition(rectF);
                rlist.add(leftFirstObject);
                for (int i = 0; i < animationListObject.size(); i++) {
                    AnimationObject animationObject = animationListObject.get(i);
                    // AnimationObject instances are moved and retimed in place, not copied.
                    if (animationObject.getAtTime() >= TimeUtils.msToSeconds(linfo.getDuration())) {
                        animationObject.setAtTime(animationObject.getAtTime() - TimeUtils.msToSeconds(linfo.getDuration()));
                        rlist.add(animationObject);
                    } else {
                        llist.add(animationObject);
                    }
                }
                AnimationObject lastSecondObject = leftFirstObject.copy();
                lastSecondObject.setAtTime(TimeUtils.msToSeconds(linfo.getDuration()));
                llist.add(lastSecondObject);
                // A list holding only its added boundary frame is set to null instead.
                if (llist.size() > 1) {
                    lliteObject.setAnimationList_2(llist);
                } else {
                    lliteObject.setAnimationList_2(null);
                }
                if (rlist.size() > 1) {
                    rliteObject.setAnimationList_2(rlist);
                } else {
                    rliteObject.setAnimationList_2(null);
                }

            }

        }
    }


    /**
     * start and end are the new range in seconds. frontRange and backRange are how far each edge
     * moved from the stored range. A null getList() leaves nothing to update.
     */
    private void updateKeyFrame(StickerInfo stickerInfo, float start, float end) {

        if (stickerInfo == null || stickerInfo.getList() == null) {
            return;
        }
        ArrayList<CaptionLiteObject> captionLiteObjects = stickerInfo.getList();
        for (CaptionLiteObject captionLiteObject : captionLiteObjects) {
            List<AnimationObject> animationObjectList = captionLiteObject.getAnimationList();
            // stops at the first caption object without keyframes
            if (animationObjectList == null || animationObjectList.size() <= 0) {
                break;
            }
            List<AnimationObject> llist = new ArrayList<>();

            float frontRange = (start - TimeUtils.msToSeconds(stickerInfo.getStart()));
            float backRange = (end - TimeUtils.msToSeconds(stickerInfo.getEnd()));
            // Nothing is retimed when only the end was extended, or when both edges moved by
            // nearly the same amount, which includes no change at all. Keyframe times are relative
            // to the start, so a plain move leaves them valid. The break also stops processing of
            // later caption objects.
            if ((frontRange == 0 && backRange > 0) || Math.abs(frontRange - backRange) < 0.05) {
                break;
            }
            float duration = end - start;
            // Inner keyframes shift by frontRange. The first one whose new time reaches the new
            // duration ends the scan, and those at or below 0 are left out. For example, old 2–6 s
            // and new 3–6 s give frontRange 1 and duration 3, so keyframes at 0.5, 2 and 3.5
            // become -0.5 (dropped), 1 and 2.5.
            for (int i = 1; i < animationObjectList.size() - 1; i++) {
                AnimationObject animationObject = animationObjectList.get(i);
                float atTime = animationObject.getAtTime();
                float leftTime = atTime - frontRange;
                animationObject.setAtTime(leftTime);
                //Drop
                if (leftTime >= duration) {
                    break;
                }
                if (leftTime > 0) {
                    llist.add(animationObject);
                }
            }
            // Surviving keyframes are wrapped in a frame at 0, copying the first one's position
            // and rotation, and a closing frame at duration + backRange, copying the last one's.
            // The example above ends as 0, 1, 2.5, 3. If no keyframe survives, the list is set to
            // null.
            if (llist.size() > 0) {
                AnimationObject firstAnimationObject = llist.get(0);
                AnimationObject leftFirstObject = new AnimationObject(0f);
                leftFirstObject.setRectPosition(firstAnimationObject.getRectPosition());
                leftFirstObject.setRotate(firstAnimationObject.getRotate());
                AnimationObject lastAnimationObject = llist.get(llist.size() - 1);
                AnimationObject lastSecondObject = new AnimationObject(duration + backRange);
                lastSecondObject.setRectPosition(lastAnimationObject.getRectPosition());
                lastSecondObject.setRotate(lastAnimationObject.getRotate());
                llist.add(0, leftFirstObject);
                llist.add(lastSecondObject);
                captionLiteObject.setAnimationList_2(llist);
            } else {
                captionLiteObject.setAnimationList_2(null);
            }
        }
    }

    /**
     * Rotates (px, py) by ang radians and, when isChLen is set, rescales it to newLen; with
     * isChLen false the returned array stays zero.
     */
    private double[] rotateVec(float px, float py, double ang, boolean isChLen, double newLen) {
        double[] mathstr = new double[2];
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

    private void drawAL(Canvas canvas, float sx, float sy, float ex, float ey) {
        double H = 15;
        double L = 8;
        // arrow head half angle and side length
        double awrad = Math.atan(L / H);
        double arraow_len = Math.sqrt(L * L + H * H);
        // With H 15 and L 8, each head side is 17 px long. The shaft direction is turned both ways
        // by the half-angle and scaled to 17 to locate the two base corners behind the tip.
        double[] arrXY_1 = rotateVec(ex - sx, ey - sy, awrad, true, arraow_len);
        double[] arrXY_2 = rotateVec(ex - sx, ey - sy, -awrad, true, arraow_len);
        double x_3 = ex - arrXY_1[0]; // (x3,y3)
        double y_3 = ey - arrXY_1[1];
        double x_4 = ex - arrXY_2[0]; // (x4,y4)
        double y_4 = ey - arrXY_2[1];

        // The shaft stops half a head length (8.5 px) short of the tip on whichever side it
        // approaches from, so it ends inside the triangle.
        if (sx > ex) {
            canvas.drawLine(sx, sy, (float) (ex + arraow_len / 2), ey, mPaint);
        } else {
            canvas.drawLine(sx, sy, (float) (ex - arraow_len / 2), ey, mPaint);
        }

        // The head is drawn with the paint's default fill style, giving a solid triangle.
        Path triangle = new Path();
        triangle.moveTo(ex, ey);
        triangle.lineTo((float) x_3, (float) y_3);
        triangle.lineTo((float) x_4, (float) y_4);
        triangle.close();
        canvas.drawPath(triangle, mPaint);
    }
}
