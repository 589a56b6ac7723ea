/*
 * Fetches category lists and per-category resource lists from a remote service through RemoteData,
 * parses the JSON replies into model objects and hands them to the callback given to the
 * constructor. Each public loader first calls judgment(), then queues a ThreadPoolRunnable whose
 * onBackground fetches and parses into its own items list and errorMessage, and whose onEnd
 * reports an empty list through onFailed and a non-empty one through onSuccessSort, onSuccessData
 * or a PagedResultCallback. Which result methods fire depends on which callback interfaces the
 * callback implements, and results for an interface it lacks are dropped. Several loaders merge
 * server entries with locally stored records from the style, subtitle, transition, effect and
 * filter stores to carry over download state and to delete stale files. recycle() sets a flag that
 * suppresses every later callback and cuts short the parse loops that test it.
 */
package com.pelvovik.mvp.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntRange;

import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.WebMusicInfo;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.equalizer.EqualizerResponse;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.template.TemplateShowInfo;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.model.FilterItem;
import com.dalrivio.camera.utils.ApiClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.PathUtils2;
import app.media.RemoteData;
import common.StyleUtils;
import app.media.TimeUtils;

import store.ContentModel;
import event.EffectEventBus;
import store.StyleStore;
import store.SubtitleStore;
import store.TransitionStore;

import tts.NetworkMediaItem;

import style.ShelterMediaManager;
import cache.SubtitleCache;

import media.MediaItem;

public class SortModel {

    /**
     * Log tag used by getAnchorList and getCopywritingMaterList, the two loaders that only log a
     * JSON error instead of storing it as the failure message.
     */
    private static final String TAG = "SortModel";
    private static final String sAppKey = "appkey";
    /**
     * Keys of the paging object read by the paged template loader and by getMusic: there the
     * reply's data field is an object holding these two page numbers and a nested data array.
     */
    private static final String sCurrentPage = "current_page";
    private static final String sLastPage = "last_page";
    private static final String sData = "data";

    /**
     * Per-entry JSON keys. They are mostly read with optString, optInt or optLong, which give an
     * empty string or zero for an absent key; where a loader uses getString instead, a missing key
     * throws and ends that reply's parse.
     */
    private static final String sId = "id";
    private static final String sName = "name";
    private static final String sNameEn = "name_en";
    private static final String sType = "type";
    private static final String sIcon = "icon";
    private static final String sIconChecked = "icon_checked";
    private static final String sIconUnchecked = "icon_unchecked";

    private static final String sCover = "cover";
    private static final String sCover2 = "cover2";
    private static final String sVideo = "video";
    private static final String sFile = "file";
    private static final String sUpdateTime = "updatetime";
    private static final String sDuration = "duration";
    /**
     * Status key of every reply. A value of 0 means success; any other value makes the loaders
     * copy the reply's msg field into errorMessage. Most loaders read it with getInt, so a reply
     * without it raises JSONException and the exception text becomes the error instead.
     */
    private static final String sCode = "code";
    private static final String sMsg = "msg";
    private static final String sExtra = "extra";
    private static final String sExtraBg = "bg";
    private static final String sWidth = "width";
    private static final String sHeight = "height";
    private static final String sTextNeed = "text_need";
    private static final String sPictureNeed = "picture_need";
    private static final String sVideoNeed = "video_need";

    /**
     * Needed by judgment() for the network check and by every loader for the load_http_failed
     * message. With a null context every loader returns at once without any callback.
     */
    private final Context mContext;
    //sort
    private final String mTypeUrl;
    //data
    private final String mDataUrl;
    /**
     * Resource type passed to RemoteData by getApiSort and getCategory. It is the only request
     * parameter that can change after construction: getTemplateSort overwrites it, and the new
     * value stays for every later call on this instance.
     */
    private String mType;
    /**
     * Receiver of all results. Its runtime interfaces decide which success method is called; see
     * onSuccessSort and onSuccessData.
     */
    private final ResultCallback mCallBack;

    /**
     * Filled by getTransition before its task is queued and read by findBuiltInName while the
     * reply is parsed. The two arrays are parallel: index i of one names the same built-in
     * transition as index i of the other.
     */
    private String[] mBuiltInName;
    private String[] mBuiltInNameEn;

    /**
     * Only stores the arguments; no request is made until a loader is called. typeUrl serves the
     * category list calls, dataUrl every per-category data call.
     */
    public SortModel(Context context, String typeUrl, String dataUrl, String type, ResultCallback callback) {
        mContext = context;
        mTypeUrl = typeUrl;
        mDataUrl = dataUrl;
        mType = type;
        mCallBack = callback;
    }

    /**
     * Set by recycle() and never cleared. Every result path checks it, and several parse loops
     * also test it so they stop reading entries once the owner is gone.
     */
    private boolean isRecycled = false;


    /**
     * Call when the owner of the callback is finished. Tasks already queued still run their
     * request, but their results and failures are no longer delivered.
     */
    public void recycle() {
        isRecycled = true;
    }

    /**
     * 返回为true表示不需要更多的操作
     */
    private boolean judgment() {
        // Without a callback or context nothing could be reported, so the call is dropped silently
        // rather than through onFailed.
        if (mCallBack == null || mContext == null) {
            return true;
        }
        // A result of 0 is treated as offline: the caller gets the please_check_network message
        // right away and no task is queued.
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            onFailed(mContext.getString(R.string.please_check_network));
            return true;
        }
        return false;
    }

    private void onFailed(String msg) {
        // Shared failure path for all loaders. msg may be null when a reply had code 0 but no
        // usable entries, because errorMessage is only set on an empty reply, a non-zero code or a
        // JSON error.
        if (mCallBack == null || isRecycled) {
            return;
        }
        mCallBack.onFailed(msg);
    }

    //-----------应用程序编程接口-------------

    public interface ResultCallback {
        void onFailed(String msg);
    }

    /**
     * Callback for category lists only. A callback implementing SortAndListResultCallback receives
     * the same data without this interface.
     */
    public interface SortResultCallback extends ResultCallback {
        void onSortData(ArrayList<ISortApi> items);
    }

    /**
     * Delivers a parsed category list. SortResultCallback is tested first, so a callback
     * implementing both interfaces gets onSortData once, through the first cast. A callback of any
     * other type receives nothing.
     */
    private void onSuccessSort(ArrayList<ISortApi> apis) {
        if (mCallBack == null || isRecycled) {
            return;
        }
        if (mCallBack instanceof SortResultCallback) {
            ((SortResultCallback) mCallBack).onSortData(apis);
        } else if (mCallBack instanceof SortAndListResultCallback) {
            ((SortAndListResultCallback) mCallBack).onSortData(apis);
        }
    }

    /**
     * Fetches the categories of mType without an id filter; -1 selects the unfiltered request in
     * getApiSort(int).
     */
    public void getApiSort() {
        getApiSort(-1);
    }

    /**
     * identity picks the request: any value above 0, say 5, goes to getSortListById with 5, while
     * 0 or a negative value such as the -1 from the no-argument overload goes to getSortList.
     */
    public void getApiSort(final int identity) {
        if (judgment()) {
            return;
        }
        // items and errorMessage are this task's own state: onBackground writes them and onEnd
        // reads them to choose between onFailed and onSuccessSort. The same pattern repeats in
        // every loader below.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<ISortApi> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json;
                if (identity > 0) {
                    json = RemoteData.getSortListById(mTypeUrl, mType, identity);
                } else {
                    json = RemoteData.getSortList(mTypeUrl, mType);
                }
                // An empty or null reply is treated as a transport failure; only a non-empty
                // string is parsed.
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            // Expects a code and a data array of category objects. getJSONArray and getJSONObject
            // throw when data or an element is missing or of another type, which ends parsing with
            // the exception text as the error; entries added before that point stay in items.
            private void parseResponse(String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {

                        JSONArray data = root.getJSONArray(sData);
                        int length = data.length();
                        JSONObject item;
                        if (length > 0) {
                            for (int i = 0; i < length; i++) {
                                item = data.getJSONObject(i);
                                ISortApi api = new ISortApi();
                                api.setId(item.optString(sId));
                                api.setName(item.optString(sName));
                                api.setNameEn(item.optString(sNameEn));
                                api.setType(item.optString(sType));
                                api.setIcon(item.optString(sIcon));
                                api.setIconChecked(item.optString(sIconChecked));
                                api.setIconUnchecked(item.optString(sIconUnchecked));
                                api.setUpdatetime(item.optString(sUpdateTime));
                                // extra is optional: when absent the background colour is left
                                // unset, and when present without bg the colour becomes an empty
                                // string.
                                JSONObject extra = item.optJSONObject(sExtra);
                                if (extra != null) {
                                    api.setBgColor(extra.optString(sExtraBg));
                                }
                                items.add(api);
                            }
                        }
                    } else {
                        // A non-zero code means the server refused the request; its msg text, or
                        // an empty string if msg is absent, becomes the failure message.
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                // An empty list is always a failure, even for a valid reply that listed no
                // categories; that case reaches onFailed with a null message. A partial list left
                // by a parse error counts as success.
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessSort(items);
                }
            }
        });
    }

    //------------------data----------------

    public interface ListResultCallback extends ResultCallback {
        /**
         * Receives a per-category list with the id it belongs to; the element type depends on
         * which loader was called, so the list is raw.
         */
        void onListData(List items, String id);
    }

    /**
     * Accepted by both onSuccessSort and onSuccessData, so a single callback can receive
     * categories and the contents of a category.
     */
    public interface SortAndListResultCallback<E> extends ResultCallback {
        void onSortData(ArrayList<ISortApi> items);

        void onListData(List<E> items, String id);
    }


    /**
     * Used only by the paged template loader and getMusic; current and last are the page numbers
     * read from the reply, which lets the caller tell whether a page current + 1 exists.
     */
    public interface PagedResultCallback<T> extends ResultCallback {
        void onPageData(List<T> items, String id, int current, int last);
    }

    /**
     * Delivers any per-category list. SortAndListResultCallback is checked before
     * ListResultCallback; a PagedResultCallback or plain ResultCallback gets nothing from this
     * path, so loaders using it need one of the two list interfaces.
     */
    private void onSuccessData(List items, String sortId) {
        if (mCallBack == null || isRecycled) {
            return;
        }
        if (mCallBack instanceof SortAndListResultCallback) {
            ((SortAndListResultCallback) mCallBack).onListData(items, sortId);
        } else if (mCallBack instanceof ListResultCallback) {
            ((ListResultCallback) mCallBack).onListData(items, sortId);
        }
    }

    /**
     * 获取当前 Type 下的 所有分类
     */
    public void getCategory(ISortApi iSortApi) {
        // Shortcut that requests the category with the id of the given object; a null argument
        // throws here before any check.
        getCategory(iSortApi.getId());
    }

    /**
     * Loads the items of one category of mType from mDataUrl and reports them as ICategoryApi
     * objects under sortId.
     */
    public void getCategory(String sortId) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<ICategoryApi> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getData(mDataUrl, mType, sortId);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        // optJSONArray returns null when data is missing or not an array, which
                        // leaves items empty without raising an error, so the caller gets onFailed
                        // with a null message.
                        JSONArray root_data = root.optJSONArray(sData);
                        JSONObject item;
                        if (root_data != null) {

                            // The loop also stops early once recycle() has been called; whatever
                            // onEnd then reports is suppressed by the recycled checks.
                            for (int i = 0, length = root_data.length(); i < length && !isRecycled; i++) {
                                item = root_data.getJSONObject(i);
                                if (item != null) {
                                    ICategoryApi api = new ICategoryApi();
                                    // id is read with getString, so an entry without it aborts the
                                    // rest of the parse with a JSONException; earlier entries stay
                                    // in items.
                                    api.setId(item.getString(sId));
                                    api.setName(item.optString(sName));
                                    api.setFile(item.optString(sFile));
                                    api.setCover(item.optString(sCover));
                                    api.setCover2(item.optString(sCover2));
                                    api.setUpdatetime(item.optString(sUpdateTime));
                                    // The server duration is multiplied by 1000: a value of 15 is
                                    // stored as 15000, and a missing duration becomes 0.
                                    api.setDuration(item.optInt(sDuration) * 1000);
                                    // The local path is derived from the file URL so that a later
                                    // download check can find the file; it is set whether or not
                                    // the file exists yet.
                                    api.setLocalPath(PathUtils2.getCategoryPath(api.getFile()));
                                    items.add(api);
                                }
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, sortId);
                }
            }
        });
    }

    /**
     * Loads templates without paging. Unlike most loaders the resource type comes from the
     * category argument rather than mType; the result is reported under sortId.
     */
    public void getTemplate(String sortId, String category) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<TemplateShowInfo> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getData(mDataUrl, category, sortId);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray root_data = root.optJSONArray(sData);
                        if (root_data != null) {
                            JSONObject obj;
                            String name;
                            for (int i = 0, length = root_data.length(); i < length && !isRecycled; i++) {
                                obj = root_data.getJSONObject(i);
                                if (obj != null) {
                                    TemplateShowInfo info = new TemplateShowInfo();
                                    info.setLocal(false);
                                    info.setId(obj.optString(sId));
                                    info.setName(obj.optString(sName));
                                    info.setFile(obj.optString(sFile));
                                    info.setCover(obj.optString(sCover));
                                    info.setWidth(obj.optInt(sWidth));
                                    info.setHeight(obj.optInt(sHeight));
                                    // When a non-empty video value is given and a local copy
                                    // exists at the path getTemplateVideoPath maps it to, the
                                    // local path replaces the remote value; otherwise the reply's
                                    // value, possibly empty, is kept.
                                    name = obj.optString(sVideo);
                                    if (!TextUtils.isEmpty(name)) {
                                        String result = PathUtils2.getTemplateVideoPath(name);
                                        if (FileUtils.isExist(result)) {
                                            name = result;
                                        }
                                    }
                                    info.setVideo(name);
                                    info.setTextNeed(obj.optInt(sTextNeed));
                                    info.setPictureNeed(obj.optInt(sPictureNeed));
                                    info.setVideoNeed(obj.optInt(sVideoNeed));
                                    items.add(info);
                                }
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, sortId);
                }
            }
        });
    }

    /**
     * Comma-separated name lists sent as the exclusion argument of getDataExcluding:
     * DISABLE_ANIM_SUB by getWordAnim, DISABLE_ANIM by getStickerAnim and getNewAnim.
     */
    private final String DISABLE_ANIM_SUB = "手写1,手写2,手写3,手写4,手写5,手写6,手写7";
    private final String DISABLE_ANIM = "手绘1,手绘2,手绘3,手绘4,手绘5,手绘6,手绘7";


    /**
     * Loads ani_sticker animations for sortId, leaving out the names in DISABLE_ANIM. sortCode
     * only affects display names, and only when RemoteData.useIndexedNames() is on.
     */
    public void getStickerAnim(String sortId, String sortCode) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<AnimInfo> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getDataExcluding(mDataUrl, "ani_sticker", sortId, DISABLE_ANIM);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json, sortId);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json, String category) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray root_data = root.optJSONArray(sData);
                        JSONObject item;
                        if (root_data != null) {
                            String name_v = null;
                            // With indexed names enabled, the prefix is the first character of
                            // sortCode, e.g. "Bounce" gives "B"; with an empty sortCode no prefix
                            // is set and the server names are kept.
                            if (RemoteData.useIndexedNames() && !TextUtils.isEmpty(sortCode) && sortCode.length() >= 1) {
                                name_v = sortCode.substring(0, 1);
                            }
                            // Every sticker animation gets classify 0; getNewAnim passes its from
                            // value in this position instead.
                            int classify = 0;

                            for (int i = 0, length = root_data.length(); i < length && !isRecycled; i++) {
                                item = root_data.optJSONObject(i);
                                if (item != null) {
                                    String url = item.optString(sFile);
                                    String name = item.optString(sName);
                                    String cover = item.optString(sCover);
                                    String localUrl = PathUtils2.getAnimPath(url);
                                    // The number comes from the array index plus one, not from a
                                    // running count, so if element 1 is not an object, elements 0
                                    // and 2 are named B1 and B3.
                                    if (RemoteData.useIndexedNames() && name_v != null) {
                                        name = name_v + (i + 1);
                                    }
                                    AnimInfo customInfo = new AnimInfo(name, cover, classify, url);
                                    customInfo.setLocalFilePath(localUrl);
                                    customInfo.setNetworkId(sortId, item.optString(sId));
                                    // Download state is read from the file system at parse time:
                                    // the item counts as downloaded only if a file already exists
                                    // at the path derived from its URL.
                                    customInfo.setDownloaded(FileUtils.isExist(localUrl));
                                    items.add(customInfo);
                                }
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, sortId);
                }
            }
        });
    }

    /**
     * Same flow as getStickerAnim but for the ani_subtitle type with DISABLE_ANIM_SUB as the
     * exclusion list.
     */
    public void getWordAnim(String sortId, String sortCode) {
        if (judgment()) {
            return;
        }

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<AnimInfo> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getDataExcluding(mDataUrl, "ani_subtitle", sortId, DISABLE_ANIM_SUB);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json, sortId);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json, String category) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray root_data = root.optJSONArray(sData);
                        JSONObject item;
                        if (root_data != null) {
                            for (int i = 0, length = root_data.length(); i < length && !isRecycled; i++) {
                                item = root_data.optJSONObject(i);
                                // The prefix is recomputed on each pass but depends only on
                                // sortCode, so all entries share it.
                                String name_v = null;
                                if (RemoteData.useIndexedNames() && !TextUtils.isEmpty(sortCode) && sortCode.length() >= 1) {
                                    name_v = sortCode.substring(0, 1);
                                }
                                if (item != null) {
                                    String url = item.optString(sFile);
                                    String name = item.optString(sName);
                                    String cover = item.optString(sCover);
                                    String localUrl = PathUtils2.getAnimPath(url);
                                    if (RemoteData.useIndexedNames() && name_v != null) {
                                        name = name_v + (i + 1);
                                    }
                                    // Word animations always get classify 0.
                                    AnimInfo customInfo = new AnimInfo(name, cover, 0, url);
                                    customInfo.setLocalFilePath(localUrl);
                                    customInfo.setNetworkId(sortId, item.optString(sId));
                                    customInfo.setDownloaded(FileUtils.isExist(localUrl));
                                    items.add(customInfo);
                                }
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, sortId);
                }
            }
        });
    }

    /**
     * Loads animate2 entries for sortId, excluding DISABLE_ANIM. from is stored in each AnimInfo
     * and also used as the result's id.
     */
    public void getNewAnim(String sortId, final int from) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<AnimInfo> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getDataExcluding(mDataUrl, "animate2", sortId, DISABLE_ANIM);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json, sortId, from);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json, String category, int from) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray root_data = root.optJSONArray(sData);
                        JSONObject item;
                        if (root_data != null) {
                            for (int i = 0, length = root_data.length(); i < length && !isRecycled; i++) {
                                item = root_data.optJSONObject(i);
                                if (item != null) {
                                    String url = item.optString(sFile);
                                    String name = item.optString(sName);
                                    String cover = item.optString(sCover);
                                    String localUrl = PathUtils2.getAnimPath(url);
                                    AnimInfo customInfo = new AnimInfo(name, cover, from, url);
                                    customInfo.setLocalFilePath(localUrl);
                                    customInfo.setNetworkId(sortId, item.optString(sId));
                                    customInfo.setDownloaded(FileUtils.isExist(localUrl));
                                    items.add(customInfo);
                                }
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    // The callback receives from as a string, e.g. from 3 arrives as "3", not the
                    // requested sortId.
                    onSuccessData(items, String.valueOf(from));
                }
            }
        });
    }

    /**
     * 遮罩
     */
    public void getShelterFromData(String id) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<StyleInfo> items = new ArrayList<>();

            @Override
            public void onBackground() {
                // Loads effect_faceblock resources for category id and merges them with the styles
                // stored in StyleStore, so entries whose files are already downloaded keep their
                // local state.
                String json = RemoteData.getData(mDataUrl, "effect_faceblock", id);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json, id);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json, String category) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray root_data = root.getJSONArray(sData);
                        JSONObject item;
                        String tag;
                        StyleInfo info;
                        int length = root_data.length();
                        StyleInfo findInfo;
                        if (length > 0) {
                            // The stored styles are read once per reply and matched against each
                            // entry by findMatch; the list is cleared once the loop is done.
                            ArrayList<StyleInfo> localMs = StyleStore.getInstance().getAll(true);
                            for (int i = 0; i < length; i++) {
                                item = root_data.getJSONObject(i);
                                info = new StyleInfo(true, false);
                                info.code = item.optString(sName);//名称
                                info.caption = item.optString(sFile);//下载地址
                                // pid comes from the hash of the name and index from the hash of
                                // the file URL, so two entries with the same file URL share an
                                // index.
                                info.pid = info.code.hashCode();
                                // cover2 is preferred as the icon; cover is only read when cover2
                                // is missing or empty.
                                tag = item.optString(sCover2);
                                if (!TextUtils.isEmpty(tag)) {
                                    info.icon = tag;
                                } else {
                                    info.icon = item.optString(sCover);
                                }
                                info.nTime = item.optLong(sUpdateTime);
                                info.st = StyleUtils.StyleType.special;
                                info.index = info.caption.hashCode();
                                info.category = category;
                                info.resourceId = item.optString(sId);
                                // A stored style matches when its file URL and custom-api flag
                                // equal the new entry's. Without a match the new entry keeps
                                // whatever download state its constructor gave it.
                                findInfo = findMatch(localMs, info);
                                if (findInfo != null) {
                                    if (StyleStore.getInstance().isChanged(info, findInfo)) { //不一致，需要重新下载
                                        info.isdownloaded = false;
                                    } else { //一致，则不需要下载
                                        // The stored download flag is carried over, and for a
                                        // downloaded style its local path too; readConfig then
                                        // reloads the style's settings into info from that path.
                                        info.isdownloaded = findInfo.isdownloaded;
                                        if (info.isdownloaded) {
                                            info.mlocalpath = findInfo.mlocalpath;
                                            StyleUtils.readConfig(new File(info.mlocalpath), info);
                                        }
                                    }
                                }
                                items.add(info);
                                // Each entry is also put into ShelterMediaManager, whether or not
                                // the result is later delivered.
                                ShelterMediaManager.getInstance().put(info);
                            }
                            // The whole fetched list, with its merged download state, is written
                            // back to StyleStore; this runs only when the reply had at least one
                            // entry.
                            StyleStore.getInstance().saveAll(items);
                            if (localMs != null) {
                                localMs.clear();
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, id);
                }
            }

            // Linear search over the stored styles; returns the first match, or null when nothing
            // matches or the store gave no list.
            private StyleInfo findMatch(ArrayList<StyleInfo> localMs, StyleInfo info) {
                if (null != localMs) {
                    for (int i = 0, size = localMs.size(); i < size; i++) {
                        StyleInfo localStyleInfo = localMs.get(i);
                        if (localStyleInfo.caption.equals(info.caption) && localStyleInfo.isbUseCustomApi() == info.isbUseCustomApi()) {
                            return localStyleInfo;
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Same flow as getShelterFromData but for the stickers type; both write into StyleStore and
     * ShelterMediaManager.
     */
    public void getStickerData(String id) {
        if (judgment()) {
            return;
        }

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<StyleInfo> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getData(mDataUrl, "stickers", id);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json, id);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json, String category) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray root_data = root.getJSONArray(sData);
                        JSONObject item;
                        String tag;
                        StyleInfo info;
                        int length = root_data.length();
                        StyleInfo findInfo;
                        if (length > 0) {
                            ArrayList<StyleInfo> localMs = StyleStore.getInstance().getAll(true);
                            for (int i = 0; i < length; i++) {
                                item = root_data.getJSONObject(i);
                                info = new StyleInfo(true, false);
                                info.code = item.optString(sName);//名称
                                info.caption = item.optString(sFile);//下载地址
                                info.pid = info.code.hashCode();
                                tag = item.optString(sCover2);
                                if (!TextUtils.isEmpty(tag)) {
                                    info.icon = tag;
                                } else {
                                    info.icon = item.optString(sCover);
                                }
                                info.nTime = item.optLong(sUpdateTime);
                                info.st = StyleUtils.StyleType.special;
                                info.index = info.caption.hashCode();
                                info.category = category;
                                info.resourceId = item.optString(sId);
                                // The stored style found here decides, through isChanged, whether
                                // the local files can be reused, exactly as in getShelterFromData.
                                findInfo = findMatch(localMs, info);
                                if (findInfo != null) {
                                    if (StyleStore.getInstance().isChanged(info, findInfo)) { //不一致，需要重新下载
                                        info.isdownloaded = false;
                                    } else { //一致，则不需要下载
                                        info.isdownloaded = findInfo.isdownloaded;
                                        if (info.isdownloaded) {
                                            info.mlocalpath = findInfo.mlocalpath;
                                            StyleUtils.readConfig(new File(info.mlocalpath), info);
                                        }
                                    }
                                }
                                items.add(info);
                                ShelterMediaManager.getInstance().put(info);
                            }
                            StyleStore.getInstance().saveAll(items);
                            if (localMs != null) {
                                localMs.clear();
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, id);
                }
            }

            private StyleInfo findMatch(ArrayList<StyleInfo> localMs, StyleInfo info) {
                if (null != localMs) {
                    for (int i = 0, size = localMs.size(); i < size; i++) {
                        StyleInfo localStyleInfo = localMs.get(i);
                        if (localStyleInfo.caption.equals(info.caption) && localStyleInfo.isbUseCustomApi() == info.isbUseCustomApi()) {
                            return localStyleInfo;
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Loads sub_title styles for id and merges them with SubtitleStore. The second StyleInfo flag
     * is true here, unlike in the sticker loaders, and the hash fields are taken from other
     * strings.
     */
    public void getSubtitle(String id) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<StyleInfo> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getData(mDataUrl, "sub_title", id);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json, id);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json, String category) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray root_data = root.getJSONArray(sData);
                        JSONObject item;
                        StyleInfo info;
                        int length = root_data.length();
                        StyleInfo findInfo;
                        if (length > 0) {
                            ArrayList<StyleInfo> localMs = SubtitleStore.getInstance().getAll(true);
                            for (int i = 0; i < length; i++) {
                                item = root_data.getJSONObject(i);
                                info = new StyleInfo(true, true);
                                info.code = item.optString(sName);//名称
                                info.caption = item.optString(sFile);//下载地址
                                info.icon = item.optString(sCover);
                                // Here pid is the hash of the file URL and index the hash of the
                                // cover, where the sticker loaders hash the name and the file URL.
                                info.pid = info.caption.hashCode();
                                info.index = info.icon.hashCode();
                                info.nTime = item.optLong(sUpdateTime);
                                info.resourceId = item.optString(sId);
                                info.category = category;
                                findInfo = findMatch(localMs, info);
                                if (findInfo != null) {
                                    if (SubtitleStore.getInstance().isChanged(info, findInfo)) { //不一致，需要重新下载
                                        info.isdownloaded = false;
                                    } else { //一致，则不需要下载
                                        info.isdownloaded = findInfo.isdownloaded;
                                        if (info.isdownloaded) {
                                            info.mlocalpath = findInfo.mlocalpath;
                                            StyleUtils.readConfig(new File(info.mlocalpath), info);
                                        }
                                    }
                                }
                                items.add(info);
                                // Every entry is added to SubtitleCache; what is saved afterwards
                                // is everything SubtitleCache.getAll() returns rather than items.
                                SubtitleCache.getInstance().put(info);
                            }
                            if (localMs != null) {
                                localMs.clear();
                            }
                            // Saving happens only when the reply had entries, and after the local
                            // list has been cleared.
                            ArrayList<StyleInfo> localMs2 = SubtitleCache.getInstance().getAll();
                            SubtitleStore.getInstance().saveAll(localMs2);
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, id);
                }
            }

            private StyleInfo findMatch(ArrayList<StyleInfo> localMs, StyleInfo info) {
                if (null != localMs) {
                    for (int i = 0, size = localMs.size(); i < size; i++) {
                        StyleInfo localStyleInfo = localMs.get(i);
                        // Unlike the sticker loaders' findMatch, stored entries with an empty
                        // caption are skipped here, so they never match.
                        if (!TextUtils.isEmpty(localStyleInfo.caption) && localStyleInfo.caption.equals(info.caption) && localStyleInfo.isbUseCustomApi() == info.isbUseCustomApi()) {
                            return localStyleInfo;
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Loads transitions for id, matches them to TransitionStore records by file URL and marks
     * built-in ones. context supplies the localized built-in names; mContext still supplies the
     * failure message.
     */
    public void getTransition(Context context, String id) {
        if (judgment()) {
            return;
        }
        // Both name tables are rebuilt on every call, before the task is queued, so
        // findBuiltInName can read them while the reply is parsed.
        mBuiltInName = new String[]{"叠化", "闪黑", "闪白", "上移", "下移", "左移", "右移"};
        // Localized names in the same order as mBuiltInName; findBuiltInName returns the entry
        // from this array, and it also becomes the URL of a built-in item.
        mBuiltInNameEn = new String[]{context.getString(R.string.show_style_item_recovery), context.getString(R.string.show_style_item_flash_black),
                context.getString(R.string.show_style_item_flash_white), context.getString(R.string.show_style_item_to_up),
                context.getString(R.string.show_style_item_to_down), context.getString(R.string.show_style_item_to_left),
                context.getString(R.string.show_style_item_to_right)};

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<TransitionInfo> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getData(mDataUrl, "transition", id);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json, id);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json, String id) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray data = root.getJSONArray(sData);
                        int length = data.length();
                        if (length > 0) {
                            // Stored transitions are read once per reply; findByUrl compares their
                            // URL with each entry's file URL.
                            List<TransitionInfo> musics = TransitionStore.getInstance().getAll();
                            for (int i = 0; i < length; i++) {
                                JSONObject item = data.optJSONObject(i);

                                String name = item.optString(sName);
                                String url = item.optString(sFile);
                                String cover = item.optString(sCover);
                                long updateTime = item.optLong(sUpdateTime);
                                String resId = item.optString(sId);
                                TransitionInfo localInfo = findByUrl(musics, url);
                                boolean isUpdate = false;
                                // A stored record whose update time differs from the server's is
                                // stale: its local files are deleted and the entry is rebuilt
                                // without a local path.
                                if (localInfo != null && updateTime != localInfo.getUpdatetime()) {
                                    FileUtils.deleteAll(localInfo.getLocalPath());
                                    isUpdate = true;
                                }
                                // A server name equal to either a Chinese built-in name or its
                                // localized twin marks a built-in transition; e.g. a name equal to
                                // the show_style_item_flash_black string returns that same string.
                                String builtIn = findBuiltInName(name);
                                // Stale record: the fresh entry, with an empty local path, is
                                // saved to the store; if it is built-in, its URL becomes the
                                // localized name.
                                if (isUpdate) {
                                    FileUtils.deleteAll(localInfo.getLocalPath());
                                    TransitionInfo customInfo = new TransitionInfo(url, cover, name, "", updateTime);
                                    if (!TextUtils.isEmpty(builtIn)) {
                                        customInfo.setBuiltIn();
                                        customInfo.setUrl(builtIn);
                                    }
                                    customInfo.setNetworkId(id, resId);
                                    items.add(customInfo);
                                    TransitionStore.getInstance().save(customInfo);
                                } else if (localInfo != null) {
                                    localInfo.setUpdatetime(updateTime);
                                    localInfo.setCover(cover);
                                    String localUrl = localInfo.getLocalPath();
                                    // Built-in items ignore local files and are not saved to the
                                    // store.
                                    if (!TextUtils.isEmpty(builtIn)) {
                                        TransitionInfo customInfo = new TransitionInfo(url, cover, name, "", updateTime);
                                        customInfo.setBuiltIn();
                                        customInfo.setUrl(builtIn);
                                        customInfo.setNetworkId(id, resId);
                                        items.add(customInfo);
                                    } else if (FileUtils.isExist(localUrl)) {
                                        TransitionInfo customInfo = new TransitionInfo(url, cover, name, localUrl, updateTime);

                                        File file = new File(localUrl);
                                        // A folder is a JSON transition if any file name in it
                                        // contains "json" in any case; the first such file ends
                                        // the scan, and a folder without one gets no format flag.
                                        if (file.isDirectory()) {
                                            File[] fileList = file.listFiles();
                                            if (fileList != null) {
                                                for (File file1 : fileList) {
                                                    if (file1.getName().toLowerCase().contains("json")) { //表示该特效为json特效 不用本地化判断特效是否下载
                                                        customInfo.setJson();
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            // For a single file the type is read from the path:
                                            // "glsl" anywhere in it wins, otherwise "jpg" or
                                            // "jfif" marks an image, e.g. "/x/Fade.JPG" becomes a
                                            // jpg transition.
                                            if (localUrl.toLowerCase().contains("glsl")) {
                                                customInfo.setGlsl();
                                            } else if (localUrl.toLowerCase().contains("jpg") || localUrl.toLowerCase().contains("jfif")) {
                                                customInfo.setJpg();
                                            }
                                        }
                                        // The core filter id is looked up in TransitionManager by
                                        // the remote URL, not by the local path.
                                        customInfo.setCoreFilterId(TransitionManager.getInstance().getFilterId(url));
                                        customInfo.setNetworkId(id, resId);
                                        items.add(customInfo);
                                    } else {
                                        // Record known but its file is gone: a fresh entry with an
                                        // empty local path is saved over it.
                                        TransitionInfo customInfo = new TransitionInfo(url, cover, name, "", updateTime);
                                        customInfo.setNetworkId(id, resId);
                                        TransitionStore.getInstance().save(customInfo);
                                        items.add(customInfo);
                                    }
                                } else {
                                    // No stored record: a fresh entry is reported but not saved;
                                    // built-in names get the built-in flag and the localized URL
                                    // as in the stale case.
                                    TransitionInfo customInfo = new TransitionInfo(url, cover, name, "", updateTime);
                                    if (!TextUtils.isEmpty(builtIn)) {
                                        customInfo.setBuiltIn();
                                        customInfo.setUrl(builtIn);
                                    }
                                    customInfo.setNetworkId(id, resId);
                                    items.add(customInfo);
                                }
                            }
                            if (musics != null) {
                                musics.clear();
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, id);
                }
            }

            // Returns the first stored transition whose URL equals fileUrl, or null when there is
            // none or the store gave no list.
            private TransitionInfo findByUrl(List<TransitionInfo> musics, String fileUrl) {
                if (musics != null) {
                    for (int i = 0, size = musics.size(); i < size; i++) {
                        TransitionInfo musicInfo = musics.get(i);
                        if (TextUtils.equals(fileUrl, musicInfo.getUrl())) {
                            return musicInfo;
                        }
                    }
                }
                return null;
            }

            // Checks both tables at the same index; returns null when getTransition has not filled
            // them or the name matches neither.
            private String findBuiltInName(String name) {
                if (mBuiltInName != null && mBuiltInNameEn != null) {
                    for (int i = 0; i < mBuiltInName.length; i++) {
                        if (mBuiltInName[i].equals(name) || mBuiltInNameEn[i].equals(name)) {
                            return mBuiltInNameEn[i];
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Loads cloud_video material for categoryId; isNetwork switches the request between
     * RemoteData.getNetworkData and getData, and both replies are parsed the same way.
     */
    public void getMaterial(boolean isNetwork, String categoryId) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<MaterialLibrary> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json;
                if (isNetwork) {
                    json = RemoteData.getNetworkData(mDataUrl, "cloud_video", categoryId);
                } else {
                    json = RemoteData.getData(mDataUrl, "cloud_video", categoryId);
                }
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray root_data = root.optJSONArray(sData);
                        JSONObject item;
                        if (root_data != null) {
                            for (int i = 0, length = root_data.length(); i < length && !isRecycled; i++) {
                                item = root_data.getJSONObject(i);
                                if (item != null) {
                                    // file and cover are read with getString, so an entry lacking
                                    // either aborts the parse; entries before it are still
                                    // reported as a successful partial list.
                                    String url = item.getString(sFile);
                                    String coverUrl = item.getString(sCover);
                                    String name = item.optString(sName);
                                    int duration = item.optInt(sDuration, 0);
                                    // Duration is multiplied by 1000, e.g. 8 becomes 8000; a
                                    // missing value gives 0.
                                    MaterialLibrary info = new MaterialLibrary(url, coverUrl, name, duration * 1000);
                                    items.add(info);
                                }
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, categoryId);
                }
            }
        });
    }

    /**
     * 封面模板
     */
    public void getCoverTemplate(String sortId) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<CoverTemplateInfo> items = new ArrayList<>();

            @Override
            public void onBackground() {
                // Fetches templatecover entries for sortId; sortId is also stored in each
                // CoverTemplateInfo as its category.
                String json = RemoteData.getData(mDataUrl, "templatecover", sortId);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json, sortId);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json, String category) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray data = root.getJSONArray(sData);
                        int length = data.length();

                        if (length > 0) {
                            CoverTemplateInfo info;
                            JSONObject item;
                            String tag;
                            File file;
                            for (int i = 0; i < length; i++) {
                                item = data.getJSONObject(i);
                                // cover2 is preferred; cover is only read when cover2 is missing
                                // or empty, and the chosen value becomes the item's cover.
                                tag = item.optString(sCover2);
                                if (TextUtils.isEmpty(tag)) {
                                    tag = item.optString(sCover);
                                }
                                info = new CoverTemplateInfo(category, item.optString(sId), item.optString(sFile), tag);
                                // tag is reused for the cache folder: the cover template root
                                // joined with the decimal hash of the file URL, e.g. a hash of
                                // 12345 gives a folder named 12345 under that root.
                                tag = PathUtils2.joinPath(PathUtils2.getCoverTemplateRoot(), String.valueOf(info.getUrl().hashCode()));

                                // Only an existing CoverTemplate directory inside that folder sets
                                // the path; otherwise the item has no local path.
                                file = new File(tag, "CoverTemplate");
                                if (file.isDirectory()) {
                                    info.setPath(file.getAbsolutePath());
                                }
                                items.add(info);
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, sortId);
                }
            }
        });
    }

    /**
     * 特效
     */
    public void getEffectsData(String sortId, String fromTab) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<EffectFilterInfo> items = new ArrayList<>();

            @Override
            public void onBackground() {

                // Loads specialeffects entries for sortId; fromTab is passed through unchanged to
                // every EffectFilterInfo.
                String json = RemoteData.getData(mDataUrl, "specialeffects", sortId);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json, sortId, fromTab);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json, String category, String fromTab) {
                // effects of category 71 get a fixed duration of 1
                boolean isSpecial = Integer.toString(71).equals(category);
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray data = root.getJSONArray(sData);
                        int length = data.length();
                        String url;
                        JSONObject item;

                        if (length > 0) {
                            // All stored effects are read once from EffectEventBus; findByFile
                            // matches them to entries by file URL.
                            List<EffectFilterInfo> musics = EffectEventBus.getInstance().getAll();
                            EffectFilterInfo localInfo;
                            for (int i = 0; i < length; i++) {
                                item = data.getJSONObject(i);

                                String fileName = item.optString(sName);
                                url = item.optString(sFile);
                                String coverUrl = item.optString(sCover);
                                long updateTime = item.optLong(sUpdateTime);
                                String resId = item.optString(sId);
                                localInfo = findByFile(musics, url);

                                boolean isUpdate = false;
                                // A stored effect with a different update time is stale: its local
                                // files are deleted and the store entry is replaced through update
                                // with the fresh info, which has no local path.
                                if (localInfo != null && updateTime != localInfo.getUpdatetime()) {
                                    FileUtils.deleteAll(localInfo.getLocalPath());
                                    isUpdate = true;
                                }
                                EffectFilterInfo effectFilterInfo = new EffectFilterInfo(fileName, url, coverUrl, updateTime, fromTab);
                                effectFilterInfo.setNetworkId(category, resId);
                                // The effect id is the hash of its file URL, so the same URL
                                // always yields the same id across fetches.
                                effectFilterInfo.setId(url.hashCode());
                                // The fixed duration set here can still be replaced below by the
                                // duration of a registered core filter.
                                if (isSpecial) {
                                    effectFilterInfo.setDuration(1.0f);
                                }

                                if (isUpdate) {
                                    EffectEventBus.getInstance().update(effectFilterInfo);
                                } else if (localInfo != null) {
                                    String localUrl = localInfo.getLocalPath();
                                    // A current record whose file is still on disk passes its
                                    // local path, parameter lists and, when registered, its core
                                    // filter id to the fresh info.
                                    if (!TextUtils.isEmpty(localUrl) && FileUtils.isExist(localUrl)) {
                                        effectFilterInfo.setLocalPath(localInfo.getLocalPath());
                                        // When getRegistered gives 0, no core id, colour or
                                        // duration is copied.
                                        int coreId = EffectManager.getInstance().getRegistered(effectFilterInfo.getFile());
                                        effectFilterInfo.setParamList(EffectManager.getInstance().getParamList(localUrl));
                                        effectFilterInfo.setEffectRepeats(EffectManager.getInstance().getRepeatParamList(localUrl));
                                        // A registered effect takes colour and duration from the
                                        // registered info, which overrides the fixed category
                                        // duration set above.
                                        if (coreId != 0) {
                                            effectFilterInfo.setCoreFilterId(coreId);
                                            EffectFilterInfo temp = EffectManager.getInstance().getRegisterFilterInfo(coreId);
                                            if (temp != null) {
                                                effectFilterInfo.setColor(temp.getColor());
                                                effectFilterInfo.setDuration(temp.getDuration());
                                            }
                                        }
                                    }
                                }
                                items.add(effectFilterInfo);
                            }
                            // The fresh list, refreshed records included, is written back to
                            // EffectEventBus; this only runs when the reply had entries.
                            EffectEventBus.getInstance().saveAll(items);
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, sortId);
                }
            }

            /**
             * 根据文件下载地址查询
             */
            private EffectFilterInfo findByFile(List<EffectFilterInfo> musics, String fileUrl) {
                // Returns the first stored effect whose file equals fileUrl, or null.
                if (musics != null) {
                    for (int i = 0, size = musics.size(); i < size; i++) {
                        EffectFilterInfo musicInfo = musics.get(i);
                        if (musicInfo.getFile().equals(fileUrl)) {
                            return musicInfo;
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * Loads bg_style images for sortId. Neither this nor getBooksStyle tests isRecycled in its
     * loop; the recycled checks at delivery still apply.
     */
    public void getBackgroundData(String sortId) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<ImageBean> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getData(mDataUrl, "bg_style", sortId);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray root_data = root.optJSONArray(sData);
                        if (root_data != null) {
                            for (int i = 0, length = root_data.length(); i < length; i++) {
                                JSONObject item = root_data.getJSONObject(i);
                                ImageBean bean = new ImageBean(item.optString(sFile), item.optString(sCover));
                                String net_url = bean.getFileUrl();
                                // The local path is the image path for the MD5 of the file URL, so
                                // the same URL always maps to the same file; it is set whether or
                                // not that file exists.
                                String local_url = PathUtils2.getImagePath(MD5.getMD5(net_url));
                                bean.setLocalPath(local_url);
                                items.add(bean);
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, sortId);
                }
            }
        });
    }

    /**
     * Same parsing as getBackgroundData for the books_style type.
     */
    public void getBooksStyle(String sortId) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<ImageBean> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getData(mDataUrl, "books_style", sortId);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray root_data = root.optJSONArray(sData);
                        if (root_data != null) {
                            for (int i = 0, length = root_data.length(); i < length; i++) {
                                JSONObject item = root_data.getJSONObject(i);
                                ImageBean bean = new ImageBean(item.optString(sFile), item.optString(sCover));
                                String net_url = bean.getFileUrl();
                                String local_url = PathUtils2.getImagePath(MD5.getMD5(net_url));
                                bean.setLocalPath(local_url);
                                items.add(bean);
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, sortId);
                }
            }
        });
    }

    /**
     * 换音
     */
    public void getAnchorList(String type, String lang) {
        // Loads text-to-speech voices of the edge_tts_language type; type is the request id and
        // lang only labels the result for the callback.
        if (judgment()) {
            return;
        }

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<ItemVoice> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getData(mDataUrl, "edge_tts_language", type);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    // optInt is used, so a reply without code counts as success; a non-zero code
                    // leaves items empty with no message, because this loader sets errorMessage
                    // only for an empty reply.
                    if (root.optInt(sCode) == 0) {
                        JSONArray data = root.optJSONArray(sData);
                        if (data != null && data.length() > 0) {
                            int length = data.length();
                            JSONObject obj;
                            JSONObject extra;
                            String name, friendlyName, cover;
                            boolean isZh;
                            for (int i = 0; i < length; i++) {
                                obj = data.getJSONObject(i);
                                if (obj != null) {
                                    extra = obj.optJSONObject(sExtra);
                                    // Entries without an extra object are skipped; extra supplies
                                    // the Locale, ShortName and FriendlyName values.
                                    if (extra != null) {
                                        name = obj.optString(sName);
                                        cover = obj.optString(sCover);
                                        // Any locale containing "zh" in any case, such as "zh-CN",
                                        // keeps the server name; other locales try to show a name
                                        // cut out of FriendlyName.
                                        isZh = extra.optString("Locale").toLowerCase().contains("zh");
                                        if (!isZh) {
                                            friendlyName = extra.optString("FriendlyName");
                                            if (!TextUtils.isEmpty(friendlyName)) {
                                                int index = friendlyName.indexOf("Online");
                                                // the voice name sits between a fixed 9-character prefix and "Online"
                                                if (9 < index && index < friendlyName.length()) {
                                                    friendlyName = friendlyName.substring(9, index);
                                                } else {
                                                    friendlyName = null;
                                                }
                                            }
                                        } else {
                                            friendlyName = null;
                                        }
                                        // The display name falls back to the server name when
                                        // FriendlyName is empty or has no usable "Online" marker;
                                        // e.g. a FriendlyName without "Online" gives index -1,
                                        // which fails the range check and leaves name in place.
                                        ItemVoice itemVoice = new ItemVoice(TextUtils.isEmpty(friendlyName) ? name
                                                : friendlyName, extra.optString("ShortName"),
                                                extra.optString("Locale"));
                                        itemVoice.setCover(cover);
                                        items.add(itemVoice);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors are only logged here, so a parse error leaves errorMessage null.
                    Log.e(TAG, "loadData: " + e.getMessage());
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, lang);
                }
            }
        });
    }

    /**
     * Static parser that needs no instance or callback: turns a paint list reply into AnimPaint
     * objects with local paths. It returns an empty list for empty input, a non-zero code or a
     * JSON error, and a partial list when an error occurs midway.
     */
    public static List<AnimPaint> parsePaintList(String json) {
        List<AnimPaint> items = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return items;
        }
        try {
            JSONObject root = new JSONObject(json);
            if (root.getInt(sCode) == 0) {
                JSONArray data = root.getJSONArray(sData);
                int length = data.length();
                JSONObject item;
                AnimPaint info;
                String url, localFile;
                File localFolder, folder;
                File[] folderArray;
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        item = data.getJSONObject(i);
                        info = new AnimPaint(item.optString(sId),
                                item.optString(sCover), item.optString(sFile));
                        url = info.getUrl();
                        // Entries with an empty URL are added without a local path.
                        if (!TextUtils.isEmpty(url)) {
                            // The local path starts as the paint folder derived from the URL; if
                            // that folder holds a subfolder, the first one listFiles returns is
                            // used instead. listFiles gives null when the folder does not exist,
                            // which keeps the base folder path.
                            folder = localFolder = new File(PathUtils2.getPaintDir(url));
                            localFile = localFolder.getAbsolutePath();
                            folderArray = localFolder.listFiles();
                            if (folderArray != null) {
                                for (File file : folderArray) {
                                    if (file.isDirectory()) {
                                        folder = file;
                                        localFile = folder.getAbsolutePath();
                                        break;
                                    }
                                }
                            }
                            info.setLocalPath(localFile);
                        }
                        items.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Loads text_template items; each WordTemplateInfo records the request id and its own server
     * id as its source.
     */
    public void getSubtitleTemplate(String id) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<WordTemplateInfo> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getData(mDataUrl, "text_template", id);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray root_data = root.getJSONArray(sData);
                        int length = root_data.length();

                        if (length > 0) {
                            WordTemplateInfo info;
                            JSONObject item;
                            for (int i = 0; i < length; i++) {
                                item = root_data.getJSONObject(i);
                                info = new WordTemplateInfo(item.optString(sFile), item.optString(sCover));
                                info.setSource(id, item.optString(sId));
                                items.add(info);
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, id);
                }
            }
        });
    }

    /**
     * Loads speech_text entries for id and labels the result with key instead. As in
     * getAnchorList, a missing code counts as success and JSON errors are only logged.
     */
    public void getCopywritingMaterList(String id, String key) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<NetworkMediaItem> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getData(mDataUrl, "speech_text", id);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.optInt(sCode) == 0) {
                        JSONArray data = root.optJSONArray(sData);
                        if (data != null && data.length() > 0) {
                            int length = data.length();
                            JSONObject obj;
                            NetworkMediaItem itemVoice;
                            for (int i = 0; i < length; i++) {
                                obj = data.getJSONObject(i);
                                itemVoice = new NetworkMediaItem(obj.optString(sId), obj.optString(sName), obj.optString(sFile));
                                items.add(itemVoice);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "loadData: " + e.getMessage());
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    // The callback sees key as the list id, not the id that was requested.
                    onSuccessData(items, key);
                }
            }
        });
    }

    /**
     * Loads bg_matting media for id; each MediaItem carries the request id as its category.
     */
    public void getMediaList(String id) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<MediaItem> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getData(mDataUrl, "bg_matting", id);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json, id);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json, String category) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray data = root.optJSONArray(sData);
                        if (data != null) {
                            JSONObject item;
                            String url, cover, _id;
                            MediaItem info;
                            for (int i = 0, length = data.length(); i < length && !isRecycled; i++) {
                                item = data.optJSONObject(i);
                                if (item != null) {
                                    url = item.optString(sFile);
                                    cover = item.optString(sCover);
                                    _id = item.optString(sId);
                                    info = new MediaItem(url, cover, category, _id);
                                    items.add(info);
                                }
                            }
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, id);
                }
            }
        });
    }

    /**
     * Builds a fixed flower list from app assets without any request, yet it still goes through
     * judgment(), so it fails with the network message when offline.
     */
    public void getFlower(String id) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<Flower> items = new ArrayList<>();

            @Override
            public void onBackground() {
                // i runs from 1 to 16, giving 16 entries: flower1.zip with cover flower_1.png
                // through flower16.zip with flower_16.png, each with "0" and its number as the
                // last two arguments.
                for (int i = 1; i < 17; i++) {
                    items.add(new Flower("asset://flower/flower" + i + ".zip", "file:///android_asset/flower/flower_" + i + ".png", "0", String.valueOf(i)));
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    onSuccessData(items, id);
                }
            }
        });
    }

    /**
     * Changes mType for this instance and loads its categories; later getCategory calls also use
     * the new type.
     */
    public void getTemplateSort(String type) {
        mType = type;
        getApiSort();
    }

    /**
     * Paged template loader: isSearch chooses searchTemplateList or getTemplateList, page starts
     * at 1, and results go only to a PagedResultCallback.
     */
    public void getTemplate(String id, String classify, boolean isSearch, @IntRange(from = 1) int page) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            int currentPage, lastPage;
            private String errorMessage;
            private final ArrayList<TemplateShowInfo> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json;
                if (isSearch) {
                    json = RemoteData.searchTemplateList(mDataUrl, classify, id, page);
                } else {
                    json = RemoteData.getTemplateList(mDataUrl, classify, id, page);
                }
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject root = new JSONObject(json);
                        if (root.getInt(sCode) == 0) {
                            // Two reply shapes are accepted: data as an object holding
                            // current_page, last_page and an inner data array, or data as a plain
                            // array, which is treated as page 1 of 1.
                            JSONObject root_data = root.optJSONObject(sData);
                            JSONArray data;
                            if (root_data != null) {
                                currentPage = root_data.getInt(sCurrentPage);
                                lastPage = root_data.getInt(sLastPage);
                                data = root_data.getJSONArray(sData);
                            } else {
                                currentPage = 1;
                                lastPage = 1;
                                data = root.optJSONArray(sData);
                            }
                            // No array means nothing to show; returning here leaves items empty
                            // and errorMessage null, so onEnd reports a failure without a message.
                            if (data == null) {
                                return;
                            }
                            JSONObject obj;
                            TemplateShowInfo info;
                            for (int i = 0, length = data.length(); i < length; i++) {
                                obj = data.getJSONObject(i);
                                info = new TemplateShowInfo();
                                //非本地
                                info.setLocal(false);
                                info.setId(obj.optString(sId));
                                info.setName(obj.optString(sName));
                                info.setFile(obj.optString(sFile));
                                info.setCover(obj.optString(sCover));
                                info.setWidth(obj.optInt(sWidth));
                                info.setHeight(obj.optInt(sHeight));

                                String url = obj.optString(sVideo);
                                if (!TextUtils.isEmpty(url)) {
                                    String result = PathUtils2.getTemplateVideoPath(url);
                                    if (FileUtils.isExist(result)) {
                                        url = result;
                                    }
                                }
                                info.setVideo(url);
                                info.setTextNeed(obj.optInt(sTextNeed));
                                info.setPictureNeed(obj.optInt(sPictureNeed));
                                info.setVideoNeed(obj.optInt(sVideoNeed));
                                items.add(info);
                            }
                        } else {
                            errorMessage = root.optString(sMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorMessage = e.getMessage();
                    }
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            @Override
            public void onEnd() {
                // Failures use onFailed as usual, but a non-empty page is delivered only to a
                // PagedResultCallback; after recycle() or with another callback type it is
                // dropped.
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else if (mCallBack == null || isRecycled) {
                } else if (mCallBack instanceof PagedResultCallback) {
                    ((PagedResultCallback) mCallBack).onPageData(items, id, currentPage, lastPage);
                }
            }
        });
    }

    /**
     * Loads one page of music of the given type for id; like the paged template loader it reports
     * through PagedResultCallback.
     */
    public void getMusic(String type, String id, int page) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private int currentPage, lastPage;
            private final List<WebMusicInfo> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getMusicList(mDataUrl, type, id, page);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        // Here data must be an object with paging fields; a plain array or a
                        // missing field raises JSONException.
                        JSONObject root_data = root.getJSONObject(sData);
                        currentPage = root_data.getInt(sCurrentPage);
                        lastPage = root_data.getInt(sLastPage);
                        JSONArray musics = root_data.getJSONArray(sData);
                        for (int i = 0; i < musics.length(); i++) {
                            JSONObject music = musics.getJSONObject(i);
                            WebMusicInfo info = new WebMusicInfo();
                            info.setMusicUrl(music.optString(sFile));//下载地址
                            info.setMusicName(music.optString(sName));//名称
                            info.setId(music.optLong(sId));//id
                            // Duration is multiplied by 1000; for the "audio" type it is raised to
                            // at least 1000, so 0 becomes 1000 and 3 becomes 3000, while other
                            // types keep 0.
                            int duration = music.optInt(sDuration) * 1000;
                            if ("audio".equals(type)) {
                                info.setDuration(Math.max(1000, duration));
                            } else {
                                info.setDuration(duration);
                            }
                            // The local path is derived from the music URL before checkExists is
                            // called on the item.
                            String local_url = PathUtils2.getMusicPath(info.getMusicUrl());
                            info.setLocalPath(local_url);
                            info.checkExists();
                            items.add(info);
                        }
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else if (mCallBack == null || isRecycled) {
                } else if (mCallBack instanceof PagedResultCallback) {
                    ((PagedResultCallback) mCallBack).onPageData(items, id, currentPage, lastPage);
                }
            }
        });
    }

    /**
     * Loads filter cubes of the type ApiClient.getFilterCubeType() gives, for sortCode, merges
     * them with ContentModel records by URL and reports them under sortName.
     */
    public void getFilterData(String sortName, String sortCode, String key) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private String errorMessage;
            private final ArrayList<FilterItem> items = new ArrayList<>();

            @Override
            public void onBackground() {
                String json = RemoteData.getData(mDataUrl, ApiClient.getFilterCubeType(), sortCode);
                if (!TextUtils.isEmpty(json)) {
                    parseResponse(json, sortCode, key);
                } else {
                    errorMessage = mContext.getString(R.string.load_http_failed);
                }
            }

            private void parseResponse(String json, String id, String key) {
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.getInt(sCode) == 0) {
                        JSONArray data = root.getJSONArray(sData);
                        int length = data.length();
                        if (!TextUtils.isEmpty(key) && key.length() > 3) {
                            key = key.substring(0, 1);
                        }
                        JSONObject item;
                        if (length > 0) {
                            for (int i = 0; i < length; i++) {
                                item = data.getJSONObject(i);

                                String url = item.optString(sFile);
                                String coverUrl = item.optString(sCover2);
                                String resId = item.optString(sId);

                                long updateTime = item.optLong(sUpdateTime);
                                String name = item.optString(sName);

                                // Each entry is matched to a stored filter by its file URL through
                                // ContentModel.
                                FilterItem localInfo = ContentModel.getInstance().findByUrl(url);

                                boolean isUpdate = false;
                                // A stored filter with a different update time is stale: its files
                                // are deleted, and the stored object itself is reused with an
                                // empty local path and the new cover, name, time and network id.
                                if (localInfo != null && updateTime != localInfo.getUpdatetime()) {
                                    FileUtils.deleteAll(localInfo.getLocalPath());
                                    isUpdate = true;
                                }
                                if (isUpdate) {
                                    localInfo.setCover(coverUrl);
                                    localInfo.setName(name);
                                    localInfo.setLocalPath("");
                                    localInfo.setUpdatetime(updateTime);
                                    localInfo.setNetworkId(id, resId);
                                    items.add(localInfo);
                                    // The stale record is removed from ContentModel by URL; its
                                    // refreshed object is in items and goes through saveAll below.
                                    ContentModel.getInstance().delete(localInfo.getUrl());
                                } else {
                                    // Prepared for the cases below; it is only reported when no
                                    // stored record exists or the stored record's file is missing.
                                    FilterItem filterItem = new FilterItem(0, url, coverUrl, name, "", updateTime);
                                    filterItem.setNetworkId(id, resId);
                                    // A current record is reused, with cover, name and network id
                                    // refreshed, only while its local file still exists; its
                                    // update time is refreshed in either case.
                                    if (localInfo != null) {
                                        localInfo.setUpdatetime(updateTime);
                                        String localUrl = localInfo.getLocalPath();
                                        if (!TextUtils.isEmpty(localUrl) && FileUtils.isExist(localUrl)) {
                                            localInfo.setCover(coverUrl);
                                            localInfo.setName(name);
                                            localInfo.setNetworkId(id, resId);
                                            items.add(localInfo);
                                        } else {
                                            items.add(filterItem);
                                        }
                                    } else {
                                        items.add(filterItem);
                                    }
                                }
                            }
                        }
                        // saveAll runs whenever the code is 0, even when the data array is empty.
                        ContentModel.getInstance().saveAll(items);
                    } else {
                        errorMessage = root.optString(sMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    // Results are labelled with sortName, not the sortCode used in the request.
                    onSuccessData(items, sortName);
                }
            }
        });
    }

    /**
     * Builds the equalizer presets from app assets without a request; judgment() still needs a
     * network connection first.
     */
    public void getEqualizer(Context context) {
        if (judgment()) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {

            private final ArrayList<EqualizerResponse> items = new ArrayList<>();
            private String errorMessage = null;

            @Override
            public void onBackground() {
                try {
                    // TimeUtils.getContext() supplies the assets, while the preset names come from
                    // the context argument.
                    String[] list = TimeUtils.getContext().getAssets().list("eq/");
                    // Presets are added only when the eq asset folder lists at least one file; the
                    // 21 zip names below are not checked against that listing.
                    if (list.length > 0) {
                        // The string array must hold at least 21 names, read by index 0 to 20; a
                        // shorter array throws ArrayIndexOutOfBoundsException, which the
                        // IOException handler below does not catch.
                        String[] eq_name_array = context.getResources().getStringArray(R.array.vemultitrack_eq_list);
                        // Each preset pairs an asset zip, the name at the same position and a
                        // fixed numeric id passed as a string.
                        items.add(new EqualizerResponse("asset://eq/" + "1.zip", eq_name_array[0], String.valueOf(46743524)));
                        items.add(new EqualizerResponse("asset://eq/" + "2.zip", eq_name_array[1], String.valueOf(47667045)));
                        items.add(new EqualizerResponse("asset://eq/" + "3.zip", eq_name_array[2], String.valueOf(48590566)));
                        items.add(new EqualizerResponse("asset://eq/" + "4.zip", eq_name_array[3], String.valueOf(49514087)));
                        items.add(new EqualizerResponse("asset://eq/" + "5.zip", eq_name_array[4], String.valueOf(50437608)));
                        items.add(new EqualizerResponse("asset://eq/" + "6.zip", eq_name_array[5], String.valueOf(51361129)));
                        items.add(new EqualizerResponse("asset://eq/" + "7.zip", eq_name_array[6], String.valueOf(52284650)));
                        items.add(new EqualizerResponse("asset://eq/" + "8.zip", eq_name_array[7], String.valueOf(53208171)));
                        items.add(new EqualizerResponse("asset://eq/" + "9.zip", eq_name_array[8], String.valueOf(54131692)));
                        items.add(new EqualizerResponse("asset://eq/" + "10.zip", eq_name_array[9], String.valueOf(1448648402)));
                        items.add(new EqualizerResponse("asset://eq/" + "11.zip", eq_name_array[10], String.valueOf(1449571923)));
                        items.add(new EqualizerResponse("asset://eq/" + "12.zip", eq_name_array[11], String.valueOf(1450495444)));
                        items.add(new EqualizerResponse("asset://eq/" + "13.zip", eq_name_array[12], String.valueOf(1451418965)));
                        items.add(new EqualizerResponse("asset://eq/" + "14.zip", eq_name_array[13], String.valueOf(1452342486)));
                        items.add(new EqualizerResponse("asset://eq/" + "15.zip", eq_name_array[14], String.valueOf(1453266007)));
                        items.add(new EqualizerResponse("asset://eq/" + "16.zip", eq_name_array[15], String.valueOf(1454189528)));
                        items.add(new EqualizerResponse("asset://eq/" + "17.zip", eq_name_array[16], String.valueOf(1455113049)));
                        items.add(new EqualizerResponse("asset://eq/" + "18.zip", eq_name_array[17], String.valueOf(1456036570)));
                        items.add(new EqualizerResponse("asset://eq/" + "19.zip", eq_name_array[18], String.valueOf(1456960091)));
                        items.add(new EqualizerResponse("asset://eq/" + "20.zip", eq_name_array[19], String.valueOf(1477277553)));
                        items.add(new EqualizerResponse("asset://eq/" + "21.zip", eq_name_array[20], String.valueOf(1478201074)));
                    }
                } catch (IOException e) {
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    onFailed(errorMessage);
                } else {
                    // The presets are delivered under the id "0".
                    onSuccessData(items, "0");
                }
            }
        });
    }
}
