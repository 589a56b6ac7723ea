package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file with typed reads and writes: a/e boolean, b/f int, c/g long,
 * d/h String (read with a default / write).
 */
public class PreferenceStore {
    private final SharedPreferences prefs;

    public PreferenceStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean a(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int b(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long c(String key, long def) {
        return prefs.getLong(key, def);
    }

    public String d(String key, String def) {
        return prefs.getString(key, def);
    }

    public void e(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void f(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void g(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void h(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
