package app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvovik.model.StyleInfo;

import app.context.AppContext;

/**
 * One preferences file of styles (stickers, subtitles, favorites), keyed by the style's package url
 * (caption) and update time (nTime): a style updated on the server is a new entry. The value is the
 * folder or file the style was unpacked to.
 */
final class StyleStore {

    private final String name;

    StyleStore(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        Context context = AppContext.get();
        return context == null ? null : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String key(String caption, long nTime) {
        return caption + "#" + nTime;
    }

    void put(StyleInfo info) {
        SharedPreferences prefs = prefs();
        if (prefs != null && info != null && info.caption != null) {
            prefs.edit().putString(key(info.caption, info.nTime), info.mlocalpath == null ? "" : info.mlocalpath).apply();
        }
    }

    void remove(String caption, long nTime) {
        SharedPreferences prefs = prefs();
        if (prefs != null && caption != null) {
            prefs.edit().remove(key(caption, nTime)).apply();
        }
    }
}
