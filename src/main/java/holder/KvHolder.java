package holder;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The teleprompter's and floating window's saved settings (position, size, font, colour, speed).
 * Values live in SharedPreferences once {@link #init} has a context; before that, in memory.
 */
public class KvHolder {
    public static final KvHelper mKvHelper = new KvHelper();

    public static void init(Context context) {
        mKvHelper.prefs = context.getApplicationContext().getSharedPreferences("kv_holder", Context.MODE_PRIVATE);
    }

    public static class KvHelper {
        private SharedPreferences prefs;
        private final Map<String, Object> memory = new HashMap<>();

        public int getInt(String key, int def) {
            if (prefs != null) return prefs.getInt(key, def);
            Object v = memory.get(key);
            return v instanceof Integer ? (Integer) v : def;
        }

        public void putInt(String key, int value) {
            if (prefs != null) prefs.edit().putInt(key, value).apply();
            else memory.put(key, value);
        }

        public String getString(String key, String def) {
            if (prefs != null) return prefs.getString(key, def);
            Object v = memory.get(key);
            return v instanceof String ? (String) v : def;
        }

        public void putString(String key, String value) {
            if (prefs != null) prefs.edit().putString(key, value).apply();
            else memory.put(key, value);
        }
    }

    private KvHolder() {
    }
}
