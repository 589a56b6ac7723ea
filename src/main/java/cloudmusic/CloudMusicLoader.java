/*
 * Each loadData call runs on ThreadPoolUtils, fetches JSON through RemoteData.getSortList, parses
 * it on the worker and posts exactly one result to the main looper. Success needs a non-empty
 * reply whose "code" is 0. Any other reply, or a parse error, leads to onFailed.
 */
package cloudmusic;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrivio.publik.model.MenuItem;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.media.RemoteData;

/**
 * Fetches the cloud music categories (the sort list of the given type from the server's type url)
 * off the UI thread and hands them back on it: the category ids, in the order of the menu items
 * (name, icon) shown for them. After cancel() nothing is handed back.
 */
public class CloudMusicLoader {
    private final CloudMusicCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by cancel() and read by the posted runnable. It is never reset, so a cancelled
     * loader also stays silent for later loads.
     */
    private volatile boolean cancelled;

    public CloudMusicLoader(CloudMusicCallback callback) {
        this.callback = callback;
    }

    public void loadData(final String typeUrl, final String type) {
        ThreadPoolUtils.executeEx(() -> {
            final ArrayList<String> ids = new ArrayList<>();
            final ArrayList<MenuItem> items = new ArrayList<>();
            boolean ok = false;
            String json = RemoteData.getSortList(typeUrl, type);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject root = new JSONObject(json);
                    // getInt and getJSONArray throw when "code" or "data" is missing; the catch
                    // below turns that into onFailed.
                    if (root.getInt("code") == 0) {
                        JSONArray data = root.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            // optString yields "" for a missing field, so an entry still adds one
                            // id and one menu item, and index i matches in both lists.
                            ids.add(item.optString("id"));
                            items.add(new MenuItem(item.optString("name"), item.optString("icon")));
                        }
                        ok = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final boolean success = ok;
            handler.post(() -> {
                // The worker can post after cancel() has cleared the queue; this check drops that
                // late result.
                if (cancelled) {
                    return;
                }
                if (success) {
                    callback.onMusicLoaded(ids, items);
                } else {
                    callback.onFailed();
                }
            });
        });
    }

    public void cancel() {
        cancelled = true;
        // Drops results that are queued but not yet run; a worker already fetching keeps going.
        handler.removeCallbacksAndMessages(null);
    }

    public interface CloudMusicCallback {
        void onCategoriesLoaded(List categories);

        void onMusicListLoaded(ArrayList<MenuItem> music);

        void onMusicLoaded(ArrayList<String> categories, ArrayList<MenuItem> menuItems);

        void onFailed();
    }
}
