/*
 * Holds one animation entry of a resource list, plus the state added to it as it is downloaded and
 * registered with the engine. The four-argument constructor seeds both the code and the type from
 * one value. The three-argument constructor leaves both at 0. Download code fills in the local
 * path, network ids and downloaded flag, and setAnimId records the engine id. copy builds an
 * independent entry and copies the nested paint animation recursively, so edits to the copy's
 * paint never reach the original.
 */
package com.pelvovik.model;

/**
 * One animation of a text, sticker or media: the engine animation id, its type (1 in, 2 out,
 * 3 group), durations in seconds, the downloadable package and an optional paint animation.
 */
public class AnimInfo {

    private String mName;
    private String mCover;
    /**
     * Fixed at construction, with no setter; mAnimType starts from the same value but can be
     * changed later.
     */
    private int mCode;
    private String mInternetFile;
    /**
     * Set once the package at mInternetFile is on the device.
     */
    private String mLocalFilePath;
    private String mCategoryId;
    private String mResourceId;
    private boolean mDownloaded;
    /** The engine id; -1 until its package is registered. */
    private int mAnimId = -1;
    /**
     * Starts equal to the code and changes only through setAnimType.
     */
    private int mAnimType;
    /**
     * Public, so it can be read or written without the accessors; seconds, 1 by default.
     */
    public float mAnimDuration = 1.0f;
    private float mCycleDuration = 1.0f;
    /**
     * Public as well; inside this class it is set only together with the id in setAnimId.
     */
    public boolean mIsKok;
    private boolean mPaintMode;
    private int mWriteMode;
    /**
     * Null when there is no paint animation; copy duplicates it instead of sharing it.
     */
    private AnimInfo mCustomPaint;
    /**
     * 0 means the entry was not set by a theme.
     */
    private int mThemeId;

    public AnimInfo(String name, String cover, int code, String internetFile) {
        mName = name;
        mCover = cover;
        mCode = code;
        // Code and type start equal; for example, a code of 2 makes this an out animation.
        mAnimType = code;
        mInternetFile = internetFile;
    }

    /**
     * An item without a package of its own, such as "none": a name and the cover it shows.
     */
    public AnimInfo(String name, String internetFile, String cover) {
        // Code and type stay 0 and the engine id stays -1, so the item carries no engine
        // animation.
        mName = name;
        mInternetFile = internetFile;
        mCover = cover;
    }

    public AnimInfo copy() {
        // Starts from the four constructor fields; the type is then copied again because
        // setAnimType may have moved it away from the code.
        AnimInfo info = new AnimInfo(mName, mCover, mCode, mInternetFile);
        info.mLocalFilePath = mLocalFilePath;
        info.mCategoryId = mCategoryId;
        info.mResourceId = mResourceId;
        info.mDownloaded = mDownloaded;
        info.mAnimId = mAnimId;
        info.mAnimType = mAnimType;
        info.mAnimDuration = mAnimDuration;
        info.mCycleDuration = mCycleDuration;
        info.mIsKok = mIsKok;
        info.mPaintMode = mPaintMode;
        info.mWriteMode = mWriteMode;
        // Recursive, so the two entries share no paint object; a null paint stays null.
        info.mCustomPaint = mCustomPaint == null ? null : mCustomPaint.copy();
        info.mThemeId = mThemeId;
        return info;
    }

    public String getName() {
        return mName;
    }

    public String getCover() {
        return mCover;
    }

    public int getCode() {
        return mCode;
    }

    public String getInternetFile() {
        return mInternetFile;
    }

    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        mLocalFilePath = localFilePath;
    }

    public void setNetworkId(String categoryId, String resourceId) {
        mCategoryId = categoryId;
        mResourceId = resourceId;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public boolean isDownloaded() {
        return mDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        mDownloaded = downloaded;
    }

    public int getAnimId() {
        return mAnimId;
    }

    /**
     * The engine id of the animation once registered, and whether it is a kok (karaoke) one.
     */
    public void setAnimId(int animId, boolean kok) {
        // Set as a pair, so the kok flag follows the id that was registered last.
        mAnimId = animId;
        mIsKok = kok;
    }

    public boolean isKok() {
        return mIsKok;
    }

    public int getAnimType() {
        return mAnimType;
    }

    public void setAnimType(int animType) {
        mAnimType = animType;
    }

    public float getAnimDuration() {
        return mAnimDuration;
    }

    public void setAnimDuration(float animDuration) {
        mAnimDuration = animDuration;
    }

    public float getCycleDuration() {
        return mCycleDuration;
    }

    public void setCycleDuration(float cycleDuration) {
        mCycleDuration = cycleDuration;
    }

    public boolean isPaintMode() {
        return mPaintMode;
    }

    public void setPaintMode(boolean paintMode) {
        mPaintMode = paintMode;
    }

    public int getWriteMode() {
        return mWriteMode;
    }

    public void setWriteMode(int writeMode) {
        mWriteMode = writeMode;
    }

    public AnimInfo getCustomPaint() {
        return mCustomPaint;
    }

    public void setCustomPaint(AnimInfo customPaint) {
        mCustomPaint = customPaint;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public int getThemeId() {
        return mThemeId;
    }

    /**
     * Set by a theme (a theme id other than 0).
     */
    public boolean isTheme() {
        // setThemeId(0) makes the entry count as not from a theme again.
        return mThemeId != 0;
    }
}
