/*
 * Holds one key frame of a role, its area, rotation and alpha, and interpolates between key
 * frames. The snapshot constructor copies a DongHuaRoleDrawUnit's current state. getFrame sorts
 * the key times and picks the frame at, before or after the given time, or blends the two nearest
 * frames with getMiddleState. resetStateWithKeyFrame writes the chosen area and rotation back to
 * the draw unit.
 */
package com.valnero.animation.widget.material.img;

import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class DongHuaRoleKeyFrame implements Serializable {

    /**
     * Left, top, right, bottom, in the same order as RectF's fields.
     */
    private float[] area;
    private float rotateDegree;
    private float alpha;

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float[] getArea() {
        return area;
    }

    public void setArea(float[] area) {
        this.area = area;
    }

    public float getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    /**
     * Copies the area into a new array, so later changes to the unit's area leave the snapshot
     * unchanged. Alpha is read through getAlpha, so it is stored in the same sense that setAlpha
     * takes.
     */
    public DongHuaRoleKeyFrame(DongHuaRoleDrawUnit drawUnit) {
        RectF area = drawUnit.getArea();
        this.area = new float[]{area.left, area.top, area.right, area.bottom};
        this.rotateDegree = drawUnit.getRotateDegree();
        this.alpha = drawUnit.getAlpha();
    }

    /**
     * Used for interpolated results, which getMiddleState then fills in.
     */
    public DongHuaRoleKeyFrame() {

    }

    /**
     * Returns null when there are no key frames, the only frame when there is one, and the first
     * or last frame for times outside their range.
     */
    private static DongHuaRoleKeyFrame getFrame(HashMap<Long, DongHuaRoleKeyFrame> keyFrames, long currentTimeUs) {
        if (keyFrames == null || keyFrames.isEmpty()) {
            return null;
        }
        Set<Long> beginTimeSet = keyFrames.keySet();
        ArrayList<Long> beginTimeList = new ArrayList<>();
        beginTimeList.addAll(beginTimeSet);
        Collections.sort(beginTimeList, new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                if (o1 < o2) {
                    return -1;
                } else if (o1 > o2) {
                    return 1;
                }
                return 0;
            }
        });
        if (beginTimeList.size() == 1) {
            return keyFrames.get(beginTimeList.get(0));
        }
        if (currentTimeUs < beginTimeList.get(0)) {
            return keyFrames.get(beginTimeList.get(0));
        }
        if (currentTimeUs > beginTimeList.get(beginTimeList.size() - 1)) {
            return keyFrames.get(beginTimeList.get(beginTimeList.size() - 1));
        }
        long leftKeyTime = beginTimeList.get(0);
        long rightKeyTime = beginTimeList.get(beginTimeList.size() - 1);
        // Since the time is strictly between the first and last keys here, the loop narrows the
        // two ends to the largest key below it and the smallest key above it, unless an exact
        // match returns the stored frame.
        for (int ix = 0; ix < beginTimeList.size(); ix++) {
            if (currentTimeUs == beginTimeList.get(ix)) {
                return keyFrames.get(beginTimeList.get(ix));
            } else if (beginTimeList.get(ix) < currentTimeUs && beginTimeList.get(ix) > leftKeyTime) {
                leftKeyTime = beginTimeList.get(ix);
            } else if (beginTimeList.get(ix) > currentTimeUs && beginTimeList.get(ix) < rightKeyTime) {
                rightKeyTime = beginTimeList.get(ix);
            }
        }
        // For keys at 0, 1,000,000 and 2,000,000 µs and a time of 1,500,000 µs, the frames at
        // 1,000,000 and 2,000,000 are blended at progress 0.5.
        DongHuaRoleKeyFrame middleState = getMiddleState(keyFrames.get(leftKeyTime), keyFrames.get(rightKeyTime), leftKeyTime, rightKeyTime, currentTimeUs);
        return middleState;
    }

    /**
     * Linear blend of each area edge, the rotation and the alpha: a left edge going from 100 to
     * 200 at progress 0.5 gives 150. The result is a new frame that is never stored in the map.
     */
    private static DongHuaRoleKeyFrame getMiddleState(DongHuaRoleKeyFrame frameState3, DongHuaRoleKeyFrame frameState4, long beginTime, long endTime, long currentTimeUs) {
        float progress = (currentTimeUs - beginTime) * 1.0f / (endTime - beginTime);
        DongHuaRoleKeyFrame result = new DongHuaRoleKeyFrame();
        float[] area3 = frameState3.getArea();
        float[] area4 = frameState4.getArea();
        float[] areaResult = new float[area3.length];
        for (int ix = 0; ix < areaResult.length; ix++) {
            areaResult[ix] = area3[ix] + (area4[ix] - area3[ix]) * progress;
        }
        result.setArea(areaResult);
        float rotateDegree3 = frameState3.getRotateDegree();
        float rotateDegree4 = frameState4.getRotateDegree();
        float degreeResult = rotateDegree3 + (rotateDegree4 - rotateDegree3) * progress;
        result.setRotateDegree(degreeResult);
        float alpha3 = frameState3.getAlpha();
        float alpha4 = frameState4.getAlpha();
        float alpha = alpha3 + (alpha4 - alpha3) * progress;
        result.setAlpha(alpha);
        return result;
    }

    public static void resetStateWithKeyFrame(DongHuaRoleDrawUnit drawUnit, long currentTimeUs) {
        DongHuaRoleKeyFrame frame = getFrame(drawUnit.getKeyFrames(), currentTimeUs);
        // Does nothing while the unit reports isMoving, so a user drag is not overwritten by the
        // key frames.
        if (!drawUnit.isMoving() && frame != null) {
            float[] area = frame.getArea();
            drawUnit.setArea(new RectF(area[0], area[1], area[2], area[3]));
            drawUnit.setRotateDegree(frame.getRotateDegree());
        }
    }

}
