package com.pelvovik.model;

/**
 * The tag a transition carries: the file or title it came from, the sort, category and resource
 * of the transition list it was picked in, and the theme that set it (0: none).
 */
public class TransitionTagInfo {

    private String mPath;
    private String mSortId;
    private String mCategory;
    private String mResourceId;
    private int mThemeId;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getSortId() {
        return mSortId;
    }

    public void setSortId(String sortId) {
        mSortId = sortId;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setNetworkId(String category, String resourceId) {
        mCategory = category;
        mResourceId = resourceId;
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
}
