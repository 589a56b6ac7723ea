package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import android.graphics.RectF;

import com.vecore.models.DewatermarkObject;
import com.vecore.models.Pip;

/**
 * A mosaic or blur area over the video (type 9 on the timeline): its engine object, its range
 * (start..end, ms), its rect (fractions of the video), its style and strength (value, 0..1).
 * Every change is written through to the engine object.
 */
public class MOInfo implements IPip, Parcelable, Comparable<MOInfo> {

    /** Parcelled as its draft JSON. */
    public static final Parcelable.Creator<MOInfo> CREATOR = ParcelJson.creator(MOInfo.class);


    private static int sNextId = 1;

    /** The theme that added it (0: none). */
    private int mThemeId;

    private int mId;
    private int mStart;
    private int mEnd;
    private int mType;
    private int mStyleId;
    private int mLevel = -1;
    private float mValue;
    private boolean mMask;
    private String mName;
    private RectF mShowRectF = new RectF();
    private DewatermarkObject mObject = new DewatermarkObject();
    private final Pip mPip = new Pip();

    public MOInfo() {
        mId = sNextId++;
    }

    public MOInfo(MOInfo info) {
        mId = info.mId;
        copyValues(info);
        mObject = info.mObject.copy();
    }

    @Override
    public MOInfo copy() {
        return new MOInfo(this);
    }

    @Override
    public Pip getPip() {
        return mPip;
    }

    /** Takes the object out of the video it is shown in. */
    public void recycle() {
        mObject.remove();
    }

    public DewatermarkObject getObject() {
        return mObject;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
        if (id >= sNextId) {
            sNextId = id + 1;
        }
    }

    @Override
    public int getStart() {
        return mStart;
    }

    @Override
    public int getEnd() {
        return mEnd;
    }

    /** The start on the timeline, ms. */
    public int getTimeLineFrom() {
        return mStart;
    }

    /** The end on the timeline, ms. */
    public int getTimeLineTo() {
        return mEnd;
    }

    /** Ms on the timeline. */
    public int getDuration() {
        return mEnd - mStart;
    }

    public void setTimelineRange(long start, long end) {
        setTimelineRange((int) start, (int) end, true);
    }

    /** Sets the range (ms); apply also moves the engine object. */
    public void setTimelineRange(int start, int end, boolean apply) {
        mStart = start;
        mEnd = end;
        if (apply) {
            mObject.setTimelineRange(start / 1000f, end / 1000f);
        }
    }

    public void setEnd(int end) {
        setEnd(end, true);
    }

    public void setEnd(int end, boolean apply) {
        setTimelineRange(mStart, end, apply);
    }

    /** Moves the range by offset ms. */
    public void offset(long offset) {
        setTimelineRange((int) (mStart + offset), (int) (mEnd + offset), true);
    }

    public RectF getShowRectF() {
        return mShowRectF;
    }

    public void setShowRectF(RectF rectF) {
        mShowRectF = rectF == null ? new RectF() : new RectF(rectF);
        mObject.setShowRectF(mShowRectF);
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getStyleId() {
        return mStyleId;
    }

    public void setStyleId(int styleId) {
        mStyleId = styleId;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    /** Strength, 0..1. */
    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        mValue = value;
    }

    /** A mosaic (true) or a blur (false). */
    public boolean isMask() {
        return mMask;
    }

    public void setMask(boolean mask) {
        mMask = mask;
        mObject.setType(mask ? DewatermarkObject.Type.mosaic : DewatermarkObject.Type.blur);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJson.write(dest, this);
    }

    /** Whether it was edited since it was loaded. */
    private transient boolean mChanged;

    public void resetChanged() {
        mChanged = false;
    }

    /** Takes the other's values (a saved copy put back). */
    public void set(MOInfo info) {
        copyValues(info);
        mObject.setType(info.mObject.getType());
        mObject.setShowRectF(info.mObject.getShowRectF());
        mObject.setTimelineRange(info.mObject.getTimelineFrom(), info.mObject.getTimelineTo());
        mChanged = true;
    }

    private void copyValues(MOInfo info) {
        mThemeId = info.mThemeId;
        mStart = info.mStart;
        mEnd = info.mEnd;
        mType = info.mType;
        mStyleId = info.mStyleId;
        mLevel = info.mLevel;
        mValue = info.mValue;
        mMask = info.mMask;
        mName = info.mName;
        mShowRectF = new RectF(info.mShowRectF);
    }

    /** In the order of their start. */
    @Override
    public int compareTo(MOInfo other) {
        return Integer.compare(mStart, other.mStart);
    }
}
