/*
 * Holds one caption-template ("花字") entry of a project template and converts it in both
 * directions. setData fills the public fields from a live WordTemplateInfo, and getData builds a
 * WordTemplateInfo back from them. toJson and toDraftJson write the fields to JSON, and readJson
 * reads them back. Both writers share the private json method; the draft form also adds the UI
 * keys icon, url, level and asp. moveFile copies the resource folder and rewrites folderPath in
 * relative form, and json writes folderPath as it stands, so calling moveFile first makes the
 * written path the relative one.
 */
package com.pelvovik.model.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.AnimationObject;
import com.vecore.models.caption.CaptionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.TimeUtils;

/**
 * 花字类
 */

public class TemplateWordTemplate implements BaseInfo<WordTemplateInfo> {
    /**
     * Prefix joined with WordTemplateInfo.getId() to form identifier. setData writes it this way
     * and isSameId compares against it; for example, id 7 gives "wordTemplate_7".
     */
    private final static String IDENTIFIER_TAG = "wordTemplate_";
    private final static String KEY_ANGLE = "angle";
    private final static String KEY_SCALE = "scale";
    private final static String KEY_SHOW = "showRectF";
    private final static String KEY_CONTENT = "content";
    private final static String KEY_IDENTIFIER = "identifier";
    private final static String KEY_TIME_LINE_FROM = "timelineFrom";
    private final static String KEY_TIME_LINE_TO = "timelineTo";
    private final static String KEY_FOLDER_PATH = "folderPath";
    private final static String KEY_ANIM_KEYFRAME = "keyFrameAnimates";
    private final static String KEY_SPEECH_PATH = "speechPath";
    private final static String KEY_IDENTIFIER_SCENE = "identifierScene";
    private final static String KEY_CATEGORY_ID = "networkCategoryId";//网络类型
    private final static String KEY_RESOURCE_ID = "networkResourceId";//网络资源ID
    private final static String KEY_GROUP_ID = "groupId";
    private final static String KEY_LATEST_ZORDERONTOPTIME = "nLatestZOrderOnTopTime";
    /**
     * Persisted only by json and readJson; setData leaves it unchanged.
     */
    public int groupId;
    /**
     * setData fills these through TimeUtils.msToSeconds, and getData passes them back through
     * TimeUtils.secondsToMs.
     */
    public float timelineFrom, timelineTo;
    /**
     * Set only by setData and never written to JSON, so readJson does not restore it.
     */
    public int id;
    /**
     * 旋转角度
     */
    public int angle;
    /**
     * 缩放比例
     */
    public float scale;

    public String identifier;//花字唯一标识
    public String folderPath;//花字目录
    public String networkCategoryId; //花字网络类目ID
    public String networkResourceId; //花字网络ITEM资源ID
    public String identifierScene; //所属场景
    /**
     * Final, and filled in place by readJson and setData; json embeds its toJson output under
     * showRectF.
     */
    public final SizeInfo showInfo = new SizeInfo();
    public final ArrayList<String> contentList = new ArrayList<>();//内容
    /**
     * 花字动画
     */
    private ArrayList<AnimKeyframe> animateKeyList;
    /**
     * 花字配音
     */
    public String speechPath;
    /**
     * UI-only values: toDraftJson writes them, but toJson does not. getData applies them only when
     * url is non-empty.
     */
    private String icon;
    private String url;
    private int level;
    private float asp;
    /**
     * Cache built by the first getData call. Nothing here clears it, so later changes from
     * readJson or setData do not reach an already built instance.
     */
    private WordTemplateInfo mWordTemplateInfo;
    public long nLatestZOrderOnTopTime = 0;
    /**
     * Guard for moveFile. It is set true once a copy starts and stays true unless the copy reports
     * an error, so further calls after a success return at once.
     */
    private boolean mSuccess;

    /**
     * Writes the persisted fields into root. The two arrays are added only when non-empty, so
     * readJson finds no key and leaves both lists empty. Android's JSONObject.put drops a key
     * whose value is null, so a null string field is omitted and reads back as an empty string
     * through optString. A JSONException stops the remaining puts and leaves root partly filled.
     */
    private void json(JSONObject root) {
        try {
            root.put("pipType", 10);
            root.put(KEY_IDENTIFIER, identifier);
            root.put(KEY_IDENTIFIER_SCENE, identifierScene);
            root.put(KEY_GROUP_ID, groupId);
            root.put(KEY_TIME_LINE_FROM, timelineFrom);
            root.put(KEY_TIME_LINE_TO, timelineTo);
            root.put(KEY_ANGLE, angle);
            root.put(KEY_SCALE, scale);
            root.put(KEY_SHOW, showInfo.toJson());
            root.put(KEY_FOLDER_PATH, folderPath);
            root.put(KEY_CATEGORY_ID, networkCategoryId);
            root.put(KEY_RESOURCE_ID, networkResourceId);

            if (contentList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String obj : contentList) {
                    jsonArray.put(obj);
                }
                root.put(KEY_CONTENT, jsonArray);
            }

            if (animateKeyList != null && animateKeyList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (AnimKeyframe info : animateKeyList) {
                    jsonArray.put(info.toJson());
                }
                root.put(KEY_ANIM_KEYFRAME, jsonArray);
            }

            root.put(KEY_SPEECH_PATH, speechPath);
            root.put(KEY_LATEST_ZORDERONTOPTIME, nLatestZOrderOnTopTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * True when identifier has the form setData builds for this info; for example, info id 12
     * matches "wordTemplate_12". A null identifier never matches.
     */
    public boolean isSameId(WordTemplateInfo info) {
        return TextUtils.equals(IDENTIFIER_TAG + info.getId(), identifier);
    }

    /**
     * Copies the folder at folderPath to newPath/<folder name> and, on success, points folderPath
     * at relativePath/<folder name>. An empty folderPath copies nothing and leaves the path
     * unchanged.
     */
    @Override
    public ResultInfo moveFile(String outPath, String newPath, String relativePath) {
        if (mSuccess)
            return new ResultInfo();

        // Set before copying so the onError callback can clear it; the check right after the copy
        // call reads that result.
        mSuccess = true;
        String folderName = null;
        if (!TextUtils.isEmpty(folderPath)) {
            File src = new File(folderPath);
            // The destination keeps the original folder's name, even when src is swapped for a
            // subfolder below.
            folderName = src.getName();
            File dest = new File(newPath, folderName);    //包名目录
            //处理连续两个目录的问题
            File[] files = src.listFiles();
            if (null != files && files.length > 0) {
                // If the folder holds no config.json directly but does hold a subdirectory, the
                // first subdirectory in listFiles order is copied instead. For example,
                // wt1/inner/config.json copies inner's contents into newPath/wt1.
                boolean isContinue = false;
                File file = null;
                for (File f : files) {
                    if (f.isDirectory() && file == null) {
                        file = f;
                    }

                    if ("config.json".equals(f.getName())) {
                        isContinue = true;
                        break;
                    }
                }

                if (!isContinue && null != file)
                    src = file;
            }

            FileUtils.syncCopyFolder(src, dest, new FileUtils.IExport2() {
                @Override
                public boolean onProgress(final int progress, final int maxprogress) {

                    return false;
                }

                @Override
                public void onError() {
                    mSuccess = false;
                }
            });

            // After a failure mSuccess stays false, so a later call tries the copy again. The
            // message names the source that was actually copied, which may be the subfolder.
            if (!mSuccess)
                return new ResultInfo(src.getAbsolutePath() + " move error");
        }


        // For example, folderPath /x/wt1 with relativePath res becomes res/wt1.
        if (!TextUtils.isEmpty(folderName))
            folderPath = relativePath + "/" + folderName;
        return new ResultInfo();
    }

    /**
     * Overwrites every field from info, so missing keys reset values: optString gives an empty
     * string, optInt gives 0 and optDouble gives NaN. Both lists are rebuilt, dropping what an
     * earlier read or setData left. Keyframes whose readJson returns false are skipped. Returns
     * false only for a null object.
     */
    @Override
    public boolean readJson(JSONObject info) {
        if (info == null)
            return false;
        identifier = info.optString(KEY_IDENTIFIER);
        identifierScene = info.optString(KEY_IDENTIFIER_SCENE);
        groupId = info.optInt(KEY_GROUP_ID);
        timelineFrom = (float) info.optDouble(KEY_TIME_LINE_FROM);
        // Only a negative start is clamped, so -0.5 becomes 0; timelineTo is not checked.
        if (timelineFrom < 0)
            timelineFrom = 0;
        timelineTo = (float) info.optDouble(KEY_TIME_LINE_TO);
        angle = info.optInt(KEY_ANGLE);
        scale = (float) info.optDouble(KEY_SCALE);
        showInfo.readJson(info.optJSONObject(KEY_SHOW));
        folderPath = info.optString(KEY_FOLDER_PATH);
        networkCategoryId = info.optString(KEY_CATEGORY_ID);
        networkResourceId = info.optString(KEY_RESOURCE_ID);
        contentList.clear();

        JSONArray contents = info.optJSONArray(KEY_CONTENT);
        if (contents != null && contents.length() > 0) {
            for (int i = 0; i < contents.length(); i++) {
                contentList.add(contents.optString(i));
            }
        }

        animateKeyList = new ArrayList<>();
        JSONArray keyFrameAnimateArray = info.optJSONArray(KEY_ANIM_KEYFRAME);
        if (keyFrameAnimateArray != null && keyFrameAnimateArray.length() > 0) {
            for (int i = 0; i < keyFrameAnimateArray.length(); i++) {
                AnimKeyframe keyframe = new AnimKeyframe();
                if (keyframe.readJson(keyFrameAnimateArray.optJSONObject(i)))
                    animateKeyList.add(keyframe);
            }
        }

        speechPath = info.optString(KEY_SPEECH_PATH);
        //UI使用的配置
        icon = info.optString("icon");
        url = info.optString("url");
        level = info.optInt("level");
        asp = (float) info.optDouble("asp");
        nLatestZOrderOnTopTime = info.optLong(KEY_LATEST_ZORDERONTOPTIME);
        return true;
    }

    /**
     * Builds the toJson content plus the UI keys. The UI puts have their own try block, so a
     * failure there still lets json run.
     */
    public JSONObject toDraftJson() {
        JSONObject root = new JSONObject();
        try {
            root.put("icon", icon);
            root.put("url", url);
            root.put("level", level);//花字级别
            root.put("asp", asp);//资源文件的尺寸比例
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json(root);
        return root;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        json(jsonObject);
        return jsonObject;
    }

    /**
     * Builds the WordTemplateInfo once and returns the same instance afterwards, whatever outPath
     * later calls pass. The resource path comes from TemplateUtils.getPath, using outPath and the
     * stored folderPath.
     */
    @Override
    public WordTemplateInfo getData(String outPath) {
        if (mWordTemplateInfo == null) {
            String resourcePath = TemplateUtils.getPath(outPath, folderPath);
            mWordTemplateInfo = new WordTemplateInfo(networkCategoryId, networkResourceId, resourcePath);
            mWordTemplateInfo.setTimeline(TimeUtils.secondsToMs(timelineFrom), TimeUtils.secondsToMs(timelineTo));
            // The stored angle is the negation of the caption rotation, matching setData, which
            // negates getAngle. For example, angle 30 gives a rotation of -30.
            mWordTemplateInfo.getCaption().setRotateCaption(-angle);
            mWordTemplateInfo.setTemplate(showInfo.getShowRectF(), contentList);
            mWordTemplateInfo.setRecoverScale(scale);
            // Keyframes whose getData returns null are left out. When animateKeyList is null, no
            // keyframe list is set at all.
            if (animateKeyList != null) {
                List<AnimationObject> keyframeAnimateList = new ArrayList<>();
                for (AnimKeyframe anim : animateKeyList) {
                    AnimationObject object = anim.getData(outPath);
                    if (object != null)
                        keyframeAnimateList.add(object);
                }
                mWordTemplateInfo.getCaption().setKeyAnimate(keyframeAnimateList);
            }
            // A non-empty speechPath by itself triggers setCv(true).
            if (!TextUtils.isEmpty(speechPath)) {
                mWordTemplateInfo.setCv(true);
                mWordTemplateInfo.setSpeechPath(speechPath);
            }
            mWordTemplateInfo.setIdentifierScene(identifierScene);
            // icon, level and asp are applied only when url is non-empty.
            if (!TextUtils.isEmpty(url)) {
                mWordTemplateInfo.setUrl(url, icon);
                mWordTemplateInfo.setLevel(level);
                mWordTemplateInfo.setPreviewAsp(asp); //资源文件的尺寸比例(宽/高)
            }
            mWordTemplateInfo.setLatestZOrderOnTopTime(nLatestZOrderOnTopTime);
        }
        return mWordTemplateInfo;
    }

    /**
     * Copies a live WordTemplateInfo into the fields and builds identifier from the tagged id. Two
     * fields are replaced only under a condition: animateKeyList when the caption has keyframes,
     * and speechPath when isCV is true. Otherwise their previous values remain, and groupId is
     * never touched.
     */
    @Override
    public boolean setData(WordTemplateInfo data) {
        if (data == null)
            return false;
        identifier = IDENTIFIER_TAG + data.getId();
        timelineFrom = TimeUtils.msToSeconds(data.getStart());
        timelineTo = TimeUtils.msToSeconds(data.getEnd());
        // The cast truncates before negating, so 12.7 is stored as -12.
        angle = -(int) data.getAngle();
        scale = data.getCaption().getScale();
        RectF showRect = data.getCaption().getShowRectF();
        showInfo.setShowRectF(showRect);
        folderPath = data.getLocalPath();
        networkCategoryId = data.getCategory();
        networkResourceId = data.getResourceId();
        this.contentList.clear();
        for (CaptionItem item : data.getCaption().getCaptionAll()) {
            String content = item.getTextContent();
            // An empty text falls back to the item's hint, so each caption item adds exactly one
            // entry.
            this.contentList.add(TextUtils.isEmpty(content) ? item.getHintContent() : content);
        }

        List<AnimationObject> keyFrameAnimateList = data.getCaption().getKeyFrameAnimateList();
        if (keyFrameAnimateList != null && keyFrameAnimateList.size() > 0) {
            animateKeyList = new ArrayList<>();
            for (AnimationObject animationObject : keyFrameAnimateList) {
                AnimKeyframe anim = new AnimKeyframe();
                anim.setData(animationObject);
                anim.setMedia(false);
                animateKeyList.add(anim);
            }
        }

        if (data.isCV())
            speechPath = data.getSpeechPath();



        //UI使用的配置
        id = data.getId();
        identifierScene = data.getIdentifierScene();
        icon = data.getIcon();
        url = data.getUrl();
        level = data.getLevel();
        asp = data.getPreviewAsp();
        nLatestZOrderOnTopTime = data.getZOrderOnTopTime();
        return true;
    }
}
