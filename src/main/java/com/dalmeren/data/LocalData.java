/*
 * Keeps the app's local state in one lazily created singleton, backed by two preference stores and
 * by JSON files. The "common" store holds app-wide flags, the token and the account JSON. A second
 * store is named after the current user's id and holds drafts, logo settings and recent-use lists.
 * It exists only once user info is known, so per-user writes are skipped and per-user reads come
 * back null or empty while no user is set. Each draft video is written as two JSON files under its
 * id, and the id is recorded in the per-user list. Recent-use lists are stored as a JSON array
 * whose elements are themselves JSON strings, one per item.
 */
package com.dalmeren.data;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.voice.VoiceItem;

import com.dalrivio.publik.utils.FileUtils2;
import app.util.JsonUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import app.util.Logger;
import utils.PreferenceStore;

import com.dalmeren.common.FileManager;
import com.dalmeren.common.entity.AppUserInfo;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.fonts.RecentBackground;
import com.dalmeren.material.MaterialData;
import com.dalmeren.material.MaterialTemplateData;
import com.dalmeren.material.RecentMaterial;
import com.dalmeren.material.RecentMaterialTemplate;
import com.dalmeren.material.RecentPath;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.BaseAV;
import com.dalmeren.subtitles.entity.DraftAV;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.SDKHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrivio.api.BaseSdkEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logo.LogoSetting;

@Keep
public class LocalData {

    /**
     * Prefix of the per-user store name; the user's id is appended directly, so a user with id 42
     * gets the store "subtitle42".
     */
    private static final String PREF_USER_PREFIX = "subtitle";

    /**
     * Name of the store shared by all users of the install; it is not cleared when the user
     * changes.
     */
    private static final String PREF_COMM = "common";

    /**
     * Built when the singleton is first created, which is why get() must not run before the UI
     * context is available.
     */
    private PreferenceStore commPreferences = new PreferenceStore(DalmerenUI.getContext(), PREF_COMM);

    /**
     * Cached parsed account; null means either no one is logged in or the stored JSON has not been
     * read yet.
     */
    private UserInfo mUserInfo;

    /**
     * In-memory copy of the token; an empty value makes getToken fall back to the store on every
     * call.
     */
    private String mToken;

    /**
     * Lazily opened per-user store; setUserInfo replaces or drops it so it always belongs to the
     * current account.
     */
    private PreferenceStore userPreferences;

    private List<AV> mAvDraftList;

    /**
     * The holder class defers creation until the first call and relies on class initialization for
     * thread-safe creation. commPreferences is built at that point, so DalmerenUI.getContext() must
     * already be usable.
     */
    public static LocalData get() {
        return LocalDataHolder.instance;
    }

    /**
     * Holder idiom: the nested class is initialized only on its first use inside get(), so the
     * instance is created once without explicit locking.
     */
    private static class LocalDataHolder {
        private static final LocalData instance = new LocalData();
    }

    private LocalData() {

    }

    /**
     * Logs out locally in this order: the token is blanked, the account is dropped (which also
     * drops the per-user store and resyncs through SDKHandler), then the SDK login flag is
     * cleared.
     */
    public void clear() {
        setToken("");
        setUserInfo(null);
        BaseSdkEntry.setLogin(false);
    }

    /**
     * Returns null while no user is known, and every per-user method checks for that. Once
     * created, the store is reused until setUserInfo changes it.
     */
    private PreferenceStore getUserPreferences() {
        if (userPreferences == null) {
            UserInfo userInfo = getUserInfo();
            if (userInfo != null) {
                // The store name ties all per-user keys to the account id, so two accounts on one
                // device keep separate drafts and recent lists.
                userPreferences = new PreferenceStore(DalmerenUI.getContext(), PREF_USER_PREFIX + userInfo.getId());
            }
        }
        return userPreferences;
    }

    /**
     * Holds an int id of the last upgrade prompt; 0 is returned when nothing was saved.
     */
    public void saveUpgrade(int id) {
        commPreferences.putInt("showUpgrade", id);
    }

    public int getUpgrade() {
        return commPreferences.getInt("showUpgrade", 0);
    }

    /**
     * Stored under a key with a "_1" suffix, so a value saved under any other key is never read
     * here; an unsaved value reads as 0.
     */
    public void saveProtocolSettings(int option) {
        commPreferences.putInt("agreeProtocol_1", option);
    }

    public int getProtocolSettings() {
        return commPreferences.getInt("agreeProtocol_1", 0);
    }

    public void saveLoadAdSettings(boolean option) {
        commPreferences.putBoolean("load_ad", option);
    }

    public boolean getLoadAdSetting() {
        return commPreferences.getBoolean("load_ad", false);
    }

    public boolean getMapAgreed() {
        return commPreferences.getBoolean("agree_map", false);
    }

    public void saveAgreeMap(boolean agree) {
        commPreferences.putBoolean("agree_map", agree);
    }

    public void saveRecordGuide(int id) {
        commPreferences.putInt("recordGuide", id);
    }

    public int getRecordGuide() {
        return commPreferences.getInt("recordGuide", 0);
    }

    /**
     * Parses the stored account JSON at most once per process while it stays non-null. An empty
     * stored string leaves the cache null, so isLogin re-reads the store on each call until
     * someone logs in.
     */
    public UserInfo getUserInfo() {
        if (mUserInfo == null) {
            String userInfo = commPreferences.getString("account_info", "");
            if (!TextUtils.isEmpty(userInfo)) {

                String packageName = DalmerenUI.getContext().getPackageName();

                // For three specific package names the JSON is parsed as AppUserInfo, which the
                // assignment shows is a UserInfo subtype; every other package parses plain
                // UserInfo, so fields that exist only in the subtype are not kept there.
                if (TextUtils.equals(packageName, "com.shengyou.videonos")) {
                    mUserInfo = new Gson().fromJson(userInfo, AppUserInfo.class);
                } else if (TextUtils.equals(packageName, "com.qal.video")) {
                    mUserInfo = new Gson().fromJson(userInfo, AppUserInfo.class);
                } else if (TextUtils.equals(packageName, "com.xishuai.wanhua")) {
                    mUserInfo = new Gson().fromJson(userInfo, AppUserInfo.class);
                } else {
                    mUserInfo = new Gson().fromJson(userInfo, UserInfo.class);
                }
            }
        }
        return mUserInfo;
    }

    /**
     * Keeps the per-user store in step with the account. A null user clears the stored JSON and
     * drops the store, so the next user gets a store under their own id and never the previous
     * one's. The editors' entries then see the user's membership and login.
     */
    public void setUserInfo(UserInfo userInfo) {
        // The cache is set before persisting, so getUserInfo returns this object straight away
        // without reparsing the JSON just written.
        mUserInfo = userInfo;
        if (mUserInfo == null) {
            commPreferences.putString("account_info", "");
            userPreferences = null;
        } else {
            commPreferences.putString("account_info", new Gson().toJson(userInfo));
            userPreferences = new PreferenceStore(DalmerenUI.getContext(), PREF_USER_PREFIX + userInfo.getId());
        }
        // Runs on both login and logout, after the per-user store has been switched.
        SDKHandler.get().syncRdVip();
    }

    /**
     * Token and expiry are kept as two separate keys; nothing here compares the expiry with the
     * clock, so callers must check it themselves.
     */
    public String getBaiDuAccessToken() {
        return commPreferences.getString("bai_du_access_token", "");
    }

    public void setBaiDuAccessToken(String token) {
        commPreferences.putString("bai_du_access_token", token);
    }

    public long getBaiDuAccessTokenExpireTime() {
        return commPreferences.getLong("bai_du_access_token_expire_time", 0L);
    }

    public void setBaiDuAccessTokenExpireTime(long expireTime) {
        commPreferences.putLong("bai_du_access_token_expire_time", expireTime);
    }

    /**
     * Read-through cache: a blank cached token triggers a store read, so a token set as "" by
     * clear() is re-read (and found empty) on each call.
     */
    public String getToken() {
        if (TextUtils.isEmpty(mToken)) {
            mToken = commPreferences.getString("user_token", "");
        }
        return mToken;
    }

    /**
     * Memory and store are updated together, so a later getToken never sees an older stored value.
     */
    public void setToken(String token) {
        mToken = token;
        commPreferences.putString("user_token", token);
    }

    /**
     * Login here means only that account JSON is present and parses; the token is not checked.
     */
    public boolean isLogin() {
        return getUserInfo() != null;
    }

    /**
     * Defaults to 1 when never written, so a fresh install has one use available.
     */
    public int getFaceTimesHaoPing() {
        return commPreferences.getInt("hao_ping_use_face_times", 1);
    }

    /**
     * Counts down and floors at zero: a fresh install reads 1 and writes 0; a further call
     * computes -1, which is clamped, so 0 is written again.
     */
    public void decreaseFaceTimesHaoPing() {
        int times = getFaceTimesHaoPing() - 1;
        if (times < 0) {
            times = 0;
        }
        commPreferences.putInt("hao_ping_use_face_times", times);
    }

    /**
     * Moves the image to the front of the recent list. For [a, b, c], saving c removes it at index
     * 2 and inserts it first, giving [c, a, b]. Saving a (index 0) changes nothing, and a new d is
     * prepended. The list has no size limit.
     */
    public void saveLocalHeaderImg(String headImg) {
        if (TextUtils.isEmpty(headImg)) {
            return;
        }
        List<String> headImgList = getHeaderImgList();
        int index = headImgList.indexOf(headImg);
        // Only an entry found after the front is removed; index 0 means it is already first.
        if (index > 0) {
            headImgList.remove(index);
        }
        // Covers both the new case (-1) and the moved case (greater than 0); without this guard an
        // image already in front would be duplicated.
        if (index != 0) {
            headImgList.add(0, headImg);
        }

        String json = JsonUtils.toJson(headImgList);
        commPreferences.putString("local_header_img", json);
    }

    /**
     * Removes only the first match; an empty name or an absent entry returns without rewriting the
     * store.
     */
    public void removeHeaderImg(String headImg) {
        List<String> headImgList = getHeaderImgList();
        if (TextUtils.isEmpty(headImg)) {
            return;
        }
        int index = headImgList.indexOf(headImg);
        if (index < 0) {
            return;
        }
        headImgList.remove(index);
        String json = JsonUtils.toJson(headImgList);
        commPreferences.putString("local_header_img", json);
    }

    /**
     * A missing or empty stored value gives a new mutable list, so callers can add or remove
     * without a null check.
     */
    public List<String> getHeaderImgList() {
        String json = commPreferences.getString("local_header_img", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return JsonUtils.fromJson(json, new TypeToken<List<String>>() { }.getType());
    }

    /**
     * 保存草稿视频
     */
    public void saveAVToDraft(AV av) {
        // A null draft is only logged; nothing is written and the id list is untouched.
        if (av != null) {
            // The save time is stamped before both serializations, so both files carry it and
            // getDraftList orders drafts by their last save.
            av.setTime(System.currentTimeMillis());
            String avStr = JsonUtils.toJson(av);
            String innerFilePath = FileManager.get().getAVFilePath(av.getId(), "av.json");
            FileIOUtils.writeFileFromString(innerFilePath, avStr);

            // The second file holds the BaseAV form of the draft; getDraftList reads this file
            // first and opens av.json only when it is missing or empty.
            String baseAvStr = JsonUtils.toJson(new BaseAV(av));
            String baseAvFilePath = FileManager.get().getAVFilePath(av.getId(), "base_av.json");
            FileIOUtils.writeFileFromString(baseAvFilePath, baseAvStr);

            // Files are written before the id is recorded. With no user set, the files still exist
            // but the id is not listed, so the draft does not appear in getDraftList.
            saveDraftItem(av.getId());
        } else {
            Logger.d("appdev", "保存草稿视频失败，av=null");
        }
    }

    /**
     * 缓存视频
     */
    public void saveCacheAV(AV av) {
        try {
            // A null video writes an empty file rather than deleting it, which getCacheAV then
            // reads as null.
            String avStr = av != null ? JsonUtils.toJson(av) : "";
            String innerFilePath = FileManager.get().getAVRootPath("cacheav.json");
            FileIOUtils.writeFileFromString(innerFilePath, avStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, empty or unparsable; any exception is printed and
     * swallowed instead of thrown.
     */
    public AV getCacheAV() {
        String innerFile = FileManager.get().getAVRootPath("cacheav.json");
        AV av = null;
        try {
            if (FileUtils.isFileExists(innerFile)) {
                String avStr = FileIOUtils.readFile2String(innerFile);
                if (!TextUtils.isEmpty(avStr)) {
                    av = JsonUtils.fromJson(avStr, AV.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return av;
    }

    /**
     * 保存草稿视频对应的ID
     */
    public void saveDraftItem(String id) {
        // An existing id keeps its place, because list.set writes the same value back, and a new
        // id is appended. The stored order is therefore first-save order, and getDraftList
        // re-sorts by time.
        List<String> list = getDraftItemList();
        int index = -1;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(id)) {
                    index = i;
                    break;
                }
            }
        } else {
            list = new ArrayList<>();
        }
        // A negative index means the id was not found by the equals scan, including when the list
        // started empty.
        if (index < 0) {
            Logger.d("appdev", "保存草稿视频：" + id);
            list.add(id);
        } else {
            Logger.d("appdev", "修改草稿视频：" + id);
            list.set(index, id);
        }
        // Null only when no user is set; the updated list is then built but not stored.
        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            String ids = JsonUtils.toJson(list);
            userPreferences.putString("draft2", ids);
        }
    }

    /**
     * 获取草稿视频缓存ID
     */
    public List<String> getDraftItemList() {
        // Returns null only when there is no per-user store, and an empty list when the user has
        // no drafts yet; callers must handle both.
        List<String> list = null;
        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            String valuesStr = userPreferences.getString("draft2", "");
            if (!TextUtils.isEmpty(valuesStr)) {
                list = new Gson().fromJson(valuesStr, new TypeToken<List<String>>() {
                }.getType());
            } else {
                list = new ArrayList<>();
            }
        }
        return list;
    }

    /**
     * 读取草稿视频
     */
    public AV getDraftAV(String id) {
        // Reads the full draft; a missing file or empty content gives null.
        String innerFilePath = FileManager.get().getAVFilePath(id, "av.json");
        String avStr = FileIOUtils.readFile2String(innerFilePath);
        Logger.d("appdev", "查看草稿视频路径:" + innerFilePath);
        if (!TextUtils.isEmpty(avStr)) {
            return JsonUtils.fromJson(avStr, AV.class);
        }
        return null;
    }

    /**
     * 读取草稿视频列表，按时间倒序
     */
    public List<DraftAV> getDraftList() {
        // Ids whose files have both gone, or hold no content, are skipped silently and remain in
        // the stored id list.
        List<String> ids = getDraftItemList();
        List<DraftAV> draftAVList = new ArrayList<>();
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                // The BaseAV form is tried first; the full AV is parsed only as a fallback, and
                // both are stored as DraftAV.
                BaseAV baseAV = getDraftBaseAV(ids.get(i));
                if (baseAV != null) {
                    draftAVList.add(baseAV);
                } else {
                    AV av = getDraftAV(ids.get(i));
                    if (av != null) {
                        draftAVList.add(av);
                    }
                }
            }
        }
        // 排序
        Collections.sort(draftAVList, new Comparator<DraftAV>() {
            @Override
            public int compare(DraftAV av1, DraftAV av2) {
                long t1 = av1.getTime();
                long t2 = av2.getTime();
                // Arguments are reversed so the result is newest first: times 200 and 100 give
                // Long.compare(100, 200) = -1, so the 200 draft comes first. Long.compare also
                // avoids the overflow that subtracting the longs could cause.
                return Long.compare(t2, t1);
            }
        });
        return draftAVList;
    }

    /**
     * 读取草稿视频
     */
    public BaseAV getDraftBaseAV(String id) {
        // Same path scheme as getDraftAV but for the base_av.json file.
        String innerFilePath = FileManager.get().getAVFilePath(id, "base_av.json");
        String avStr = FileIOUtils.readFile2String(innerFilePath);
        Logger.d("appdev", "查看草稿视频路径:" + innerFilePath);
        if (!TextUtils.isEmpty(avStr)) {
            return JsonUtils.fromJson(avStr, BaseAV.class);
        }
        return null;
    }

    /**
     * 删除草稿视频
     */
    public void deleteAVFromDraft(String id) {
        // The draft files are deleted before the id is removed from the per-user list.
        String innerFilePath = FileManager.get().getAVFilePath(id, "av.json");
        // 删除文件
        FileUtils2.deleteFile(innerFilePath);
        // The base file is removed too, so getDraftList cannot fall back to it for a deleted id.
        FileUtils2.deleteFile(FileManager.get().getAVFilePath(id, "base_av.json"));
        Logger.d("appdev", "删除草稿视频路径:" + innerFilePath);
        // 删除缓存
        deleteDraftItem(id);
    }

    /**
     * 删除草稿视频缓存ID
     */
    public void deleteDraftItem(String id) {
        // Mirrors saveDraftItem: finds the first equal id, removes it, and rewrites the list.
        List<String> list = getDraftItemList();
        int index = -1;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(id)) {
                    index = i;
                    break;
                }
            }
        } else {
            list = new ArrayList<>();
        }
        // A missing id is only logged, but the list is still rewritten below, unchanged.
        if (index < 0) {
            Logger.d("appdev", "删除草稿视频不存在：" + id);
        } else {
            Logger.d("appdev", "删除草稿视频：" + id);
            list.remove(index);
        }
        // Without a user nothing is persisted, even though a list was built above.
        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            String ids = JsonUtils.toJson(list);
            userPreferences.putString("draft2", ids);
        }
    }

    /**
     * Push, stitch tip and registration flags all live in the common store, so they carry over
     * when the account changes.
     */
    public void setPushState(boolean state) {
        commPreferences.putBoolean("push_switch", state);
    }

    public boolean isPushOpened() {
        return commPreferences.getBoolean("push_switch", false);
    }

    public void setShownStitchTip() {
        commPreferences.putBoolean("shown_stitch_tip", true);
    }

    public boolean isShownStitchTip() {
        return commPreferences.getBoolean("shown_stitch_tip", false);
    }

    /**
     * 是否注册极光推送信息
     */
    public boolean isRegisterJpush() {
        return commPreferences.getBoolean("register_jpush", false);
    }

    public void setRegisterJpush(boolean regjp) {
        commPreferences.putBoolean("register_jpush", regjp);
    }

    public void saveLogoSetting(LogoSetting logoSetting) {
        // A null setting is stored as an empty string, which getLogoSetting then reads back as
        // null.
        String logoSettingStr = "";
        if (logoSetting != null) {
            logoSettingStr = JsonUtils.toJson(logoSetting);
        }
        Logger.d("appdev", "保存水印设置：" + logoSettingStr);
        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            userPreferences.putString("logoSetting", logoSettingStr);
        }
    }

    /**
     * Returns null when no user is set, when nothing was saved, or when an empty string was saved.
     */
    public LogoSetting getLogoSetting() {
        LogoSetting logoSetting = null;
        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            String logoSettingStr = userPreferences.getString("logoSetting", "");
            Logger.d("appdev", "读取水印设置：" + logoSettingStr);
            if (!TextUtils.isEmpty(logoSettingStr)) {
                logoSetting = JsonUtils.fromJson(logoSettingStr, LogoSetting.class);
            }
        }
        return logoSetting;
    }

    /**
     * Like the travel map flag below, this defaults to false and is shared by all accounts.
     */
    public void saveFaceFusionSettings(boolean enable) {
        commPreferences.putBoolean("face_fusion_enable", enable);
    }

    public boolean isFaceFusionEnable() {
        return commPreferences.getBoolean("face_fusion_enable", false);
    }

    /**
     * 是否开启旅行地图
     */
    public void saveTravelMapSettings(boolean enable) {
        commPreferences.putBoolean("travel_map_enable", enable);
    }

    public boolean isTravelMapEnable() {
        return commPreferences.getBoolean("travel_map_enable", false);
    }

    /**
     * 保存最近使用的声音类型，最多10条
     */
    private void saveVoiceTypeBeanList(List<VoiceItem> list) {
        List<String> localList = new ArrayList<>();
        // Caps the stored list at the first 10 items. After addRecentVoiceTypeBean puts a new item
        // in front of 10 saved ones, the 11th (the oldest, at the end) is dropped.
        int max = list.size() > 10 ? 10 : list.size();
        for (int i = 0; i < max; i++) {
            String json = JsonUtils.toJson(list.get(i));
            localList.add(json);
        }

        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            // Each item is already a JSON string, so the stored value is a JSON array of strings,
            // and readers must parse it in two steps.
            String json = JsonUtils.toJson(localList);
            userPreferences.putString("recent_voice_type_bean", json);
        }
    }

    /**
     * 获取最近使用的声音类型
     */
    public ArrayList<VoiceItem> getRecentVoiceTypeBeanList() {
        // Never returns null: with no user or no data the result is empty. Elements that fail to
        // parse are skipped.
        ArrayList<VoiceItem> list = null;
        List<String> localList = null;
        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            String string = userPreferences.getString("recent_voice_type_bean", "");
            if (!TextUtils.isEmpty(string)) {
                // Gson is used here for the outer array of strings, and JsonUtils below for each
                // element.
                localList = new Gson().fromJson(string, new TypeToken<List<String>>() {
                }.getType());
            } else {
                localList = new ArrayList<>();
            }
        }

        list = new ArrayList<>();

        if (localList != null) {
            for (int i = 0; i < localList.size(); i++) {
                VoiceItem bean = JsonUtils.fromJson(localList.get(i), VoiceItem.class);
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        return list;
    }


    /**
     * 添加最近使用的声音类型，放在最前面
     */
    public ArrayList<VoiceItem> addRecentVoiceTypeBean(VoiceItem typeBean) {
        ArrayList<VoiceItem> typeBeans = getRecentVoiceTypeBeanList();
        // A null item returns the current list without saving anything.
        if (typeBean == null) {
            return typeBeans;
        }
        int findIndex = -1;
        for (int i = 0; i < typeBeans.size(); i++) {
            VoiceItem item = typeBeans.get(i);
            // Matching uses VoiceItem's own equal method, not equals, so duplicates are decided by
            // that method.
            if (typeBean.equal(item)) {
                findIndex = i;
                break;
            }
        }
        if (findIndex >= 0) {
            typeBeans.remove(findIndex);
        }
        // The item always goes to the front, whether new or moved up, which makes the list
        // most-recent-first before the 10-item cap.
        typeBeans.add(0, typeBean);
        saveVoiceTypeBeanList(typeBeans);
        return typeBeans;
    }

    /**
     * 保存最近使用的字体
     */
    private void saveRecentFontList(List<RecentBackground> list) {

        // Unlike the voice list, this list has no size cap and grows with each new id.
        List<String> fontStrList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String json = JsonUtils.toJson(list.get(i));
            fontStrList.add(json);
        }

        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            String json = JsonUtils.toJson(fontStrList);
            userPreferences.putString("recent_fonts", json);
        }
    }

    /**
     * 获取最近使用的字体
     */
    public ArrayList<RecentBackground> getRecentFontList() {
        ArrayList<RecentBackground> recentList = null;
        List<String> fontStrList = null;
        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            String string = userPreferences.getString("recent_fonts", "");
            if (!TextUtils.isEmpty(string)) {
                fontStrList = new Gson().fromJson(string, new TypeToken<List<String>>() {
                }.getType());
            } else {
                fontStrList = new ArrayList<>();
            }
        }

        recentList = new ArrayList<>();

        if (fontStrList != null) {
            for (int i = 0; i < fontStrList.size(); i++) {
                RecentBackground bean = JsonUtils.fromJson(fontStrList.get(i), RecentBackground.class);
                if (bean != null) {
                    recentList.add(bean);
                }
            }
        }
        // Sorted by RecentBackground's own natural order, so the stored order does not matter to
        // readers.
        Collections.sort(recentList);
        return recentList;
    }

    /**
     * 保存最近使用的字体
     */
    public ArrayList<RecentBackground> addRecentFont(RecentBackground font) {
        // Merges by id: for stored ids [3, 5], adding a font with id 5 replaces the old entry and
        // the result still has two items.
        List<RecentBackground> pathList = getRecentFontList();
        HashMap<Integer, RecentBackground> pathMap = new HashMap<>();
        for (int i = 0; i < pathList.size(); i++) {
            pathMap.put(pathList.get(i).getId(), pathList.get(i));
        }
        // Put last, so the new font wins over any stored entry with the same id.
        pathMap.put(font.getId(), font);

        ArrayList<RecentBackground> newList = new ArrayList<>();
        for (Map.Entry<Integer, RecentBackground> entry : pathMap.entrySet()) {
            newList.add(entry.getValue());
        }

        // HashMap iteration order is undefined, so this sort gives the list a stable order before
        // it is saved and returned.
        Collections.sort(newList);
        saveRecentFontList(newList);
        return newList;
    }

    /**
     * Stores face picture entries as a JSON array of JSON strings under the per-user store.
     */
    private void saveRecentFacePic(List<RecentPath> list) {
        List<String> pathStrList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            String json = JsonUtils.toJson(list.get(i));
            pathStrList.add(json);
        }

        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            String json = JsonUtils.toJson(pathStrList);
            userPreferences.putString("recent_face_pic", json);
        }
    }

    /**
     * Removes only the first entry whose path matches. The list is still sorted and saved when
     * nothing matches, and with no user nothing is saved.
     */
    public ArrayList<RecentPath> removeRecentFacePic(String path) {
        ArrayList<RecentPath> pathList = getRecentFacePic();
        for (int i = 0; i < pathList.size(); i++) {
            RecentPath p = pathList.get(i);
            // TextUtils.equals tolerates null on either side, so a null path can match a stored
            // null path.
            if (TextUtils.equals(p.getPath(), path)) {
                pathList.remove(i);
                break;
            }
        }
        Collections.sort(pathList);
        saveRecentFacePic(pathList);
        return pathList;
    }

    public ArrayList<RecentPath> addRecentFacePic(String path) {
        // The new entry takes the current time, so re-adding a path refreshes its time rather than
        // creating a second entry.
        RecentPath recentPath = new RecentPath(path, System.currentTimeMillis());
        List<RecentPath> pathList = getRecentFacePic();
        HashMap<String, RecentPath> pathMap = new HashMap<>();
        for (int i = 0; i < pathList.size(); i++) {
            pathMap.put(pathList.get(i).getPath(), pathList.get(i));
        }
        // Keyed by path, so at most one entry per path survives; the new one replaces any older
        // entry.
        pathMap.put(recentPath.getPath(), recentPath);

        ArrayList<RecentPath> newList = new ArrayList<>();
        for (Map.Entry<String, RecentPath> entry : pathMap.entrySet()) {
            newList.add(entry.getValue());
        }

        // Sorted with RecentPath's natural order before saving, so the stored list is already in
        // that order.
        Collections.sort(newList);
        saveRecentFacePic(newList);
        return newList;
    }

    /**
     * Returns entries in stored order without sorting; the add and remove methods sort before
     * saving. With no user the list is empty.
     */
    public ArrayList<RecentPath> getRecentFacePic() {
        ArrayList<RecentPath> recentList = null;
        List<String> pathStrList = null;
        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            String string = userPreferences.getString("recent_face_pic", "");
            if (!TextUtils.isEmpty(string)) {
                pathStrList = new Gson().fromJson(string, new TypeToken<List<String>>() {
                }.getType());
            } else {
                pathStrList = new ArrayList<>();
            }
        }

        recentList = new ArrayList<>();

        if (pathStrList != null) {
            for (int i = 0; i < pathStrList.size(); i++) {
                RecentPath bean = JsonUtils.fromJson(pathStrList.get(i), RecentPath.class);
                if (bean != null) {
                    recentList.add(bean);
                }
            }
        }

        return recentList;
    }

    /**
     * Serializes each face material entry on its own, then stores the array under one per-user
     * key.
     */
    private void saveRecentFaceData(List<RecentMaterial> faceDataList) {

        List<String> faceDataStrList = new ArrayList<>();
        for (int i = 0; i < faceDataList.size(); i++) {
            String json = JsonUtils.toJson(faceDataList.get(i));
            faceDataStrList.add(json);
        }

        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            String json = JsonUtils.toJson(faceDataStrList);
            userPreferences.putString("recent_material_face", json);
        }
    }

    /**
     * Never returns null; entries that fail to parse are dropped and no sort is applied on read.
     */
    public ArrayList<RecentMaterial> getRecentFaceData() {
        ArrayList<RecentMaterial> recentList = null;
        List<String> faceDataStrList = null;
        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            String string = userPreferences.getString("recent_material_face", "");
            if (!TextUtils.isEmpty(string)) {
                faceDataStrList = new Gson().fromJson(string, new TypeToken<List<String>>() {
                }.getType());
            } else {
                faceDataStrList = new ArrayList<>();
            }
        }

        recentList = new ArrayList<>();

        if (faceDataStrList != null) {
            for (int i = 0; i < faceDataStrList.size(); i++) {
                RecentMaterial bean = JsonUtils.fromJson(faceDataStrList.get(i), RecentMaterial.class);
                if (bean != null) {
                    recentList.add(bean);
                }
            }
        }

        return recentList;
    }

    /**
     * Wraps the material with the current time and merges by id, so a material used again replaces
     * its earlier entry.
     */
    public ArrayList<RecentMaterial> addRecentFaceData(MaterialData materialData) {
        RecentMaterial recentData = new RecentMaterial(materialData, System.currentTimeMillis());
        List<RecentMaterial> faceDataList = getRecentFaceData();
        HashMap<Integer, RecentMaterial> faceDataHashMap = new HashMap<>();
        for (int i = 0; i < faceDataList.size(); i++) {
            faceDataHashMap.put(faceDataList.get(i).getId(), faceDataList.get(i));
        }
        // Put last, so the fresh time wins over a stored entry with the same id.
        faceDataHashMap.put(recentData.getId(), recentData);

        ArrayList<RecentMaterial> newList = new ArrayList<>();
        for (Map.Entry<Integer, RecentMaterial> entry : faceDataHashMap.entrySet()) {
            newList.add(entry.getValue());
        }

        // The sort restores a defined order after the unordered HashMap pass, and the list is
        // saved in that order.
        Collections.sort(newList);
        saveRecentFaceData(newList);
        return newList;
    }

    private void saveRecentMaterialTemplateData(int type, List<RecentMaterialTemplate> materialTemplateDataList) {
        // Type 0 and any value other than 1 or 2 share the "all" key, so for example type 5 reads
        // and writes the same list as type 0.
        String key = "recent_material_template_data_all";
        if (type == 0) {
            key = "recent_material_template_data_all";
        } else if (type == 1) {
            key = "recent_material_template_data_poster";
        } else if (type == 2) {
            key = "recent_material_template_data_story";
        }

        List<String> materialTemplateDataStrList = new ArrayList<>();
        for (int i = 0; i < materialTemplateDataList.size(); i++) {
            String json = JsonUtils.toJson(materialTemplateDataList.get(i));
            materialTemplateDataStrList.add(json);
        }
        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            String json = JsonUtils.toJson(materialTemplateDataStrList);
            userPreferences.putString(key, json);
        }
    }

    public ArrayList<RecentMaterialTemplate> getRecentMaterialTemplateData(int type) {
        ArrayList<RecentMaterialTemplate> recentList = null;
        List<String> materialTemplateDataStrList = null;
        PreferenceStore userPreferences = getUserPreferences();
        if (userPreferences != null) {
            // The key must be chosen exactly as in saveRecentMaterialTemplateData, or reads and
            // writes for a type would use different lists.
            String key = "recent_material_template_data_all";
            if (type == 0) {
                key = "recent_material_template_data_all";
            } else if (type == 1) {
                key = "recent_material_template_data_poster";
            } else if (type == 2) {
                key = "recent_material_template_data_story";
            }

            String string = userPreferences.getString(key, "");
            if (!TextUtils.isEmpty(string)) {
                materialTemplateDataStrList = new Gson().fromJson(string, new TypeToken<List<String>>() {
                }.getType());
            } else {
                materialTemplateDataStrList = new ArrayList<>();
            }
        }

        recentList = new ArrayList<>();

        if (materialTemplateDataStrList != null) {
            for (int i = 0; i < materialTemplateDataStrList.size(); i++) {
                RecentMaterialTemplate bean = JsonUtils.fromJson(materialTemplateDataStrList.get(i), RecentMaterialTemplate.class);
                if (bean != null) {
                    recentList.add(bean);
                }
            }
        }

        return recentList;
    }

    /**
     * Each type keeps its own list: adding under type 1 leaves the type 2 list untouched, and the
     * same template may appear in both.
     */
    public ArrayList<RecentMaterialTemplate> addRecentMaterialTemplateData(int type, MaterialTemplateData materialData) {
        RecentMaterialTemplate recentData = new RecentMaterialTemplate(materialData, System.currentTimeMillis());
        List<RecentMaterialTemplate> faceDataList = getRecentMaterialTemplateData(type);
        HashMap<Integer, RecentMaterialTemplate> faceDataHashMap = new HashMap<>();
        for (int i = 0; i < faceDataList.size(); i++) {
            faceDataHashMap.put(faceDataList.get(i).getId(), faceDataList.get(i));
        }
        // Keyed by template id, so one entry per id per type, holding the latest time.
        faceDataHashMap.put(recentData.getId(), recentData);

        ArrayList<RecentMaterialTemplate> newList = new ArrayList<>();
        for (Map.Entry<Integer, RecentMaterialTemplate> entry : faceDataHashMap.entrySet()) {
            newList.add(entry.getValue());
        }

        // Sorted with RecentMaterialTemplate's natural order before saving, like the other recent
        // lists.
        Collections.sort(newList);
        saveRecentMaterialTemplateData(type, newList);
        return newList;
    }

}
