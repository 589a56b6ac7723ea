/*
 * Carries what an effect was made from, plus ids for the pip and theme it belongs to. It is plain
 * fields with getters and setters. mNId can be set only by the four-argument constructor, and
 * isTheme is derived from the theme id rather than stored.
 */
package com.pelvovik.model;

/**
 * The tag an effect carries: what it was made from (file, name, type, category, resource), its
 * own id (nId), the pip it belongs to and the theme that set it.
 */
public class EffectsTag {

    private String mUrl;
    private String mName;
    private String mEffectType;
    /**
     * Has no setter, so it keeps the value given to the four-argument constructor, or 0 when the
     * empty constructor was used.
     */
    private int mNId;
    private int mId;
    private int mIndex;
    private String mCategory;
    private String mResourceId;
    private int mDataId;
    private float mDuration;
    private int mPipId;
    private int mThemeId;

    /**
     * Leaves every string null and every number 0 until the setters fill them in.
     */
    public EffectsTag() {
    }

    public EffectsTag(String url, String name, String effectType, int nId) {
        mUrl = url;
        mName = name;
        mEffectType = effectType;
        mNId = nId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * The effect's file, as given when the tag was made.
     */
    public String getLocalPath() {
        // Reads mUrl, the same field as getUrl, so setUrl changes what both return.
        return mUrl;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEffectType() {
        return mEffectType;
    }

    public void setEffectType(String effectType) {
        mEffectType = effectType;
    }

    public int getNId() {
        return mNId;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public int getDataId() {
        return mDataId;
    }

    public void setDataId(int dataId) {
        mDataId = dataId;
    }

    public float getDuration() {
        return mDuration;
    }

    public void setDuration(float duration) {
        mDuration = duration;
    }

    public int getPipId() {
        return mPipId;
    }

    public void setPipId(int pipId) {
        mPipId = pipId;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    /**
     * True for any non-zero theme id, negative ones included. setThemeId(0) makes it false again.
     */
    public boolean isTheme() {
        return mThemeId != 0;
    }
}
