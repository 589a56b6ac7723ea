/*
 * Holds the Edge TTS screen's state in three LiveData streams, whether the feature is on, the
 * language categories and the voices for a chosen language, which the UI observes while calling
 * the public methods to fill them. The enable check and voice loading do network reads on a thread
 * pool and publish with postValue, so observers get results on the main thread. Voice lists are
 * kept per language in a concurrent map, so a second request for the same language posts straight
 * from memory. The language list is refetched only while the LiveData holds no non-empty value.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.FunctionInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.RemoteData;

public class EdgeTTSViewModel extends ViewModel {
    private MutableLiveData<List<ISortApi>> languageList = new MutableLiveData<>();
    private MutableLiveData<List<ItemVoice>> voiceList = new MutableLiveData<>();
    /**
     * Keyed by a category's id joined with its name; filled from the background loader and read on
     * the caller's thread, hence the concurrent map.
     */
    private final ConcurrentHashMap<String, List<ItemVoice>> voiceCache = new ConcurrentHashMap<>();
    private MutableLiveData<Boolean> enabledLiveData = new MutableLiveData<>();

    /**
     * Returns the enable flag of the first entry whose name matches; a null list, an empty name or
     * no match all give false.
     */
    private boolean isFunctionEnabled(List<FunctionInfo> list, String functionName) {
        if (list == null || TextUtils.isEmpty(functionName)) {
            return false;
        }

        for (FunctionInfo item : list) {
            if (TextUtils.equals(item.getName(), functionName)) {
                return item.enable();
            }
        }
        return false;
    }

    /**
     * Runs on a worker thread; a fetch or parse failure leaves the list null or partly filled, and
     * the result then falls back to false rather than leaving the LiveData unset.
     */
    private void checkEdgeTtsEnable(String url) {
        List<FunctionInfo> list = null;
        String category = RemoteData.fetchData(url, "edge_tts");

        if (!TextUtils.isEmpty(category)) {
            list = new ArrayList<>();
            try {
                JSONObject obj = new JSONObject(category);
                // Only a response whose "code" is 0 is read; any other code gives an empty list
                // and so a disabled result.
                if (obj.optInt("code") == 0) {
                    JSONArray data = obj.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        int count = data.length();
                        for (int index = 0; index < count; index++) {
                            JSONObject item = data.getJSONObject(index);
                            FunctionInfo info = new FunctionInfo(item.optString("name"), item.optInt("status"));
                            list.add(info);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e("EdgeTTSViewModel", "checkEnable: " + e.getMessage());
            }
        }

        boolean enable = isFunctionEnabled(list, "edge_tts");
        enabledLiveData.postValue(enable);
    }

    /**
     * Builds the voice list for one language, always starting with an icon-only entry at index 0
     * that stands for no voice, so the posted list is never empty even when the fetch fails.
     */
    private void loadVoices(String requestUrl, ISortApi sortApi, String key) {
        List<ItemVoice> list = new ArrayList<>();
        ItemVoice none = new ItemVoice();
        none.setIcon(R.drawable.ic_canvas_none_gray);
        list.add(none);

        String category = RemoteData.fetchCategory(SdkEntry.getSdkService().getUIConfig().mEffectUrl, requestUrl, sortApi.getId());
        if (!TextUtils.isEmpty(category)) {
            try {
                JSONObject obj = new JSONObject(category);
                if (obj.optInt("code") == 0) {
                    JSONArray data = obj.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        int count = data.length();
                        for (int index = 0; index < count; index++) {
                            JSONObject item = data.getJSONObject(index);
                            if (item == null) {
                                continue;
                            }
                            JSONObject obxString = item.optJSONObject("extra");
                            if (obxString == null) {
                                continue;
                            }
                            String name = item.optString("name");
                            String lang = obxString.optString("Locale");
                            // Only non-Chinese locales have their display name taken from
                            // FriendlyName; a "zh" locale, in any letter case, keeps the item's
                            // own name.
                            if (!lang.toLowerCase().contains("zh")) {
                                String friendNane = obxString.optString("FriendlyName");
                                if (!TextUtils.isEmpty(friendNane)) {
                                    // The name is the text between index 9 and "Online"; for
                                    // example, with "Online" at index 20 the name is characters 9
                                    // to 19. If "Online" is missing or starts at index 9 or
                                    // earlier, the original name stays.
                                    int start = 9;
                                    int nameStart = friendNane.indexOf("Online");
                                    String temp = null;
                                    if (start < nameStart && nameStart < friendNane.length()) {
                                        temp = friendNane.substring(start, nameStart);
                                        name = TextUtils.isEmpty(temp) ? name : temp;
                                    }
                                }
                            }
                            list.add(new ItemVoice(name, obxString.optString("ShortName"), obxString.optString("Locale")));
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e("EdgeTTSViewModel", "loadData: " + e.getMessage());
            }

            // Cached only when the server returned something, even if parsing then failed, so an
            // empty response leads to a new fetch on the next request.
            voiceCache.put(key, list);
        }

        voiceList.postValue(list);
    }

    /**
     * With no check URL configured the feature is reported as disabled at once, without a network
     * call.
     */
    public void checkFunctionEnable() {
        String url = SdkEntry.getSdkService().getUIConfig().mFunctionCheckUrl;
        if (TextUtils.isEmpty(url)) {
            enabledLiveData.postValue(false);
            return;
        }
        ThreadPoolUtils.executeEx(() -> checkEdgeTtsEnable(url));
    }

    public MutableLiveData<List<ItemVoice>> getVoiceList() {
        return voiceList;
    }

    public MutableLiveData<List<ISortApi>> getLanguageList() {
        return languageList;
    }

    public MutableLiveData<Boolean> getEnabledLiveData() {
        return enabledLiveData;
    }

    /**
     * A cached list is posted at once; a missing or empty entry starts a background load for that
     * language, which posts its result later.
     */
    public void requestVoices(ISortApi sortApi, String url) {
        String key = sortApi.getId() + sortApi.getName();
        List<ItemVoice> list = voiceCache.get(key);
        if (list == null || list.size() == 0) {
            ThreadPoolUtils.execute(() -> loadVoices(url, sortApi, key));
        } else {
            voiceList.postValue(list);
        }
    }

    /**
     * If languages were already loaded the same list is posted again so new observers refresh;
     * otherwise a SortModel fetch starts, and getApiSort must be called for it to run.
     */
    public void loadLanguages(Context context) {
        List<ISortApi> list = languageList.getValue();
        if (list != null && list.size() != 0) {
            languageList.postValue(list);
        } else {
            UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
            SortModel sortModel = new SortModel(context, uiConfig.mResTypeUrl, uiConfig.mEffectUrl, "edge_tts_language", new SortModel.SortResultCallback() {
                @Override
                public void onSortData(ArrayList<ISortApi> sortApis) {
                    List<ISortApi> list = new ArrayList<>();
                    int count = sortApis.size();
                    for (int index = 0; index < count; index++) {
                        ISortApi sortApi = sortApis.get(index);
                        String name = sortApi.getName();
                        if (TextUtils.equals(name, "日文")
                                || TextUtils.equals(name, "韩文")
                                || TextUtils.equals(name, "英文")
                                || TextUtils.equals(name, "德文")
                                || TextUtils.equals(name, "阿拉伯文")
                                || TextUtils.equals(name, "波斯文")
                                || TextUtils.equals(name, "法文")
                                || TextUtils.equals(name, "葡萄牙文")
                                || TextUtils.equals(name, "西班牙文")
                        ) {
                            // A matched category goes in at index 1, or at 0 when the list is
                            // empty, so the first category keeps its place and later matches come
                            // before earlier ones. For example, A (unmatched), then X and Y
                            // (matched), ends as A, Y, X.
                            list.add(Math.min(1, list.size()), sortApi);
                        } else {
                            list.add(sortApi);
                        }
                    }

                    languageList.postValue(list);
                }

                @Override
                public void onFailed(String reason) {
                    // Posting null on failure means the next loadLanguages call fetches again.
                    languageList.postValue(null);
                }
            });
            sortModel.getApiSort();
        }
    }
}
