/*
 * Looks up the state of an image unit at a given time from its keyframes, which map a time to a
 * snapshot of area, rotation and alpha. getFrame sorts the keyframe times and clamps to the first
 * or last snapshot outside their range. It returns an exact match as it is, and otherwise blends
 * the two surrounding snapshots through getMiddleState. resetStateWithKeyFrame pushes the result
 * back onto the unit, and the ImgDrawUnit constructor takes snapshots in the same left, top,
 * right, bottom order that it reads back.
 */
package com.valnero.animation.widget.material.img;

import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ImgDrawUnitKeyFrame implements Serializable {

    // 区域
    private float[] area;
    // 旋转角度
    private float rotateDegree;
    // 透明度
    private float alpha;

    /**
     * Returns null for a null or empty map, so callers must handle a unit with no keyframes.
     */
    private static ImgDrawUnitKeyFrame getFrame(HashMap<Long, ImgDrawUnitKeyFrame> keyframes, long time) {
        if (keyframes == null || keyframes.isEmpty()) {
            return null;
        } else {
            Set<Long> times = keyframes.keySet();
            List<Long> temp = new ArrayList<>();
            temp.addAll(times);
            Collections.sort(temp, new Comparator<Long>() {
                @Override
                public int compare(Long o1, Long o2) {
                    if (o1 < o2) {
                        return -1;
                    } else if (o1 > o2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            if (temp.size() == 1) {
                return keyframes.get(temp.get(0));
            }
            if (time < temp.get(0)) {
                return keyframes.get(temp.get(0));
            }
            if (time > temp.get(temp.size() - 1)) {
                return keyframes.get(temp.get(temp.size() - 1));
            }
            long startTime = temp.get(0);
            long endTime = temp.get(temp.size() - 1);
            // Narrows startTime to the largest key below time and endTime to the smallest key
            // above it. The clamps above put time strictly inside the range, and an equal key
            // returns here, so the two bounds always differ and the division below never has a
            // zero denominator. For keys 0, 1000 and 2000 with time 1500, the loop ends with 1000
            // and 2000.
            for (int i = 0; i < temp.size(); i++) {
                if (time == temp.get(i)) {
                    return keyframes.get(temp.get(i));
                } else if (temp.get(i) < time && temp.get(i) > startTime) {
                    startTime = temp.get(i);
                } else if (temp.get(i) > time && temp.get(i) < endTime) {
                    endTime = temp.get(i);
                }
            }
            return getMiddleState(keyframes.get(startTime), keyframes.get(endTime), startTime, endTime, time);
        }
    }

    private static ImgDrawUnitKeyFrame getMiddleState(ImgDrawUnitKeyFrame startState, ImgDrawUnitKeyFrame endState, long startTime, long endTime, long curTime) {
        // Gives the linear progress between the two keys: in the example above, (1500 - 1000) /
        // (2000 - 1000) = 0.5.
        float percent = (curTime - startTime) * 1.0f / (endTime - startTime);
        ImgDrawUnitKeyFrame state = new ImgDrawUnitKeyFrame();

        float[] startStateArea = startState.getArea();
        float[] endStateArea = endState.getArea();
        // The length comes from the start snapshot, so the end snapshot's area must have at least
        // as many entries.
        int arrayLength = startStateArea.length;
        float[] middleArea = new float[arrayLength];
        for (int i = 0; i < arrayLength; i++) {
            middleArea[i] = startStateArea[i] + (endStateArea[i] - startStateArea[i]) * percent;
        }
        state.setArea(middleArea);

        // Rotation is blended as a plain number, so going from 350 to 10 passes through 180 rather
        // than through 0.
        float startDegree = startState.getRotateDegree();
        float endDegree = endState.getRotateDegree();
        state.setRotateDegree(startDegree + (endDegree - startDegree) * percent);

        float startAlpha = startState.getAlpha();
        float endAlpha = endState.getAlpha();
        state.setAlpha(startAlpha + (endAlpha - startAlpha) * percent);

        return state;
    }

    public static void resetStateWithKeyFrame(ImgDrawUnit imgDrawUnit, long curTime) {
        ImgDrawUnitKeyFrame state = getFrame(imgDrawUnit.getKeyFrames(), curTime);
        // The keyframe state is applied only when the unit reports it is not moving and a frame
        // was found.
        if (!imgDrawUnit.isMoving() && state != null) {
            float[] area = state.getArea();
            imgDrawUnit.setArea(new RectF(area[0], area[1], area[2], area[3]));
            imgDrawUnit.setRotateDegree(state.getRotateDegree());
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public float[] getArea() {
        return area;
    }

    public float getRotateDegree() {
        return rotateDegree;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setArea(float[] area) {
        this.area = area;
    }

    public void setRotateDegree(float rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public ImgDrawUnitKeyFrame() {

    }

    public ImgDrawUnitKeyFrame(ImgDrawUnit imgDrawUnit) {
        RectF area = imgDrawUnit.getArea();
        this.area = new float[] {
                area.left,
                area.top,
                area.right,
                area.bottom
        };

        this.rotateDegree = imgDrawUnit.getRotateDegree();
        this.alpha = imgDrawUnit.getAlpha();
    }

}
