/*
 * Holds one particle effect placed on the timeline: the server sort and category it came from,
 * where it was unpacked, its config, level, theme and a range kept in seconds, plus the engine Pip
 * that draws it. Ids come from a static counter shared by all instances, which setId and the
 * Parcel constructor push past any id they see, so new effects never reuse it. Drawing by touch
 * runs preEmit, then doEmit, then emitPosition on each move, then endEmit, with freshTime closing
 * the range. Copies and parcelled instances keep the id but not the emit path.
 */
package com.pelvovik.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.vecore.models.Pip;

import java.util.ArrayList;

/**
 * A particle effect on the timeline: its sort and category (the server item it came from), the
 * folder it was unpacked to, its level, theme and range. The range is kept in seconds
 * (timelineStart..timelineEnd); getStart/getEnd give it in ms. The engine layer is getParticle().
 */
public class ParticleInfo implements IPip, Parcelable {

    /**
     * Next id to hand out; static, so it is shared by every instance in the process and starts
     * again at 1 in a new process.
     */
    private static int sNextId = 1;

    private int mId;
    /**
     * Stays -1 until a level is set.
     */
    private int mLevel = -1;
    private int mThemeId;
    private float mTimelineStart;
    private float mTimelineEnd;
    private String mLocalPath;
    private ISortApi mSortApi;
    private ICategoryApi mCategoryApi;
    /**
     * Each instance starts with its own engine layer; copy builds a fresh one and refresh replaces
     * it, so no two instances share a Pip.
     */
    private Pip mParticle = new Pip();
    private String mName;
    private ParticleConfigInfo mConfig;
    /** The touch points it is emitted along, while emitting. */
    private final ArrayList<PointF> mEmitPath = new ArrayList<>();
    private boolean mEmitting;

    public ParticleInfo(ISortApi sortApi, ICategoryApi categoryApi) {
        // Post-increment: the first effect gets 1 and the counter moves to 2.
        mId = sNextId++;
        setParticle(sortApi, categoryApi);
    }

    public ParticleInfo(ParticleInfo info) {
        // Same id as the source, so the copy stands for the same effect and draws nothing from the
        // counter.
        mId = info.mId;
        mLevel = info.mLevel;
        mThemeId = info.mThemeId;
        mTimelineStart = info.mTimelineStart;
        mTimelineEnd = info.mTimelineEnd;
        mLocalPath = info.mLocalPath;
        mSortApi = info.mSortApi;
        mCategoryApi = info.mCategoryApi;
        mName = info.mName;
        mConfig = info.mConfig;
        // Only size, speed and density carry over to the copy's fresh Pip; the emit path starts
        // empty and emitting off.
        mParticle.setSize(info.mParticle.getSize());
        mParticle.setSpeed(info.mParticle.getSpeed());
        mParticle.setDensity(info.mParticle.getDensity());
    }

    public ParticleConfigInfo getConfig() {
        return mConfig;
    }

    public void setConfig(ParticleConfigInfo config) {
        mConfig = config;
    }

    /** Before emitting: it starts at position, delay seconds into the video. */
    public void preEmit(PointF position, float delay) {
        // A zero-length range at delay, e.g. delay 3 gives 3..3 s, until freshTime sets the end.
        setTimeline(delay, delay);
        mEmitPath.clear();
        // emitPosition reads the last point of this list, so preEmit must run before doEmit, or
        // the lookup on an empty list throws IndexOutOfBoundsException.
        mEmitPath.add(position);
    }

    public void doEmit(PointF position) {
        mEmitting = true;
        emitPosition(position);
    }

    /** The touch moved: emitting follows it. */
    public void emitPosition(PointF position) {
        // Ignored unless doEmit ran and endEmit has not; a point equal to the last one is skipped,
        // so a finger held still adds no duplicate points.
        if (mEmitting && !position.equals(mEmitPath.get(mEmitPath.size() - 1))) {
            mEmitPath.add(position);
        }
    }

    public void endEmit() {
        mEmitting = false;
    }

    /** Emitting lasted until end (seconds). */
    public void freshTime(float end) {
        mTimelineEnd = end;
    }

    public ArrayList<PointF> getEmitPath() {
        return mEmitPath;
    }

    /** Points this effect at another server item. */
    public void setParticle(ISortApi sortApi, ICategoryApi categoryApi) {
        mSortApi = sortApi;
        mCategoryApi = categoryApi;
    }

    @Override
    public ParticleInfo copy() {
        return new ParticleInfo(this);
    }

    @Override
    public Pip getPip() {
        return mParticle;
    }

    public Pip getParticle() {
        return mParticle;
    }

    /** Hands the current range to a new engine layer (after the range or level changed). */
    public void refresh() {
        // The new Pip starts from its own defaults; size, speed and density set on the old one are
        // not carried over.
        mParticle = new Pip();
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
        // Keeps the counter ahead of ids set from outside: setId(7) with the counter at 3 moves it
        // to 8, so the next new effect gets 8.
        if (id >= sNextId) {
            sNextId = id + 1;
        }
    }

    @Override
    public int getStart() {
        // Seconds to whole ms, rounded: 2.5 s gives 2500.
        return Math.round(mTimelineStart * 1000);
    }

    @Override
    public int getEnd() {
        return Math.round(mTimelineEnd * 1000);
    }

    /** Range in seconds. */
    public void setTimeline(float start, float end) {
        mTimelineStart = start;
        mTimelineEnd = end;
    }

    public float getTimelineStart() {
        return mTimelineStart;
    }

    public float getTimelineEnd() {
        return mTimelineEnd;
    }

    /** Length in seconds. */
    public float getDuration() {
        return mTimelineEnd - mTimelineStart;
    }

    /** Moves the range by offset ms. */
    public void offset(long offset) {
        // ms to seconds on both ends: offset 1500 moves 2..4 s to 3.5..5.5 s; a negative offset
        // moves the range earlier.
        setTimeline(mTimelineStart + offset / 1000f, mTimelineEnd + offset / 1000f);
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public boolean isTheme() {
        // Any nonzero theme id counts as a theme.
        return mThemeId != 0;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public ISortApi getSortApi() {
        return mSortApi;
    }

    public ICategoryApi getCategoryApi() {
        return mCategoryApi;
    }

    /** Id of the sort it belongs to. */
    public String getSort() {
        return mSortApi == null ? null : mSortApi.getId();
    }

    public String getName() {
        // Its own name wins; without one the category's name, and null without a category.
        return mName != null ? mName : mCategoryApi == null ? null : mCategoryApi.getName();
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCover() {
        return mCategoryApi == null ? null : mCategoryApi.getCover();
    }

    /** The zip to download (the category's file). */
    public String getNetworkData() {
        return mCategoryApi == null ? null : mCategoryApi.getFile();
    }

    protected ParticleInfo(Parcel in) {
        mId = in.readInt();
        mLevel = in.readInt();
        mThemeId = in.readInt();
        mTimelineStart = in.readFloat();
        mTimelineEnd = in.readFloat();
        mLocalPath = in.readString();
        if (in.readByte() != 0) {
            // Java evaluates arguments left to right, so the two reads take the strings in the
            // order writeToParcel wrote them, id then name.
            mSortApi = new ISortApi(in.readString(), in.readString());
        }
        if (in.readByte() != 0) {
            // Likewise three strings in written order (id, cover, name), then the file through its
            // setter.
            mCategoryApi = new ICategoryApi(in.readString(), in.readString(), in.readString());
            mCategoryApi.setFile(in.readString());
        }
        // Same bump as setId, so effects made after unparcelling get ids of their own.
        if (mId >= sNextId) {
            sNextId = mId + 1;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly; name, config, Pip settings
        // and emit path are not written, so they come back null, default or empty.
        dest.writeInt(mId);
        dest.writeInt(mLevel);
        dest.writeInt(mThemeId);
        dest.writeFloat(mTimelineStart);
        dest.writeFloat(mTimelineEnd);
        dest.writeString(mLocalPath);
        // A presence byte before each optional object lets a null sort or category be read back as
        // null.
        dest.writeByte((byte) (mSortApi != null ? 1 : 0));
        if (mSortApi != null) {
            dest.writeString(mSortApi.getId());
            dest.writeString(mSortApi.getName());
        }
        dest.writeByte((byte) (mCategoryApi != null ? 1 : 0));
        if (mCategoryApi != null) {
            dest.writeString(mCategoryApi.getId());
            dest.writeString(mCategoryApi.getCover());
            dest.writeString(mCategoryApi.getName());
            dest.writeString(mCategoryApi.getFile());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParticleInfo> CREATOR = new Creator<ParticleInfo>() {
        @Override
        public ParticleInfo createFromParcel(Parcel in) {
            return new ParticleInfo(in);
        }

        @Override
        public ParticleInfo[] newArray(int size) {
            return new ParticleInfo[size];
        }
    };
}
