package com.dalrivio.camera.model;

import android.text.TextUtils;

import com.dalrivio.camera.utils.ApiClient;
import com.dalrivio.camera.utils.StoragePaths;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.pelvovik.model.ISortApi;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the camera panels' server lists: the sorts of one type (filters, cloud music, recorder
 * templates) from the type URL, then each sort's items from the data URL, or one page of a sort's
 * sounds. Requests run on the thread pool; the answer ({@code {"code":0,"data":...}}) is reported on the
 * main thread. After {@link #cancel()} nothing is reported.
 */
public class SortLoader {
    /** Type of the recorder's AE templates. */
    public static final String TYPE_TEMPLATE = "recorderAE";
    /** Type of the camera's cloud music. */
    public static final String TYPE_CLOUD_MUSIC = "cloud_music";

    /** What a sort list and its sorts' items report. */
    public interface SortLoadCallback {
        void onSortLoaded(ArrayList<ISortApi> sorts);

        /**
         * The items of one sort: FilterItem, MideTorInfo or MusicInfo2 after the loader's type (filters,
         * templates, cloud music), else the answer's JSONObjects.
         */
        void onDataLoaded(List list, String sortId);

        void onFailed();

        /** Every requested sort has answered. */
        void onListLoaded(List list);
    }

    /** What a paged sound list reports. */
    public interface SoundLoadCallback<T> {
        void onSoundsLoaded(List<T> result, String sortId, int currentPage, int countPage);

        void onSortLoaded(List result);

        void onFailed();
    }

    private final SortLoadCallback sortCallback;
    private final SoundLoadCallback soundCallback;
    private final String typeUrl;
    private final String dataUrl;
    private final String type;
    private volatile boolean cancelled;
    private int pending;

    public SortLoader(SortLoadCallback callback, String typeUrl, String dataUrl, String type) {
        this.sortCallback = callback;
        this.soundCallback = null;
        this.typeUrl = typeUrl;
        this.dataUrl = dataUrl;
        this.type = type;
    }

    public SortLoader(SoundLoadCallback callback, String typeUrl, String dataUrl, String type) {
        this.sortCallback = null;
        this.soundCallback = callback;
        this.typeUrl = typeUrl;
        this.dataUrl = dataUrl;
        this.type = type;
    }

    /** Stops every answer still to come. */
    public void cancel() {
        cancelled = true;
    }

    private void failed() {
        if (cancelled) {
            return;
        }
        if (sortCallback != null) {
            sortCallback.onFailed();
        } else if (soundCallback != null) {
            soundCallback.onFailed();
        }
    }

    /** Loads the sort list of the loader's type. */
    public void load() {
        if (TextUtils.isEmpty(typeUrl)) {
            failed();
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private final ArrayList<ISortApi> sorts = new ArrayList<>();

            @Override
            public void onBackground() {
                JSONArray data = dataArray(ApiClient.postRequest(typeUrl, type));
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject o = data.optJSONObject(i);
                    if (o == null) {
                        continue;
                    }
                    ISortApi sort = new ISortApi();
                    sort.setId(o.optString("id"));
                    sort.setName(o.optString("name"));
                    sort.setNameEn(o.optString("name_en"));
                    sort.setType(o.optString("type"));
                    sort.setIcon(o.optString("icon"));
                    sort.setIconChecked(o.optString("icon_checked"));
                    sort.setIconUnchecked(o.optString("icon_unchecked"));
                    sort.setUpdatetime(o.optString("updatetime"));
                    sorts.add(sort);
                }
            }

            @Override
            public void onEnd() {
                if (cancelled) {
                    return;
                }
                if (sorts.isEmpty()) {
                    failed();
                } else if (sortCallback != null) {
                    sortCallback.onSortLoaded(sorts);
                } else if (soundCallback != null) {
                    soundCallback.onSortLoaded(sorts);
                }
            }
        });
    }

    /** Loads the items of one sort; the name is the sort's, for the items that keep it. */
    public void selectSort(String sortId, String sortName) {
        if (TextUtils.isEmpty(dataUrl) || sortCallback == null) {
            failed();
            return;
        }
        pending++;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private final List<Object> items = new ArrayList<>();

            @Override
            public void onBackground() {
                JSONArray data = dataArray(ApiClient.postRequestWithCategory(dataUrl, type, sortId));
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject o = data.optJSONObject(i);
                    if (o != null) {
                        items.add(parseItem(o, sortId, i == 0));
                    }
                }
            }

            @Override
            public void onEnd() {
                pending--;
                if (cancelled) {
                    return;
                }
                if (items.isEmpty()) {
                    sortCallback.onFailed();
                } else {
                    sortCallback.onDataLoaded(items, sortId);
                }
                if (pending == 0) {
                    sortCallback.onListLoaded(items);
                }
            }
        });
    }

    /** Loads one page (from 1) of a sort's sounds, the paged answer {@code data: {current_page, last_page, data}}. */
    public void loadPage(String mediaType, String sortId, int page) {
        if (TextUtils.isEmpty(dataUrl)) {
            failed();
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private final List<MusicInfo2> sounds = new ArrayList<>();
            private int currentPage = page;
            private int lastPage = page;
            private boolean ok;

            @Override
            public void onBackground() {
                String json = ApiClient.postPagedRequest(dataUrl, mediaType, sortId, page);
                try {
                    JSONObject root = json == null ? null : new JSONObject(json);
                    if (root == null || root.optInt("code", -1) != 0) {
                        return;
                    }
                    JSONObject paged = root.getJSONObject("data");
                    currentPage = paged.optInt("current_page", page);
                    lastPage = paged.optInt("last_page", currentPage);
                    JSONArray data = paged.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        JSONObject o = data.optJSONObject(i);
                        if (o != null) {
                            sounds.add(parseMusic(o, "audio".equals(mediaType)));
                        }
                    }
                    ok = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onEnd() {
                if (cancelled) {
                    return;
                }
                if (!ok) {
                    failed();
                } else if (soundCallback != null) {
                    soundCallback.onSoundsLoaded(sounds, sortId, currentPage, lastPage);
                }
            }
        });
    }

    /** The "data" array of a code-0 answer, or null. */
    private static JSONArray dataArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            return root.optInt("code", -1) == 0 ? root.optJSONArray("data") : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Object parseItem(JSONObject o, String sortId, boolean first) {
        if (TextUtils.equals(type, ApiClient.getFilterCubeType())) {
            String file = o.optString("file");
            FilterItem item = new FilterItem(0, file, o.optString("cover"), o.optString("name"),
                    StoragePaths.getFilterFile(o.optString("name") + "_" + o.optString("id")),
                    o.optLong("updatetime"));
            // A filter's id is its sort's id; the item's own id is its resource id.
            item.setNetworkId(sortId, o.optString("id"));
            item.setSortId(sortId, first);
            return item;
        } else if (TextUtils.equals(type, TYPE_TEMPLATE)) {
            MideTorInfo info = new MideTorInfo();
            info.setUrl(o.optString("file"));
            info.setName(o.optString("name"));
            info.setIconPath(o.optString("cover"));
            info.setCoverUrl(o.optString("cover"));
            info.setVideoUrl(o.optString("video"));
            info.setUpdatetime(o.optString("updatetime"));
            info.setGroupId(sortId);
            return info;
        } else if (TextUtils.equals(type, TYPE_CLOUD_MUSIC)) {
            return parseMusic(o, false);
        }
        return o;
    }

    /** A sound: the server gives seconds, kept as milliseconds (at least one second for "audio"). */
    private static MusicInfo2 parseMusic(JSONObject o, boolean audio) {
        String url = o.optString("file");
        MusicInfo2 info = new MusicInfo2(StoragePaths.getMusicFilePath(url));
        info.setId(o.optString("id"));
        info.setName(o.optString("name"));
        info.setTitle(o.optString("name"));
        info.setUrl(url);
        long duration = o.optInt("duration") * 1000L;
        info.setDuration(audio ? Math.max(1000, duration) : duration);
        return info;
    }
}
