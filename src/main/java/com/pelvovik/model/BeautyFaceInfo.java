/*
 * Stores face-shaping amounts for one detected face and turns them into an engine face adjustment
 * filter. The face data (id, ratio, rect and points) comes only through the constructor. The
 * fourteen amounts are changed by their setters, copied by setFaceInfo and cleared by reset. copy
 * combines both: a new object for the same face with the same amounts. getFiveSensesConfig scales
 * the amounts by a key ratio when it builds the filter, and isAdjust tells whether there is
 * anything to apply.
 */
package com.pelvovik.model;

import android.graphics.PointF;
import android.graphics.RectF;

import com.vecore.models.VisualFilterConfig;

/**
 * The face shaping of a media (slimming, chin, nose, eyes, mouth, smile, forehead): each value
 * from -1 to 1, 0 leaving that part as it is. The engine applies it as a face adjustment filter.
 */
public class BeautyFaceInfo {

    private int mFaceId;
    /**
     * 1 for an object built with the no-argument constructor.
     */
    private float mRatio = 1f;
    /**
     * The rect and the point array are kept by reference; copy hands these same objects to the new
     * instance.
     */
    private RectF mFaceRect;
    private PointF[] mPoints;
    /**
     * One amount per face part; 0 leaves that part unchanged.
     */
    private float mFaceLift;
    private float mChinWidth;
    private float mChinHeight;
    private float mNoseWidth;
    private float mNoseHeight;
    private float mEyeTilt;
    private float mEyeDistance;
    private float mEyeWidth;
    private float mEyeHeight;
    private float mMouthUpper;
    private float mMouthLower;
    private float mMouthWidth;
    private float mSmile;
    private float mForehead;

    /**
     * Face id 0, ratio 1, no rect or points, and every amount 0.
     */
    public BeautyFaceInfo() {
    }

    /**
     * The face (its id, size ratio, rect and key points) the values are for.
     */
    public BeautyFaceInfo(int faceId, float ratio, RectF faceRect, PointF[] points) {
        mFaceId = faceId;
        mRatio = ratio;
        mFaceRect = faceRect;
        mPoints = points;
    }

    public BeautyFaceInfo copy() {
        // The face fields are shared with the original; only the amounts are copied by value,
        // through setFaceInfo.
        BeautyFaceInfo info = new BeautyFaceInfo(mFaceId, mRatio, mFaceRect, mPoints);
        info.setFaceInfo(this);
        return info;
    }

    /**
     * Takes the other's values (not its face).
     */
    public void setFaceInfo(BeautyFaceInfo other) {
        // All fourteen amounts are copied, forehead included; the face id, ratio, rect and points
        // stay as they were.
        mFaceLift = other.mFaceLift;
        mChinWidth = other.mChinWidth;
        mChinHeight = other.mChinHeight;
        mNoseWidth = other.mNoseWidth;
        mNoseHeight = other.mNoseHeight;
        mEyeTilt = other.mEyeTilt;
        mEyeDistance = other.mEyeDistance;
        mEyeWidth = other.mEyeWidth;
        mEyeHeight = other.mEyeHeight;
        mMouthUpper = other.mMouthUpper;
        mMouthLower = other.mMouthLower;
        mMouthWidth = other.mMouthWidth;
        mSmile = other.mSmile;
        mForehead = other.mForehead;
    }

    /**
     * Every part back to as it is.
     */
    public void reset() {
        // Sets every amount back to 0, the value isAdjust reads as unchanged.
        mFaceLift = 0;
        mChinWidth = 0;
        mChinHeight = 0;
        mNoseWidth = 0;
        mNoseHeight = 0;
        mEyeTilt = 0;
        mEyeDistance = 0;
        mEyeWidth = 0;
        mEyeHeight = 0;
        mMouthUpper = 0;
        mMouthLower = 0;
        mMouthWidth = 0;
        mSmile = 0;
        mForehead = 0;
    }

    /**
     * Whether any part is changed.
     */
    public boolean isAdjust() {
        // Compares exactly with 0, so any nonzero amount counts as a change, even one as small as
        // a smile of 0.001.
        return mFaceLift != 0
                || mChinWidth != 0
                || mChinHeight != 0
                || mNoseWidth != 0
                || mNoseHeight != 0
                || mEyeTilt != 0
                || mEyeDistance != 0
                || mEyeWidth != 0
                || mEyeHeight != 0
                || mMouthUpper != 0
                || mMouthLower != 0
                || mMouthWidth != 0
                || mSmile != 0
                || mForehead != 0;
    }

    /**
     * The engine filter for these values at the face's key ratio (the values scale with it).
     */
    public VisualFilterConfig getFiveSensesConfig(float adjustKeyRatio, PointF[] points) {
        VisualFilterConfig.FaceAdjustmentExtra config = new VisualFilterConfig.FaceAdjustmentExtra();
        // A ratio of 0 or below falls back to 1 and leaves the amounts unscaled; with a ratio of
        // 0.5, a face lift of 0.8 becomes a face width of 0.4.
        float k = adjustKeyRatio > 0 ? adjustKeyRatio : 1f;
        // The face lift is passed to the engine as the face width.
        config.setFaceWidth(mFaceLift * k);
        config.setChinWidth(mChinWidth * k);
        config.setChinHeight(mChinHeight * k);
        config.setNoseWidth(mNoseWidth * k);
        config.setNoseHeight(mNoseHeight * k);
        // The eye tilt becomes the engine's eye slant.
        config.setEyeSlant(mEyeTilt * k);
        config.setEyeDistance(mEyeDistance * k);
        config.setEyeWidth(mEyeWidth * k);
        config.setEyeHeight(mEyeHeight * k);
        // The upper and lower mouth amounts go to the lip settings.
        config.setLipUpper(mMouthUpper * k);
        config.setLipLower(mMouthLower * k);
        config.setMouthWidth(mMouthWidth * k);
        config.setSmile(mSmile * k);
        return config;
    }

    public float getFaceLift() {
        return mFaceLift;
    }

    /**
     * Like every setter below, it stores the value without clamping it to -1..1, and
     * getFiveSensesConfig multiplies it as stored.
     */
    public void setFaceLift(float value) {
        mFaceLift = value;
    }

    public float getChinWidth() {
        return mChinWidth;
    }

    public void setChinWidth(float value) {
        mChinWidth = value;
    }

    public float getChinHeight() {
        return mChinHeight;
    }

    public void setChinHeight(float value) {
        mChinHeight = value;
    }

    public float getNoseWidth() {
        return mNoseWidth;
    }

    public void setNoseWidth(float value) {
        mNoseWidth = value;
    }

    public float getNoseHeight() {
        return mNoseHeight;
    }

    public void setNoseHeight(float value) {
        mNoseHeight = value;
    }

    public float getEyeTilt() {
        return mEyeTilt;
    }

    public void setEyeTilt(float value) {
        mEyeTilt = value;
    }

    public float getEyeDistance() {
        return mEyeDistance;
    }

    public void setEyeDistance(float value) {
        mEyeDistance = value;
    }

    public float getEyeWidth() {
        return mEyeWidth;
    }

    public void setEyeWidth(float value) {
        mEyeWidth = value;
    }

    public float getEyeHeight() {
        return mEyeHeight;
    }

    public void setEyeHeight(float value) {
        mEyeHeight = value;
    }

    public float getMouthUpper() {
        return mMouthUpper;
    }

    public void setMouthUpper(float value) {
        mMouthUpper = value;
    }

    public float getMouthLower() {
        return mMouthLower;
    }

    public void setMouthLower(float value) {
        mMouthLower = value;
    }

    public float getMouthWidth() {
        return mMouthWidth;
    }

    public void setMouthWidth(float value) {
        mMouthWidth = value;
    }

    public float getSmile() {
        return mSmile;
    }

    public void setSmile(float value) {
        mSmile = value;
    }

    public float getForehead() {
        return mForehead;
    }

    public void setForehead(float value) {
        mForehead = value;
    }
}
