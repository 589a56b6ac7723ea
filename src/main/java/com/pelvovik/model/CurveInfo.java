package com.pelvovik.model;

import com.vecore.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A speed curve preset or the curve being edited: id, name, cover (a drawable id or an image url)
 * and its points. Id 0 with no points is the original speed.
 */
public class CurveInfo {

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
    public List<SpeedCurvePoint> getSpeedPoint() {
        if (mCurveInfos == null || mCurveInfos.isEmpty()) {
            return null;
        }
        List<SpeedCurvePoint> points = new ArrayList<>();
        for (SpeedCurveInfo info : mCurveInfos) {
            points.add(new SpeedCurvePoint(info.getTime(), info.getSpeed()));
        }
        return points;
    }
}
