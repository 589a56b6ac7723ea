package com.pelvovik.model;

import com.vecore.models.SpeedCurvePoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A speed curve preset or the curve being edited: id, name, cover (a drawable id or an image url)
 * and its points. Id 0 with no points is the original speed.
 */
public class CurveInfo implements Serializable {

    private int mId;
    private String mName;
    private int mCoverId;
    private String mCover;
    private ArrayList<SpeedCurveInfo> mCurveInfos;

    public CurveInfo(int id, String name, int coverId, ArrayList<SpeedCurveInfo> curveInfos) {
        mId = id;
        mName = name;
        mCoverId = coverId;
        mCurveInfos = curveInfos;
    }

    public CurveInfo copy() {
        CurveInfo info = new CurveInfo(mId, mName, mCoverId,
                mCurveInfos == null ? null : new ArrayList<>(mCurveInfos));
        info.mCover = mCover;
        return info;
    }

    /**
     * Takes over another curve's id, name, cover and points (the points as a new list).
     */
    public void setCurveInfo(CurveInfo info) {
        mId = info.mId;
        mName = info.mName;
        mCoverId = info.mCoverId;
        mCover = info.mCover;
        mCurveInfos = info.mCurveInfos == null ? null : new ArrayList<>(info.mCurveInfos);
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getCoverId() {
        return mCoverId;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public ArrayList<SpeedCurveInfo> getCurveInfos() {
        return mCurveInfos;
    }

    public void setCurveInfos(ArrayList<SpeedCurveInfo> curveInfos) {
        mCurveInfos = curveInfos;
    }

    /**
     * The points as the engine takes them; null for the original speed (no points).
     */
    public ArrayList<SpeedCurvePoint> getSpeedPoint() {
        if (mCurveInfos == null || mCurveInfos.isEmpty()) {
            return null;
        }
        ArrayList<SpeedCurvePoint> points = new ArrayList<>();
        for (SpeedCurveInfo info : mCurveInfos) {
            points.add(new SpeedCurvePoint(info.getTime(), info.getSpeed()));
        }
        return points;
    }

    /** Takes the engine's points as this curve's points; null or none is the original speed. */
    public void setSpeedPoint(List<SpeedCurvePoint> points) {
        if (points == null || points.isEmpty()) {
            mCurveInfos = null;
            return;
        }
        mCurveInfos = new ArrayList<>();
        for (SpeedCurvePoint point : points) {
            mCurveInfos.add(new SpeedCurveInfo(point.timeFactor, point.speed));
        }
    }

    /** Whether the engine's points are this curve's (same count, each time and speed within 0.001). */
    public boolean isCurveInfo(List<SpeedCurvePoint> points) {
        if (points == null || mCurveInfos == null || points.size() != mCurveInfos.size()) {
            return false;
        }
        for (int i = 0; i < points.size(); i++) {
            SpeedCurveInfo info = mCurveInfos.get(i);
            if (Math.abs(info.getTime() - points.get(i).timeFactor) > 0.001f
                    || Math.abs(info.getSpeed() - points.get(i).speed) > 0.001f) {
                return false;
            }
        }
        return true;
    }
}
