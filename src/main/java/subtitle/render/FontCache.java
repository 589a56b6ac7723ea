/*
 * Loads typefaces from font files by path and keeps them in a static map, created on first use and
 * keyed by the exact path string, so each file is parsed only once. An empty path, a directory, a
 * missing file or a failed load returns Typeface.DEFAULT. Failures are not stored, so a bad file
 * is tried again on every call.
 */
package subtitle.render;

import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FontCache {
    private static Map<String, Typeface> cache;

    public static Typeface loadTypeface(String path) {
        if (TextUtils.isEmpty(path)) {
            return Typeface.DEFAULT;
        }
        File file = new File(path);
        if (file.isDirectory() || !file.exists()) {
            return Typeface.DEFAULT;
        }
        if (cache == null) {
            cache = new HashMap<>();
        }
        try {
            Typeface typeface = cache.get(path);
            if (typeface == null) {
                typeface = Typeface.createFromFile(file);
                cache.put(path, typeface);
            }
            return typeface;
        } catch (Exception e) {
            e.printStackTrace();
            return Typeface.DEFAULT;
        }
    }
}
