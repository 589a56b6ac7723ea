package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.dalrivio.publik.model.CacheEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * The timeline's thumbnail cache: frame bitmaps by key, held up to an eighth of the heap, and the
 * loading entry of each frame; cleared when the editor closes.
 */
public class TaskManager {
    private static TaskManager instance;
    private final LruCache<String, Bitmap> bitmaps;
    private final Map<String, CacheEntry> entries = new HashMap<>();

    private TaskManager() {
        int max = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        bitmaps = new LruCache<String, Bitmap>(max) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null) instance = new TaskManager();
        return instance;
    }

    /** Keeps the bitmap under the key; an existing one is replaced only when replace is set. */
    public void putBitmap(String key, Bitmap bitmap, boolean replace) {
        if (key == null || bitmap == null) return;
        if (replace || bitmaps.get(key) == null) bitmaps.put(key, bitmap);
    }

    public Bitmap getBitmap(String key) {
        return key == null ? null : bitmaps.get(key);
    }

    public synchronized void putEntry(String key, CacheEntry entry) {
        entries.put(key, entry);
    }

    public synchronized CacheEntry getEntry(String key) {
        return entries.get(key);
    }

    public synchronized void release() {
        bitmaps.evictAll();
        entries.clear();
    }
}
