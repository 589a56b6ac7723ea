/*
 * Holds the style list for one JSON file name. items loads the list on first use through org.json
 * and fromJson. save and saveAll change the list through replace and then rewrite the whole file
 * through toJson. Entries are keyed by pid together with the online flag, and getAll returns
 * either the online entries or the local ones. SubtitleStore reuses all of this under a second
 * file name, with its own list. The file is located through AppContext, so with no context nothing
 * is loaded and nothing is written.
 */
package store;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.StyleInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.context.AppContext;
import common.StyleUtils;

/**
 * The sticker styles known on this device (listed by the server before, downloaded or not, and
 * the local ones), kept in the app's files folder as JSON, so that a server list can be compared
 * with what is already there. A downloaded style's frames are read again from its folder.
 */
public class StyleStore {

    /**
     * The sticker-style instance; other file names come in through the protected constructor.
     */
    private static final StyleStore INSTANCE = new StyleStore("styles.json");

    private final String fileName;
    /**
     * Null until the first items call; after that, every method works on this in-memory list.
     */
    private ArrayList<StyleInfo> items;

    protected StyleStore(String fileName) {
        this.fileName = fileName;
    }

    public static StyleStore getInstance() {
        return INSTANCE;
    }

    private File file() {
        Context context = AppContext.get();
        return context == null ? null : new File(context.getFilesDir(), fileName);
    }

    private synchronized ArrayList<StyleInfo> items() {
        if (items == null) {
            items = new ArrayList<>();
            File file = file();
            if (file != null && file.isFile()) {
                try {
                    JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    for (int i = 0; i < array.length(); i++) {
                        // An entry that is not a JSON object throws, which drops the whole list to
                        // empty.
                        items.add(fromJson(array.getJSONObject(i)));
                    }
                } catch (IOException | JSONException e) {
                    // An unreadable or malformed file gives an empty list, and the next write
                    // replaces the file with the in-memory list.
                    items = new ArrayList<>();
                }
            }
        }
        return items;
    }

    private synchronized void write() {
        File file = file();
        if (file == null) {
            return;
        }
        JSONArray array = new JSONArray();
        // On failure nothing is reported, but the in-memory list keeps the change for the rest of
        // the run.
        try {
            for (StyleInfo info : items()) {
                array.put(toJson(info));
            }
            Files.write(file.toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException ignored) {
        }
    }

    private static JSONObject toJson(StyleInfo info) throws JSONException {
        // The field names here must match those read in fromJson. org.json leaves a null string
        // field out of the object, and fromJson reads it back as null through its fallback.
        JSONObject json = new JSONObject();
        json.put("online", info.isOnline());
        json.put("local", info.isLocal());
        json.put("pid", info.pid);
        json.put("index", info.index);
        json.put("type", info.type);
        json.put("code", info.code);
        json.put("caption", info.caption);
        json.put("icon", info.icon);
        json.put("nTime", info.nTime);
        json.put("category", info.category);
        json.put("resourceId", info.resourceId);
        json.put("shelterId", info.shelterId);
        json.put("isdownloaded", info.isdownloaded);
        json.put("mlocalpath", info.mlocalpath);
        return json;
    }

    private static StyleInfo fromJson(JSONObject json) {
        // Only the online flag from the file reaches the constructor; the second argument is
        // always false here.
        StyleInfo info = new StyleInfo(json.optBoolean("online"), false);
        info.setLocal(json.optBoolean("local"));
        info.pid = json.optInt("pid");
        info.index = json.optInt("index");
        info.type = json.optInt("type");
        info.code = json.optString("code", null);
        info.caption = json.optString("caption", null);
        info.icon = json.optString("icon", null);
        info.nTime = json.optLong("nTime");
        info.category = json.optString("category", null);
        info.resourceId = json.optString("resourceId", null);
        info.shelterId = json.optString("shelterId", null);
        info.isdownloaded = json.optBoolean("isdownloaded");
        info.mlocalpath = json.optString("mlocalpath", null);
        // st is not stored, so online styles are marked StyleUtils.StyleType.special again on each
        // load.
        if (info.isOnline()) {
            info.st = StyleUtils.StyleType.special;
        }
        if (info.isdownloaded) {
            // The stored flag holds only when mlocalpath is set and StyleUtils.readConfig returns
            // true for that folder; otherwise the style counts as not downloaded.
            info.isdownloaded = !TextUtils.isEmpty(info.mlocalpath)
                    && StyleUtils.readConfig(new File(info.mlocalpath), info);
        }
        return info;
    }

    /** The stored styles of the server lists (online) or the local ones. */
    public synchronized ArrayList<StyleInfo> getAll(boolean online) {
        ArrayList<StyleInfo> list = new ArrayList<>();
        for (StyleInfo info : items()) {
            // Returns a new list of the matching entries; the StyleInfo objects in it are the
            // stored ones.
            if (info.isOnline() == online) {
                list.add(info);
            }
        }
        return list;
    }

    /** Whether the server's entry differs from the stored one (a new file or a later update). */
    public boolean isChanged(StyleInfo info, StyleInfo stored) {
        // Compares only the two entries given, with no stored state. For example, an equal nTime
        // with the captions "Snow" and "Rain" counts as changed, and a null stored entry always
        // counts as changed.
        return stored == null || info.nTime != stored.nTime || !TextUtils.equals(info.caption, stored.caption);
    }

    /** Stores the style in place of the one with its pid. */
    public synchronized void save(StyleInfo info) {
        // A style whose pid and online flag match a stored entry replaces that entry in place,
        // keeping its position.
        replace(info);
        write();
    }

    public synchronized void saveAll(List<StyleInfo> list) {
        for (StyleInfo info : list) {
            replace(info);
        }
        write();
    }

    private void replace(StyleInfo info) {
        ArrayList<StyleInfo> all = items();
        for (int i = 0; i < all.size(); i++) {
            // The same pid may appear once online and once local, and the two stay separate
            // entries.
            if (all.get(i).pid == info.pid && all.get(i).isOnline() == info.isOnline()) {
                all.set(i, info);
                return;
            }
        }
        all.add(info);
    }
}
