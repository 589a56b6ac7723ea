/*
 * Keeps one timeline filter together with the single engine effect that renders it, so the editor
 * can move, copy and parcel it. Each constructor takes an id from a class-wide counter and then
 * builds the effect through updateConfig(). That method feeds the effect the lookup, or an empty
 * filter when only a toning is set, along with the range converted from ms to seconds.
 * setLineTime() and offset() keep the effect's range in step, but a changed lookup reaches the
 * effect only on the next updateConfig(). A copy keeps the source's id and takes the lookup and
 * toning through their own copy() methods.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrivio.camera.utils.IMediaParamImp;
import com.vecore.models.EffectInfo;
import com.vecore.models.Pip;
import com.vecore.models.Scene;
import com.vecore.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter on the edit timeline over start..end (ms): a lookup filter (lookupConfig, its index
 * and sort id in the filter list) and/or a toning (mediaParamImp, named toningName). The engine
 * effect that shows it is made from these by updateConfig().
 */
public class FilterInfo implements IPip, Parcelable {

    /** Parcelled as its draft JSON. */
    public static final Parcelable.Creator<FilterInfo> CREATOR = ParcelJson.creator(FilterInfo.class);


    /**
     * The next id a constructor hands out. It is shared by all filters in the process, and setId()
     * raises it so that restored ids are not handed out again.
     */
    private static int sNextId = 1;

    /** The theme that added it (0: none). */
    private int mThemeId;

    private int mId;
    private int mStartTime;
    private int mEndTime;
    private int mLevel = -1;
    private String mName;
    private String mCategory;
    private String mResourceId;
    private VisualFilterConfig mLookupConfig;
    /**
     * Stays -1 for a filter built from a toning alone, since only the lookup constructor and the
     * setter change it.
     */
    private int mLookupIndex = -1;
    private String mLookupID;
    private IMediaParamImp mMediaParamImp;
    private String mToningName;
    private String mBindSceneId;
    private String mIdentifier;
    private String mIdentifierScene;
    /** Made from the lookup and range (its tag is this filter), so a draft does not keep it. */
    private transient EffectInfo mEffectMultiple;
    /**
     * Each instance gets its own new Pip, and the copy constructor does not take the source's.
     */
    private final Pip mPip = new Pip();

    public FilterInfo(VisualFilterConfig lookupConfig, int lookupIndex, String lookupID) {
        // Post-increment: the first filter gets id 1 and leaves the counter at 2.
        mId = sNextId++;
        mLookupConfig = lookupConfig;
        mLookupIndex = lookupIndex;
        mLookupID = lookupID;
        updateConfig();
    }

    /**
     * A toning-only filter has no lookup, so updateConfig() gives the effect the engine's empty
     * filter. Its range stays 0..0 until setLineTime() is called.
     */
    public FilterInfo(IMediaParamImp mediaParamImp) {
        mId = sNextId++;
        mMediaParamImp = mediaParamImp;
        updateConfig();
    }

    public FilterInfo(IMediaParamImp mediaParamImp, int start, int end) {
        this(mediaParamImp);
        // The range is set after this(...) has built the effect, so setLineTime() can update that
        // effect's range.
        setLineTime(start, end);
    }

    public FilterInfo(FilterInfo info) {
        // The copy shares the source's id instead of taking a new one from the counter.
        mId = info.mId;
        mThemeId = info.mThemeId;
        mStartTime = info.mStartTime;
        mEndTime = info.mEndTime;
        mLevel = info.mLevel;
        mName = info.mName;
        mCategory = info.mCategory;
        mResourceId = info.mResourceId;
        // The lookup and the toning are taken through their copy() methods, and a null stays null.
        mLookupConfig = info.mLookupConfig == null ? null : info.mLookupConfig.copy();
        mLookupIndex = info.mLookupIndex;
        mLookupID = info.mLookupID;
        mMediaParamImp = info.mMediaParamImp == null ? null : info.mMediaParamImp.copy();
        mToningName = info.mToningName;
        mBindSceneId = info.mBindSceneId;
        mIdentifier = info.mIdentifier;
        mIdentifierScene = info.mIdentifierScene;
        // Builds a fresh effect for the copy, tagged with the copy, because mEffectMultiple is not
        // carried over.
        updateConfig();
    }

    @Override
    public FilterInfo copy() {
        return new FilterInfo(this);
    }

    /** Puts the current lookup (an adjustment alone: the engine's empty filter, id 0) and range into the engine effect. */
    public void updateConfig() {
        // The effect object is made once and then updated in place, so callers already holding it
        // from getEffectMultiple() see later changes.
        if (mEffectMultiple == null) {
            mEffectMultiple = new EffectInfo();
        }
        mEffectMultiple.setFilterConfig(mLookupConfig != null ? mLookupConfig : new VisualFilterConfig(0));
        // The range goes in as seconds, so 1500..4000 ms becomes 1.5f..4.0f.
        mEffectMultiple.setTimelineRange(mStartTime / 1000f, mEndTime / 1000f);
        // The tag leads from the engine effect back to this filter.
        mEffectMultiple.setTag(this);
    }

    /** The engine effect of this filter. */
    public EffectInfo getEffectMultiple() {
        // Rebuilds the effect whenever the transient field is null.
        if (mEffectMultiple == null) {
            updateConfig();
        }
        return mEffectMultiple;
    }

    /** The engine effects of this filter, for key frames. */
    public List<EffectInfo> getEffectInfo() {
        // Builds a new list on each call, holding the one effect.
        List<EffectInfo> list = new ArrayList<>();
        list.add(getEffectMultiple());
        return list;
    }

    @Override
    public Pip getPip() {
        return mPip;
    }

    @Override
    public int getId() {
        return mId;
    }

    /**
     * Used when an id is restored. For example, setId(7) with the counter at 3 moves the counter
     * to 8, so the next new filter gets 8; setId(2) with the counter at 5 leaves the counter
     * alone.
     */
    public void setId(int id) {
        mId = id;
        if (id >= sNextId) {
            sNextId = id + 1;
        }
    }

    @Override
    public int getStart() {
        return mStartTime;
    }

    @Override
    public int getEnd() {
        return mEndTime;
    }

    /** Start, ms. */
    public int getStartTime() {
        return mStartTime;
    }

    /** End, ms. */
    public int getEndTime() {
        return mEndTime;
    }

    public int getDuration() {
        return mEndTime - mStartTime;
    }

    /** Sets the range (ms). */
    public void setLineTime(int start, int end) {
        mStartTime = start;
        mEndTime = end;
        // Only the range reaches the effect; the filter config stays as updateConfig() last set
        // it.
        getEffectMultiple().setTimelineRange(start / 1000f, end / 1000f);
    }

    /** Moves the range by offset ms. */
    public void offset(int offset) {
        // For example, 1000..3000 with an offset of -500 becomes 500..2500, and the effect moves
        // with it.
        setLineTime(mStartTime + offset, mEndTime + offset);
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getResourceId() {
        return mResourceId;
    }

    /**
     * Category and resource id are set together, and only here.
     */
    public void setNetworkId(String category, String resourceId) {
        mCategory = category;
        mResourceId = resourceId;
    }

    public VisualFilterConfig getLookupConfig() {
        return mLookupConfig;
    }

    /**
     * Only stores the value; call updateConfig() afterwards for the engine effect to take the new
     * lookup.
     */
    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        mLookupConfig = lookupConfig;
    }

    public int getLookupIndex() {
        return mLookupIndex;
    }

    public void setLookupIndex(int lookupIndex) {
        mLookupIndex = lookupIndex;
    }

    public String getLookupID() {
        return mLookupID;
    }

    public void setLookupID(String lookupID) {
        mLookupID = lookupID;
    }

    public IMediaParamImp getMediaParamImp() {
        return mMediaParamImp;
    }

    public void setMediaParamImp(IMediaParamImp mediaParamImp) {
        mMediaParamImp = mediaParamImp;
    }

    public String getToningName() {
        return mToningName;
    }

    public void setToningName(String toningName) {
        mToningName = toningName;
    }

    public String getBindSceneId() {
        return mBindSceneId;
    }

    public void setBindScene(Scene scene) {
        // A null scene clears the binding.
        mBindSceneId = scene == null ? null : scene.identifier;
    }

    public void setApplyScene(Scene scene, boolean bind) {
        // Records the scene the filter is applied to. With bind false, the bound scene id keeps
        // whatever value it had.
        mIdentifierScene = scene == null ? null : scene.identifier;
        if (bind) {
            setBindScene(scene);
        }
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifierScene() {
        return mIdentifierScene;
    }

    public void setIdentifierScene(String identifierScene) {
        mIdentifierScene = identifierScene;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    /**
     * Follows the same rule as ExtSceneParam and MOInfo: a theme id of 0 means no theme.
     */
    public boolean isTheme() {
        return mThemeId != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stays paired with ParcelJson.creator in CREATOR, which reads back what this writes.
        ParcelJson.write(dest, this);
    }
}
