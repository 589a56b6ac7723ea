package com.pelvovik.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * A transition of the transition list: its download url, cover and name, where it was saved and
 * when the server last updated it, its kind (json, glsl shader or jpg mask), whether it is built
 * into the app, and the id the engine registered it under.
 */
public class TransitionInfo {

    public static final String TYPE_JSON = "json";
    public static final String TYPE_GLSL = "glsl";
    public static final String TYPE_JPG = "jpg";

    private String mUrl;
    private String mCover;
    private final String mName;
    private String mLocalPath;
    private long mUpdatetime;
    private String mType;
    private boolean mBuiltIn;
    private int mCoreFilterId;
    private String mCategoryId;
    private String mResourceId;

    public TransitionInfo(String url, String cover, String name, String localPath, long updatetime) {
        mUrl = url;
        mCover = cover;
        mName = name;
        mLocalPath = localPath;
        mUpdatetime = updatetime;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public String getName() {
        return mName;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    /**
     * The transition's file address (what the list and the randomizer download from; for a
     * built-in one its name).
     */
    public String getFile() {
        return mUrl;
    }

    public long getUpdatetime() {
        return mUpdatetime;
    }

    public void setUpdatetime(long updatetime) {
        mUpdatetime = updatetime;
    }

    /**
     * json, glsl or jpg; null until the saved file was looked at.
     */
    public String getType() {
        return mType;
    }

    public void setJson() {
        mType = TYPE_JSON;
    }

    public void setGlsl() {
        mType = TYPE_GLSL;
    }

    public void setJpg() {
        mType = TYPE_JPG;
    }

    public boolean isBuiltIn() {
        return mBuiltIn;
    }

    public void setBuiltIn() {
        mBuiltIn = true;
    }

    /**
     * Downloaded: the saved file or folder is there.
     */
    public boolean isExistFile(Context context) {
        return !TextUtils.isEmpty(mLocalPath) && new File(mLocalPath).exists();
    }

    public void setCoreFilterId(int coreFilterId) {
        mCoreFilterId = coreFilterId;
    }

    /**
     * The id the engine registered the transition under (0 before).
     */
    public int getId() {
        return mCoreFilterId;
    }

    public void setNetworkId(String categoryId, String resourceId) {
        mCategoryId = categoryId;
        mResourceId = resourceId;
    }

    public String getResourceId() {
        return mResourceId;
    }
}
