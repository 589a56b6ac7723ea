/*
 * A role on the timeline, built from a list of DongHuaRoleAction clips that are played one after
 * another inside a shared area. The role's span runs from the first action's begin to the last
 * action's end. draw either follows the current time or, inside a fix-frame range, freezes the
 * clips at that range's start, and in both cases routes each bitmap through drawAnimate for
 * appear, disappear or circle effects. Key frames snapshot area, rotation and alpha at chosen
 * times; DongHuaRoleKeyFrame interpolates them when resetStateWithKeyFrame is called.
 */
package com.valnero.animation.widget.material.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.Keep;

import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.widget.material.DrawUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 随着时间轴变化，在t时间点，追踪具备多个属性状态ds，绘制自己
 */
@Keep
public class DongHuaRoleDrawUnit extends DrawUnit {

    /**
     * Kept in time order: the public addAction starts each new action at the current end, and the
     * begin and end getters read the first and last entries.
     */
    private ArrayList<DongHuaRoleAction> actions;
    private String name;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private boolean mirrorX = false;
    private boolean mirrorY = false;
    private ImgAnimateConfig mImgAnimateConfig;
    /**
     * Last time passed to draw inside the role's span; addKeyFrame and the key frame selection
     * measure against it.
     */
    private long currentTimeUs;

    /**
     * Stored inverted: the default 0 makes getAlpha return 1 (opaque), and setAlpha(0.25) stores
     * 0.75 so that getAlpha gives 0.25 back.
     */
    private float alpha = 0f;

    private HashMap<Long, DongHuaRoleKeyFrame> keyFrames;
    private float[] cropPercent;
    /**
     * Maps the begin time of each frozen range to its end time, both in microseconds.
     */
    private HashMap<Long, Long> fixFrames;

    public HashMap<Long, Long> getAllFixFrames() {
        return fixFrames;
    }

    /**
     * A second range with the same begin time replaces the first.
     */
    public void addFixFrame(long beginTimeUs, long endTimeUs) {
        if (fixFrames == null) {
            fixFrames = new HashMap<>();
        }
        fixFrames.put(beginTimeUs, endTimeUs);
    }

    public void removeFixFrame(long timeUs) {
        if (fixFrames == null) {
            fixFrames = new HashMap<>();
        }
        fixFrames.remove(timeUs);
    }

    /**
     * Returns the first stored range that contains timeUs, bounds inclusive, or null. HashMap
     * order decides which range wins when ranges overlap.
     */
    public long[] getFixFrame(long timeUs) {
        if (fixFrames != null && !fixFrames.isEmpty()) {
            Set<Long> keys = fixFrames.keySet();
            for (Long beginTimeUs : keys) {
                long endTimeUs = fixFrames.get(beginTimeUs);
                if (timeUs >= beginTimeUs && timeUs <= endTimeUs) {
                    return new long[]{beginTimeUs, endTimeUs};
                }
            }
        }
        return null;
    }

    public float getAlpha() {
        return 1 - alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = 1 - alpha;
    }

    @Override
    public RectF getArea() {
        return new RectF(left, top, right, bottom);
    }

    public String getName() {
        return name;
    }

    /**
     * When no action exists, a fresh empty list is returned, and adding to it does not add to the
     * role.
     */
    public ArrayList<DongHuaRoleAction> getActions() {
        if (actions == null) {
            return new ArrayList<>();
        }
        return actions;
    }

    @Override
    public void setArea(RectF area) {
        super.setArea(area);
        // A null area collapses the stored bounds to an empty rect at the origin.
        if (area == null) {
            left = 0;
            top = 0;
            right = 0;
            bottom = 0;
        } else {
            left = area.left;
            top = area.top;
            right = area.right;
            bottom = area.bottom;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    private static boolean isApngFile(String filePath) {
        return true;
    }

    /**
     * The copy is named by a hash of the source path plus the file name, under the external files
     * dir "apng/". An existing file with that name is not overwritten. On IOException the source
     * path is returned instead.
     */
    public static String copyApngFile2WorkingDir(Context context, String filePath) {
        return ImgDrawUnit.copyApngFile2WorkingDir(context, filePath);
    }

    @Override
    public long getBeginTimeUs() {
        // The span comes from the actions, so the time setters below do nothing while actions
        // define it.
        if (actions != null && actions.size() > 0) {
            return actions.get(0).getBeginTimeUs();
        }
        return super.getBeginTimeUs();
    }

    @Override
    public long getEndTimeUs() {
        if (actions != null && actions.size() > 0) {
            return actions.get(actions.size() - 1).getEndTimeUs();
        }
        return super.getEndTimeUs();
    }

    /**
     * Left empty: the role's timing is derived from its actions, not stored directly.
     */
    @Override
    public void setBeginTime(long beginTime) {

    }

    @Override
    public void setBeginTimeUs(long beginTimeUs) {

    }

    @Override
    public void setDuration(long duration) {

    }

    @Override
    public void setEndTimeUs(long endTimeUs) {

    }

    private void addAction(DongHuaRoleAction action) {
        if (actions == null) {
            actions = new ArrayList<>();
        }
        actions.add(action);
    }

    /**
     * Appends a one second action right after the current end: if the last action ends at
     * 3,000,000 µs, the new one runs from 3,000,000 to 4,000,000 µs. Its file is parsed before it
     * is added.
     */
    public void addAction(Context context, String actionName, String actionPath) {
        long beginTimeUs = getEndTimeUs();
        DongHuaRoleAction action2 = new DongHuaRoleAction(actionName, beginTimeUs, beginTimeUs + 1000000L, actionPath);
        action2.processApng(context);
        addAction(action2);
    }

    public static DongHuaRoleDrawUnit createRole(Context context, String roleName, float x, float y, String actionName, String actionPath, long beginTimeUs, long endTimeUs) {
        // The role works on a copy of the clip in the working dir, not on the caller's file.
        String path = copyApngFile2WorkingDir(context, actionPath);
        DongHuaRoleDrawUnit role = new DongHuaRoleDrawUnit(roleName, 0, 0, 0, 0, 0);
        DongHuaRoleAction action1 = new DongHuaRoleAction(actionName, beginTimeUs, endTimeUs, path);
        role.addAction(action1);
        // Only the first action sets the size: the first parsed frame is measured so that the role
        // gets a fixed width of 300 with the clip's aspect ratio, centred on x, y. A 600 by 400
        // image at x = 500, y = 300 gives height 200 and the area 350, 200, 650, 400.
        if (role.actions.size() == 1) {
            String apngPath1 = action1.processApng(context);
            MediaInfo materialMediaInfo = new MediaInfo(apngPath1);
            materialMediaInfo.prepare();
            float width = 300;
            float height = width * materialMediaInfo.getHeight() / materialMediaInfo.getWidth();
            float l = x - width / 2;
            float t = y - height / 2;
            float r = l + width;
            float b = t + height;
            RectF targetRect = new RectF(l, t, r, b);
            role.setArea(targetRect);
        }

        return role;
    }

    public DongHuaRoleDrawUnit(String roleName, float left, float top, float right, float bottom, int i) {
        super(i);
        RectF targetRect = calculateArea(left, top, right, bottom);
        this.left = targetRect.left;
        this.top = targetRect.top;
        this.right = targetRect.right;
        this.bottom = targetRect.bottom;
        this.name = roleName;
    }

    /**
     * Also pushes the flag to each existing action, because drawing reads the action's own mirror
     * flag.
     */
    public void setMirrorX(boolean mirrorX) {
        this.mirrorX = mirrorX;
        if(actions == null){
        	return;
        }
        for (int ix = 0; ix < actions.size(); ix++) {
            actions.get(ix).setMirrorX(mirrorX);
        }
    }

    public boolean isMirrorX() {
        return mirrorX;
    }

    public void setMirrorY(boolean mirrorY) {
        this.mirrorY = mirrorY;
    }

    public boolean isMirrorY() {
        return mirrorY;
    }

    /**
     * Creates the config on first use; until then the private effect getters return null, and
     * drawAnimate draws the bitmap plainly.
     */
    public ImgAnimateConfig getImgAnimateConfig() {
        if (mImgAnimateConfig == null) {
            mImgAnimateConfig = new ImgAnimateConfig();
        }
        return mImgAnimateConfig;
    }

    private ImgCircleAnimate getImgCircleAnimate() {
        if (mImgAnimateConfig == null) {
            return null;
        }
        return mImgAnimateConfig.getImgCircleAnimate(getDuration() * 1000L);
    }

    private ImgDisappearAnimate getDisappearAnimate() {
        if (mImgAnimateConfig == null) {
            return null;
        }
        return mImgAnimateConfig.getDisappearAnimate(getDuration() * 1000L);
    }

    private ImgAppearAnimate getAppearAnimate() {
        if (mImgAnimateConfig == null) {
            return null;
        }
        return mImgAnimateConfig.getAppearAnimate();
    }

    /**
     * Every action is given the same time and area; each action decides for itself whether that
     * time falls inside its own span.
     */
    public void draw(Context context, Canvas canvas, long currentTimeUs) {
        if (actions == null || actions.isEmpty()) {
            return;
        }
        long beginTimeUs = getBeginTimeUs();
        long endTimeUs = getEndTimeUs();

        if (currentTimeUs < beginTimeUs || currentTimeUs > endTimeUs) {
            // 不在时间范围内，直接忽略不处理
            setInTimeRange(false);
        } else {
            setInTimeRange(true);
            this.currentTimeUs = currentTimeUs;
            RectF targetRect = new RectF(left, top, right, bottom);
            long[] fixFrame = getFixFrame(currentTimeUs);
            // With no fix frame, the clip and the effects both follow currentTimeUs.
            if (fixFrame == null) {
                for (int ix = 0; ix < actions.size(); ix++) {
                    actions.get(ix).draw(context, canvas, currentTimeUs, getCropPercent(), rotateDegree, targetRect, getAlpha(), new DongHuaRoleAction.AnimateDrawCallback() {
                        @Override
                        public void draw(Canvas canvas, Bitmap bitmap, Rect src, RectF dst, Paint paint, long timeUs) {
                            drawAnimate(canvas, bitmap, src, dst, paint, timeUs);
                        }
                    });
                }
            } else {
                // Inside a fix frame, the clips are drawn at the range's begin time, so the image
                // stays still. The callback passes the real current time, so the appear and
                // disappear effects keep moving.
                for (int ix = 0; ix < actions.size(); ix++) {
                    actions.get(ix).draw(context, canvas, fixFrame[0], getCropPercent(), rotateDegree, targetRect, getAlpha(), new DongHuaRoleAction.AnimateDrawCallback() {
                        @Override
                        public void draw(Canvas canvas, Bitmap bitmap, Rect src, RectF dst, Paint paint, long timeUs) {
                            drawAnimate(canvas, bitmap, src, dst, paint, DongHuaRoleDrawUnit.this.currentTimeUs);
                        }
                    });
                }
            }
        }
    }

    /**
     * Tries the appear, disappear and circle effects in that order; the first one that returns
     * true has drawn the bitmap, and if none does, the bitmap is drawn unchanged.
     */
    private void drawAnimate(Canvas canvas, Bitmap bitmap, Rect src, RectF dst, Paint paint, long timeUs) {
        // 当前时间和开始时间的差值，是动画的进度，动画应该从0的进度开始
        long progressTimeUs = timeUs - getBeginTimeUs(); 
        ImgAppearAnimate appearAnimate = getAppearAnimate(); 
        if (appearAnimate != null && appearAnimate.draw(canvas, bitmap, src, dst, paint, progressTimeUs)) {
            return;
        }
        ImgDisappearAnimate disappearAnimate = getDisappearAnimate(); 
        if (disappearAnimate != null && disappearAnimate.draw(canvas, bitmap, src, dst, paint, progressTimeUs)) {
            return;
        }
        ImgCircleAnimate circleAnimate = getImgCircleAnimate();
        if (circleAnimate != null && circleAnimate.draw(canvas, bitmap, src, dst, paint, progressTimeUs)) {
            return;
        }
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    /**
     * A negative timeUs means the last drawn time. Any existing key within 0.3 s is replaced: with
     * keys at 1,000,000 and 1,250,000 µs, adding at 1,100,000 removes both and stores one snapshot
     * of the current area, rotation and alpha.
     */
    @Override
    public void addKeyFrame(long timeUs) {
        if (keyFrames == null) {
            keyFrames = new HashMap<>();
        }
        if(timeUs < 0){
        	timeUs = currentTimeUs;
        }
        // 修正关键时间点
        Set<Long> keys = keyFrames.keySet();
        // The keys to remove are collected first, because removing them while iterating the key
        // set would break the iteration.
        ArrayList<Long> needRemoveKeys = new ArrayList<>();
        for (Long key : keys) {
            if (Math.abs(key - timeUs) < 300 * 1000) {  // 间隔小于0.3秒的时间点，认为是同一个时间点
                needRemoveKeys.add(key);
            }
        }
        if(!needRemoveKeys.isEmpty()){
        	for(Long key : needRemoveKeys){
        		keyFrames.remove(key);
        	}
        }

        keyFrames.put(timeUs, new DongHuaRoleKeyFrame(this));
    }

    @Override
    public boolean isNeedAddKeyFrame() {
        return keyFrames != null && keyFrames.size() > 0;
    }

    @Override
    public void resetStateWithKeyFrame(long currentTimeUs) {
        DongHuaRoleKeyFrame.resetStateWithKeyFrame(this, currentTimeUs);
    }

    public HashMap<Long, DongHuaRoleKeyFrame> getKeyFrames() {
        return keyFrames;
    }

    /**
     * Returns the stored key time nearest to currentTimeUs within 300,000 µs, or -1 if there is
     * none; the variable holds a key time, not a difference.
     */
    private long getSelectedKeyFrameTime() {
        if (keyFrames == null || keyFrames.isEmpty()) {
            return -1;
        }
        Set<Long> keys = keyFrames.keySet();
        long closestTimeDelta = -1;
        for (Long key : keys) {
            if (Math.abs(currentTimeUs - key) < 300 * 1000) {
                if (closestTimeDelta == -1) {
                    closestTimeDelta = key;
                } else {
                    if (Math.abs(currentTimeUs - key) < Math.abs(currentTimeUs - closestTimeDelta)) {
                        closestTimeDelta = key;
                    }
                }
            }
        }
        return closestTimeDelta;
    }

    /**
     * Returns every key mapped to false, except the one that getSelectedKeyFrameTime would pick,
     * which is marked true, so the caller can highlight the selected key.
     */
    @Override
    public HashMap<Long, Boolean> getKeyFramesTime() {
        HashMap<Long, Boolean> result = new HashMap<>();
        if (keyFrames == null || keyFrames.isEmpty()) {
            return result;
        }
        long closestTimeDelta = -1;
        Set<Long> keys = keyFrames.keySet();
        ArrayList<Long> allBeginKeys = new ArrayList<>();
        allBeginKeys.addAll(keys);
        for (int ix = 0; ix < allBeginKeys.size(); ix++) {
            result.put(allBeginKeys.get(ix), false);
            if (Math.abs(currentTimeUs - allBeginKeys.get(ix)) < 300 * 1000) {
                if (closestTimeDelta == -1) {
                    closestTimeDelta = allBeginKeys.get(ix);
                } else {
                    if (Math.abs(currentTimeUs - allBeginKeys.get(ix)) < Math.abs(currentTimeUs - closestTimeDelta)) {
                        closestTimeDelta = allBeginKeys.get(ix);
                    }
                }
            }
        }
        if (closestTimeDelta != -1) {
            result.put(closestTimeDelta, true);
        }
        return result;
    }

    /**
     * Removes only the key that is selected near the last drawn time; returns false if no key is
     * within 0.3 s.
     */
    @Override
    public boolean removeSelectedKeyFrame() {
        long keyFrameTime = getSelectedKeyFrameTime();
        if (keyFrameTime != -1) {
            keyFrames.remove(keyFrameTime);
            return true;
        }
        return false;
    }

    /**
     * Resizes the area so that the newly cropped part keeps its on-screen scale. The old crop must
     * be read before cropPercent is overwritten at the end of the method.
     */
    public void setCropPercent(RectF cropPercent) {
        if (cropPercent == null) {
            return;
        }
        RectF cp = getCropPercent();
        RectF dstRect = getArea();
        // The full image size in view units: the area size divided by the old crop fraction.
        float srcScaleX = dstRect.width() / cp.width();
        float srcScaleY = dstRect.height() / cp.height();

        // Lays the full image out centred on the current area. For area 100, 100, 400, 300 with
        // the full crop, this gives 300 by 200 starting at 100, 100; a new crop of 0.25, 0, 0.75,
        // 1 then yields the area 175, 100, 325, 300.
        float scaledSrcLeft = dstRect.centerX() - srcScaleX / 2;
        float scaledSrcTop = dstRect.centerY() - srcScaleY / 2;

        float l = scaledSrcLeft + cropPercent.left * srcScaleX;
        float t = scaledSrcTop + cropPercent.top * srcScaleY;
        float r = scaledSrcLeft + cropPercent.right * srcScaleX;
        float b = scaledSrcTop + cropPercent.bottom * srcScaleY;
        RectF rect = new RectF(l, t, r, b);
        setArea(rect);
        this.cropPercent = new float[]{cropPercent.left, cropPercent.top, cropPercent.right, cropPercent.bottom};
    }

    /**
     * Returns a fresh rect each time; the full image 0, 0, 1, 1 is used until a crop is set.
     */
    private RectF getCropPercent() {
        if (cropPercent == null) {
            return new RectF(0, 0, 1, 1);
        }
        return new RectF(cropPercent[0], cropPercent[1], cropPercent[2], cropPercent[3]);
    }

}
