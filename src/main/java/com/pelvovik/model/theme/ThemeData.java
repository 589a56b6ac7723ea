package com.pelvovik.model.theme;

import android.text.TextUtils;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;

/**
 * The theme applied to a project: its sort and item on the server, the folder its template was
 * unpacked to, and the material built from that template (null until ThemeManager builds it).
 */
public class ThemeData {

    private final ISortApi mSortApi;
    private final ICategoryApi mCategory;
    private final String mPath;
    private Material mMaterial;

    public ThemeData(ISortApi sortApi, ICategoryApi category, String path) {
        mSortApi = sortApi;
        mCategory = category;
        mPath = path;
    }

    /** The theme item's id as a number (the themes' ids are numeric), else a number made from the folder. */
    public int getId() {
        String id = mCategory == null ? null : mCategory.getId();
        if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id) && id.length() < 10) {
            return Integer.parseInt(id);
        }
        return mPath == null ? 0 : mPath.hashCode();
    }

    public ISortApi getSortApi() {
        return mSortApi;
    }

    public ICategoryApi getCategoryApi() {
        return getCategory();
    }

    public ICategoryApi getCategory() {
        return mCategory;
    }

    public String getPath() {
        return mPath;
    }

    public Material getMaterial() {
        return mMaterial;
    }

    public void setMaterial(Material material) {
        mMaterial = material;
    }
}
