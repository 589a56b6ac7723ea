package com.pelvovik.model.doodle;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.PathUtils2;

/**
 * A brush of the doodle panel: the sort and category it came from, the folder its package is
 * unpacked to (keyed by the category id) and the settings that its config.json gives.
 * DoodleManager parses the file once per folder and hands the parsed brush on with setConfig.
 */
public class DoodleInfoConfig {

    private final ISortApi mSortApi;
    private final ICategoryApi mCategoryApi;
    private final String mLocalPath;
    /** Folder that holds config.json and the brush's pictures. */
    private String mConfigDir;
    private JSONObject mConfig;
    private boolean mDisabledHardness;

    public DoodleInfoConfig(ISortApi sortApi, ICategoryApi categoryApi) {
        mSortApi = sortApi;
        mCategoryApi = categoryApi;
        mLocalPath = PathUtils2.getPaintDir(categoryApi.getId());
    }

    /**
     * Reads config.json's text (found in dir). False when it is not a json object.
     */
    public boolean parsingConfig(String dir, String json) {
        try {
            JSONObject config = new JSONObject(json);
            mConfigDir = dir;
            mConfig = config;
            mDisabledHardness = config.optBoolean("disabledHardness", false);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Takes the parsed settings of another brush with the same folder. */
    public void setConfig(DoodleInfoConfig config) {
        mConfigDir = config.mConfigDir;
        mConfig = config.mConfig;
        mDisabledHardness = config.mDisabledHardness;
    }

    public ISortApi getSortApi() {
        return mSortApi;
    }

    public ICategoryApi getCategoryApi() {
        return mCategoryApi;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public String getConfigDir() {
        return mConfigDir;
    }

    public JSONObject getConfig() {
        return mConfig;
    }

    public boolean isDisabledHardness() {
        return mDisabledHardness;
    }
}
