/*
 * Wraps another MemoryCache so that each put first evicts one existing key the comparator treats
 * as equal to the new key, which leaves at most one entry per comparator-equal group after a put.
 * The scan and removal happen while holding the wrapped cache's monitor. The insert then goes to
 * the wrapped cache. keys, get, remove and clear pass straight through to the wrapped cache.
 */
package app.cache.sorted;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.Collection;
import java.util.Comparator;

public class SortedBitmapCache implements MemoryCache {

    /**
     * Backing cache; it holds every bitmap, and its monitor guards the scan and removal in put.
     */
    private final MemoryCache cache;
    private final Comparator<String> comparator;

    public SortedBitmapCache(MemoryCache cache,
                             Comparator<String> comparator) {
        this.cache = cache;
        this.comparator = comparator;
    }

    @Override
    public Collection<String> keys() {
        return cache.keys();
    }

    @Override
    public boolean put(String key, Bitmap bitmap) {
        // 先移除比较结果相等的已有键，再放入新值
        synchronized (cache) {
            String contains = null;
            for (String tmp : cache.keys()) {
                // Equality here is the comparator returning 0, not String.equals, so two different
                // key strings can count as the same entry; the scan stops at the first match.
                if (comparator.compare(key, tmp) == 0) {
                    contains = tmp;
                    break;
                }
            }
            if (contains != null) {
                cache.remove(contains);
            }
        }
        return cache.put(key, bitmap);
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public Bitmap remove(String key) {
        return cache.remove(key);
    }
}
