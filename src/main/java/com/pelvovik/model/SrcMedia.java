package com.pelvovik.model;

import com.vecore.models.SpeedCurvePoint;

import java.util.List;

/**
 * The source a media was cut from (file, speed or speed curve, trim in seconds), kept on its tag
 * so that a copy can be rebuilt from the source, with the tag's ranges at that time.
 */
public class SrcMedia {

    private final String mSrc;
    private final float mSpeed;
    private final boolean mSpeedHoldPitch;
    private final List<SpeedCurvePoint> mCurvePoints;
    private final float mTrimStart;
    private final float mTrimEnd;
    /**
     * The tag's ranges (n, r, T start and end) when it was kept.
     */
    final float[] mRanges = new float[6];

    public SrcMedia(String src, float speed, boolean speedHoldPitch, List<SpeedCurvePoint> curvePoints,
                    float trimStart, float trimEnd) {
        mSrc = src;
        mSpeed = speed;
        mSpeedHoldPitch = speedHoldPitch;
        mCurvePoints = curvePoints;
        mTrimStart = trimStart;
        mTrimEnd = trimEnd;
    }

    /**
     * Keeps the tag's ranges as they are before the tag is reset to the new media; resetting the
     * tag from this source brings them back.
     */
    public void setTrimInfo(VideoOb videoOb) {
        mRanges[0] = videoOb.nStart;
        mRanges[1] = videoOb.nEnd;
        mRanges[2] = videoOb.rStart;
        mRanges[3] = videoOb.rEnd;
        mRanges[4] = videoOb.TStart;
        mRanges[5] = videoOb.TEnd;
    }

    public String getSrc() {
        return mSrc;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public boolean isSpeedHoldPitch() {
        return mSpeedHoldPitch;
    }

    public List<SpeedCurvePoint> getCurvePoints() {
        return mCurvePoints;
    }

    public float getTrimStart() {
        return mTrimStart;
    }

    public float getTrimEnd() {
        return mTrimEnd;
    }
}
