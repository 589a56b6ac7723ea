package app.font;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvovik.model.TtfInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.context.AppContext;
import app.media.PathUtils2;

/**
 * The caption fonts: the list last loaded from the server, and where each font (by code) was
 * downloaded, kept across restarts. Without a loaded list (no network), the fonts found in the
 * font folder make the list.
 */
public class FontManager2 {

    private static volatile FontManager2 instance;
    private final ArrayList<TtfInfo> ttfList = new ArrayList<>();

    private FontManager2() {
    }

    public static FontManager2 getInstance() {
        if (instance == null) {
            synchronized (FontManager2.class) {
                if (instance == null) {
                    instance = new FontManager2();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = AppContext.get();
        return context == null ? null : context.getSharedPreferences("ttf_download", Context.MODE_PRIVATE);
    }

    /** Takes the loaded list; each font already downloaded gets its saved path. */
    public synchronized void setTtfList(List<TtfInfo> list) {
        ttfList.clear();
        if (list == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        for (TtfInfo info : list) {
            if (prefs != null && info.code != null && !info.isdownloaded()) {
                String path = prefs.getString(info.code, null);
                if (path != null && new File(path).exists()) {
                    info.local_path = path;
                }
            }
            ttfList.add(info);
        }
    }

    /** The fonts to show: the loaded list, else the fonts of the font folder (for a category's list too). */
    public synchronized ArrayList<TtfInfo> getTtfList(boolean hasCategory) {
        if (!ttfList.isEmpty()) {
            return new ArrayList<>(ttfList);
        }
        ArrayList<TtfInfo> local = new ArrayList<>();
        File[] files = new File(PathUtils2.getFontDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && name.toLowerCase().endsWith(".ttf")) {
                    TtfInfo info = new TtfInfo();
                    info.code = name.substring(0, name.length() - 4);
                    info.local_path = file.getPath();
                    local.add(info);
                }
            }
        }
        return local;
    }

    /** A font was downloaded: its path is kept, and the font of the list with its code takes it. */
    public synchronized void updateTtf(TtfInfo info) {
        if (info == null || info.code == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        if (prefs != null && info.local_path != null) {
            prefs.edit().putString(info.code, info.local_path).apply();
        }
        for (TtfInfo item : ttfList) {
            if (info.code.equals(item.code)) {
                item.local_path = info.local_path;
            }
        }
    }
}
