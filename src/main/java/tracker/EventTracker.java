package tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrivio.publik.model.FontItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The font list last fetched, with the fonts downloaded since, kept as JSON in the app's preferences so
 * that the font panels can show it offline.
 */
public class EventTracker {
    private static final String PREFS = "vepub_font_cache";
    private static final String KEY = "fonts";
    private static final EventTracker INSTANCE = new EventTracker();
    private final Gson gson = new Gson();
    private SharedPreferences preferences;
    private ArrayList<FontItem> fonts = new ArrayList<>();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    /** Reads the cached list once. */
    public synchronized void init(Context context) {
        if (preferences != null) {
            return;
        }
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = preferences.getString(KEY, null);
        if (!TextUtils.isEmpty(json)) {
            ArrayList<FontItem> list = gson.fromJson(json, new TypeToken<ArrayList<FontItem>>() {
            }.getType());
            if (list != null) {
                fonts = list;
            }
        }
    }

    public synchronized void setList(List<FontItem> list) {
        fonts = new ArrayList<>(list);
        save();
    }

    /** The cached fonts; with the filter, only those already downloaded. */
    public synchronized ArrayList<FontItem> getList(boolean downloadedOnly) {
        if (!downloadedOnly) {
            return new ArrayList<>(fonts);
        }
        ArrayList<FontItem> list = new ArrayList<>();
        for (FontItem f : fonts) {
            if (f.isDownloaded()) {
                list.add(f);
            }
        }
        return list;
    }

    /** A font was downloaded: its cached entry takes the file's place. */
    public synchronized void record(FontItem font) {
        for (int i = 0; i < fonts.size(); i++) {
            FontItem f = fonts.get(i);
            if (TextUtils.equals(f.code, font.code) && TextUtils.equals(f.url, font.url)) {
                fonts.set(i, font);
                save();
                return;
            }
        }
        fonts.add(font);
        save();
    }

    private void save() {
        if (preferences != null) {
            preferences.edit().putString(KEY, gson.toJson(fonts)).apply();
        }
    }
}
