/*
 * Turns the server's font list into FontItem objects in a background task and posts them to a
 * LiveData. loadFonts fetches one URL as it is; load reads the editor's configured font URL and
 * either hands it to loadFonts or filters the parsed list by a key. parse gives each font the path
 * it would be saved at and sets its path only when that file already exists.
 */
package com.dalrivio.publik.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.model.FontItem;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalrivio.publik.utils.NetUtils;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The fonts of the subtitle panels, fetched from the server's font list ({@code {"code":0,"data":
 * [{"id","code","name","cover","file"}]}}) off the main thread. A font already downloaded has its file
 * in the font folder under its code.
 */
public class TTFViewModel extends AndroidViewModel {
    private static final String TYPE = "font";

    private final MutableLiveData<ArrayList<FontItem>> data = new MutableLiveData<>();

    public TTFViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<ArrayList<FontItem>> getData() {
        return data;
    }

    /** Fetches the font list of that URL; a failure posts null. */
    public void loadFonts(String url) {
        // An empty or null URL posts null at once, without starting a task.
        if (TextUtils.isEmpty(url)) {
            data.setValue(null);
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Carries the parse result from onBackground to onEnd; it stays null when the request
            // returns nothing or parsing fails.
            private ArrayList<FontItem> fonts;

            @Override
            public void onBackground() {
                fonts = parse(NetUtils.request(url, TYPE));
            }

            @Override
            public void onEnd() {
                data.setValue(fonts);
            }
        });
    }

    /** Fetches the fonts of the editor's configured font list; a filter key keeps the fonts whose code or name holds it. */
    public void load(String filterKey) {
        String url = BaseSdkEntry.getSdkService().getUIConfig().fontUrl;
        if (TextUtils.isEmpty(filterKey)) {
            loadFonts(url);
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Unlike loadFonts, this starts from an empty list, so an empty URL, a failed request
            // or no match all post an empty list, never null.
            private final ArrayList<FontItem> fonts = new ArrayList<>();

            @Override
            public void onBackground() {
                ArrayList<FontItem> all = TextUtils.isEmpty(url) ? null : parse(NetUtils.request(url, TYPE));
                if (all != null) {
                    for (FontItem f : all) {
                        // String.contains is case-sensitive: the key "Bold" keeps a font named
                        // "Sans Bold" but not one coded "bold01".
                        if ((f.code != null && f.code.contains(filterKey)) || (f.name != null && f.name.contains(filterKey))) {
                            fonts.add(f);
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                data.setValue(fonts);
            }
        });
    }

    private static ArrayList<FontItem> parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            // A missing code reads as -1, so only an explicit 0 counts as success; any other code
            // returns null, as a parse error does.
            if (root.optInt("code", -1) != 0) {
                return null;
            }
            JSONArray array = root.optJSONArray("data");
            ArrayList<FontItem> fonts = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                FontItem f = new FontItem();
                f.id = o.optInt("id");
                f.code = o.optString("code");
                f.name = o.optString("name");
                f.icon = o.optString("cover");
                f.url = o.optString("file");
                String dir = FileUtils2.getFontDir();
                // The file is named by the font's code plus .ttf, or by the MD5 of its file URL
                // when the code is empty.
                File file = new File(dir, (TextUtils.isEmpty(f.code) ? MD5.getMD5(f.url) : f.code) + ".ttf");
                f.localPath = file.getAbsolutePath();
                // localPath is always set as the download target; path is set only when that file
                // is already on disk.
                if (file.exists()) {
                    f.path = f.localPath;
                }
                fonts.add(f);
            }
            return fonts;
        } catch (JSONException e) {
            // One entry that is not a JSON object throws here and makes the whole list null
            // instead of being skipped.
            e.printStackTrace();
            return null;
        }
    }
}
