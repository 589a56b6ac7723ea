/*
 * Represents one filter or mosaic effect of a template and converts it between an editor
 * FilterInfo, a JSON record and a resource folder on disk. setData copies a FilterInfo's values
 * into the fields, and toJson or toDraftJson write those fields out through json. readJson
 * restores the fields from such a record, and moveFile copies the filter resource elsewhere and
 * rewrites folderPath. getData rebuilds a FilterInfo from the fields only on its first successful
 * call and caches it in mFilterInfo, so later setData or readJson calls do not change what it
 * returns. A non-zero mType marks a mosaic, which needs no resource folder.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.VisualFilterConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.TimeUtils;
import app.media.PathUtils2;

public class TemplateFilter implements BaseInfo<FilterInfo> {
    /**
     * JSON keys shared by json and readJson; the filter type key is package visible and the
     * timeline keys are public.
     */
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_EXTRA_STRIP = "strip";
    private static final String KEY_EXTRA_TYPE = "type";
    private static final String KEY_FOLDER_PATH = "lookUpFilterPath";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_LOOKUP_ID = "lookupId";
    private static final String KEY_LOOKUP_INDEX = "lookupIndex";
    private static final String KEY_LOOK_UP_FILTER_INTENSITY = "lookUpFilterIntensity";
    private static final String KEY_NAME = "name";
    private static final String KEY_RESOURCE_ID = "networkResourceId";

    static final String KEY_FILTER_TYPE = "filterType";
    public static final String KEY_TIME_LINE_FROM = "timelineFrom";
    public static final String KEY_TIME_LINE_TO = "timelineTo";

    /**
     * Set from TemplateUtils.getFilterType in setData; getData only turns the values 11 and 13
     * into lookup configs.
     */
    public int filterType;
    public String folderPath;
    public String networkCategoryId;//神曲滤镜分类id
    public String networkResourceId;//神曲滤镜Id
    private int level;//滤镜层级
    private String name;//滤镜名称
    private int lookupIndex;//滤镜在素材中的id
    private String lookupId;//滤镜在素材中的lookupId

    /**
     * Writes every persisted field into the given object, with "pipType" always fixed at 7; mId,
     * mSuccess and the cached FilterInfo are never written.
     */
    private void json(JSONObject jsonObject) throws JSONException {
        jsonObject.put("pipType", 7);
        jsonObject.put(KEY_FOLDER_PATH, folderPath);
        //不管是否内置，滤镜强度设置都需要存
        jsonObject.put(KEY_LOOK_UP_FILTER_INTENSITY, lookUpFilterIntensity);
        jsonObject.put(KEY_TIME_LINE_FROM, timelineFrom);
        jsonObject.put(KEY_TIME_LINE_TO, timelineTo);
        jsonObject.put(KEY_CATEGORY_ID, networkCategoryId);
        jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
        jsonObject.put(KEY_FILTER_TYPE, filterType);
        // The extra object is written only for mosaics, so a lookup record has no extra and
        // readJson then leaves mType and mStrip as they were.
        if (mType != 0) {
            JSONObject jsonObjectExtra = new JSONObject();
            jsonObjectExtra.put(KEY_EXTRA_TYPE, mType);
            jsonObjectExtra.put(KEY_EXTRA_STRIP, mStrip);
            jsonObject.put(KEY_EXTRA, jsonObjectExtra);
        }
        jsonObject.put(KEY_LEVEL, level);
        jsonObject.put(KEY_NAME, name);
        jsonObject.put(KEY_LOOKUP_INDEX, lookupIndex);
        jsonObject.put(KEY_LOOKUP_ID, lookupId);
    }

    /**
     * Makes moveFile copy at most once after a success; it is set before the copy so that the
     * error callback can clear it, and it stays false after a failure so that the next call copies
     * again.
     */
    private boolean mSuccess;
    /**
     * Cache built by getData; it stays null when no config could be resolved.
     */
    private FilterInfo mFilterInfo;
    private float lookUpFilterIntensity;//滤镜强度
    public float timelineFrom;//滤镜时间线
    public float timelineTo;
    /**
     * Filled only by setData and never serialized.
     */
    private int mId;//记录媒资id
    private int mType;//0不是马赛克 12是马赛克
    private int mStrip;//马赛克类型


    public int getId() {
        return mId;
    }

    @Override
    public ResultInfo moveFile(String srcDir, String targetDir, String dstDir) {

        if (TextUtils.isEmpty(folderPath)) {
            // An empty path is an error only for a lookup filter; a mosaic has no resource to move
            // and succeeds.
            if (mType == 0)
                return new ResultInfo(folderPath + "is null");
            return new ResultInfo();
        }

        if (mSuccess)
            return new ResultInfo();

        mSuccess = true;
        File src = new File(folderPath);
        String name = src.getName();
        File dstFile = new File(targetDir, name);
        // A single lookup file and a resource folder need different copy calls; either one reports
        // failure only through onError.
        if (src.isFile()) {
            FileUtils.syncCopyFile(src, dstFile, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int current, int all) {
                    return false;
                }
            });
        } else {
            FileUtils.syncCopyFolder(src, dstFile, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int current, int all) {
                    return false;
                }
            });
        }
        // On failure folderPath keeps its old value, so the record still points at the source.
        if (!mSuccess)
            return new ResultInfo(folderPath + "move error");
        folderPath = dstDir + "/" + name;
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;
        folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        lookUpFilterIntensity = (float) jsonObject.optDouble(KEY_LOOK_UP_FILTER_INTENSITY);
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        if (timelineFrom < 0)
            timelineFrom = 0;
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);

        filterType = jsonObject.optInt(KEY_FILTER_TYPE);

        JSONObject jsonObjectExtra = jsonObject.optJSONObject(KEY_EXTRA);
        if (jsonObjectExtra != null) {
            mType = jsonObjectExtra.optInt(KEY_EXTRA_TYPE);
            mStrip = jsonObjectExtra.optInt(KEY_EXTRA_STRIP);
        }

        level = jsonObject.optInt(KEY_LEVEL);
        name = jsonObject.optString(KEY_NAME);
        lookupIndex = jsonObject.optInt(KEY_LOOKUP_INDEX);
        lookupId = jsonObject.optString(KEY_LOOKUP_ID);
        return true;
    }

    /**
     * Produces the same output as toJson; a JSONException is printed and the object built so far
     * is returned.
     */
    public JSONObject toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public FilterInfo getData(String path) {
        if (mFilterInfo == null) {
            VisualFilterConfig visualFilterConfig;
            // For a mosaic the strip flag is applied only when the returned config is a Pixelate.
            if (mType == 12) {
                visualFilterConfig = TemplateUtils.filterTypeToId(mType);
                if (visualFilterConfig instanceof VisualFilterConfig.Pixelate) {
                    ((VisualFilterConfig.Pixelate) visualFilterConfig).setStrip(mStrip == 1);
                }
            } else {
                String dstPath = TemplateUtils.getPath(path, folderPath);
                File file = new File(dstPath, "config.json");
                boolean isExistConfig = FileUtils.isExist(file);
                String jsonObject = PathUtils2.readFileContent(dstPath, "config.json");
                // A config.json that exists and can be read must declare builtIn "MosaicPixel", or
                // no filter is built; unparsable JSON also yields null.
                if (isExistConfig && jsonObject != null) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(jsonObject);
                        String builtIn = jsonObject1.optString("builtIn");
                        if ("MosaicPixel".equals(builtIn)) {
                            visualFilterConfig = new VisualFilterConfig.Pixelate(mStrip == 1);
                        } else {
                            return mFilterInfo;
                        }
                    } catch (JSONException e) {
                        return mFilterInfo;
                    }
                } else {
                    // Without config.json the folder itself is the lookup resource, and filterType
                    // picks which of the two config types wraps it.
                    if (FileUtils.isExist(dstPath)) {
                        // filterType 11 and 13 map to the two lookup config types
                        if (filterType == 11) {
                            visualFilterConfig = new VisualFilterConfig(65537, dstPath);
                        } else if (filterType == 13) {
                            visualFilterConfig = new VisualFilterConfig(65538, dstPath);
                        } else {
                            return null;
                        }
                    } else {
                        return mFilterInfo;
                    }
                }
            }
            // Settings common to every branch are applied here; the timeline is stored in seconds
            // and passed back in milliseconds through TimeUtils.
            visualFilterConfig.setDefaultValue(lookUpFilterIntensity);
            mFilterInfo = new FilterInfo(visualFilterConfig, 0, null);
            mFilterInfo.setNetworkId(networkCategoryId, networkResourceId);
            mFilterInfo.setLineTime(TimeUtils.secondsToMillis(timelineFrom),
                    TimeUtils.secondsToMillis(timelineTo));
            mFilterInfo.setLevel(level);
            mFilterInfo.setName(name);
            mFilterInfo.setLookupID(lookupId);
            mFilterInfo.setLookupIndex(lookupIndex);
        }
        return mFilterInfo;
    }

    @Override
    public boolean setData(FilterInfo filterInfo) {
        if (filterInfo == null || filterInfo.getLookupConfig() == null)
            return false;
        mId = filterInfo.getId();
        VisualFilterConfig visualFilterConfig = filterInfo.getLookupConfig();
        if (visualFilterConfig != null) {
            folderPath = visualFilterConfig.getFilterFilePath();
            lookUpFilterIntensity = visualFilterConfig.getDefaultValue();
            // mType and mStrip are only updated for a Pixelate config, so for a lookup config they
            // keep their earlier values.
            if (visualFilterConfig instanceof VisualFilterConfig.Pixelate) {
                mType = TemplateUtils.getFilterType(visualFilterConfig);
                mStrip = ((VisualFilterConfig.Pixelate) visualFilterConfig).isStrip() ? 1 : 0;
            }
            // Both filterType and, for mosaics, mType come from the same
            // TemplateUtils.getFilterType call.
            filterType = TemplateUtils.getFilterType(visualFilterConfig);
        }
        // The editor's millisecond times are stored as seconds, the unit used in the JSON record.
        timelineFrom = TimeUtils.millisToSeconds(filterInfo.getStartTime());
        timelineTo = TimeUtils.millisToSeconds(filterInfo.getEndTime());
        networkCategoryId = filterInfo.getCategory();
        networkResourceId = filterInfo.getResourceId();
        level = filterInfo.getLevel();
        name = filterInfo.getName();
        lookupIndex = filterInfo.getLookupIndex();
        lookupId = filterInfo.getLookupID();
        return true;
    }
}
