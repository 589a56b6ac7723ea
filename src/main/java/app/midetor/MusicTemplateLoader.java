/*
 * Loads music templates for a group id on a background task. It fetches the list from a config
 * URL, parses the JSON reply and builds one MideTorInfo per entry; when an entry's zip is already
 * cached locally, the full package is parsed. The templates field is shared between the background
 * work and onEnd. onEnd hands a non-empty list to MusicTemplateCallback.onSuccess with the group
 * id, or calls onFailed. loadMusicTemplates must set configUrl before the fetch reads it.
 */
package app.midetor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.dalrivio.publik.utils.MideTorUtils;
import app.media.RemoteData;
import com.dalrivio.publik.utils.FileUtils2;

import loader.HostUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicTemplateLoader extends TemplateLoaderBase {

    /**
     * Tag for the error logged when configUrl is empty.
     */
    private String logTag = "MusicAEFragmentModel";
    /**
     * Replaced rather than cleared by each fetch and parse; onEnd reads whichever list was
     * assigned last.
     */
    private List<MideTorInfo> templates = new ArrayList<>();
    /**
     * Set by loadMusicTemplates and read by fetchTemplates on the background task.
     */
    private String configUrl;

    public MusicTemplateLoader(Context context,
            @NonNull MusicTemplateCallback callback) {
        super(callback);
    }

    /**
     * 拉取模板列表
     */
    private void fetchTemplates(String url) {
        // Reads the configUrl set by loadMusicTemplates. An empty reply leaves templates
        // empty.
        templates = new ArrayList<>();
        // The group id url is sent with the request and is later stamped on each template as its
        // group id.
        String json = RemoteData.getData(configUrl, "mvae2", url);
        if (!TextUtils.isEmpty(json)) {
            parseTemplates(json, url);
        }
    }

    /**
     * 解析模板列表
     */
    private void parseTemplates(String json, String id) {
        JSONObject object;
        try {
            object = new JSONObject(json);
            // A missing code reads as -1, so only an explicit 0 counts as success; any other code
            // leaves templates empty.
            int code = object.optInt("code", -1);
            if (code == 0) {
                JSONArray array = object.optJSONArray("data");
                if (array != null) {
                    int length = array.length();
                    templates = new ArrayList<>();
                    // Checking cancelled on each pass stops the parse early and keeps the entries
                    // built so far.
                    for (int i = 0; i < length && !cancelled; i++) {
                        JSONObject templateObject = array.getJSONObject(i);
                        if (templateObject != null) {
                            // getString throws JSONException when a key is missing, which ends the
                            // whole parse at the outer catch; entries added before that stay.
                            String file = templateObject.getString("file");
                            String name = templateObject.getString("name");
                            String cover = templateObject.getString("cover");
                            // A zip already present at this url's cache path is parsed in full
                            // instead of building a bare entry.
                            File aeFile = new File(getCachePath(file));
                            if (aeFile.exists()) {
                                try {
                                    MideTorInfo aeInfo =
                                            MideTorUtils.parseAE(aeFile.getAbsolutePath());
                                    aeInfo.setUrl(file);
                                    aeInfo.setName(name);
                                    aeInfo.setCoverUrl(cover);
                                    aeInfo.setGroupId(id);
                                    // The start and end flags use the index in the JSON array. If
                                    // the first or last entry is skipped, no template carries that
                                    // flag.
                                    if (i == 0) {
                                        aeInfo.setStartItem(true);
                                    }
                                    if (i == length - 1) {
                                        aeInfo.setEndItem(true);
                                    }
                                    templates.add(aeInfo);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Without a cached file, only the url, name, cover and group id
                                // are known.
                                MideTorInfo mideTorInfo = new MideTorInfo();
                                mideTorInfo.setUrl(file);
                                mideTorInfo.setName(name);
                                mideTorInfo.setCoverUrl(cover);
                                mideTorInfo.setGroupId(id);
                                if (i == 0) {
                                    mideTorInfo.setStartItem(true);
                                }
                                if (i == length - 1) {
                                    mideTorInfo.setEndItem(true);
                                }
                                templates.add(mideTorInfo);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same url always maps to the same file: the FileUtils2.getMideTorDir() directory, then the
     * MD5 of the url, then ".zip".
     */
    public String getCachePath(String url) {
        return FileUtils2.getMideTorDir() + "/" + MD5.getMD5(url) + ".zip";
    }

    public void loadMusicTemplates(String configUrl, final String url) {
        // Stored before the task is queued, so the background work reads this call's config URL.
        this.configUrl = configUrl;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // An empty configUrl logs an error and skips the fetch.
                if (TextUtils.isEmpty(MusicTemplateLoader.this.configUrl)) {
                    Log.e(logTag, "mv  config.getUrl()  is null");
                } else {
                    fetchTemplates(url);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // A null or empty list goes to onFailed.
                if (templates == null || templates.size() <= 0) {
                    MusicTemplateLoader.this.onFailed();
                } else {
                    MusicTemplateLoader loader = MusicTemplateLoader.this;
                    LoaderCallback callback = loader.callback;
                    // The list is delivered only to a MusicTemplateCallback while the loader is
                    // not cancelled, with the requested url as the id.
                    if (callback instanceof MusicTemplateCallback) {
                        if (!loader.cancelled) {
                            ((MusicTemplateCallback) callback).onSuccess(url, templates);
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives the template list for one group id after a successful load.
     */
    public interface MusicTemplateCallback<E> extends LoaderCallback<E> {

        /**
         * mv音乐模板加载成功.
         *
         * @param id 当前的模板类型ID
         */
        void onSuccess(String id, List<E> list);

    }
}
