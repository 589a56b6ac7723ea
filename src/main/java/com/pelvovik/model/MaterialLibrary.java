package com.pelvovik.model;

import android.text.TextUtils;

/**
 * One clip of the material library (its file url, cover, title and duration in ms), or a title
 * row between groups (a title without a file).
 */
public class MaterialLibrary {

    private final String mUrl;
    private final String mCoverUrl;
    private final String mTitle;
    private final int mDuration;

    public MaterialLibrary(String url, String coverUrl, String title, int duration) {
        mUrl = url;
        mCoverUrl = coverUrl;
        mTitle = title;
        mDuration = duration;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getDuration() {
        return mDuration;
    }

    public boolean isTitle() {
        return TextUtils.isEmpty(mUrl);
    }
}
