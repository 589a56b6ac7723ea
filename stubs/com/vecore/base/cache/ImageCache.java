// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/** A memory cache of bitmaps, sized as a share of the app's memory. */
public class ImageCache {
    /** Where the cache lies and how much memory it may take. */
    public static class ImageCacheParams {
        private final File diskCacheDir;
        private float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /** Between 0.01 and 0.8 of the app's memory. */
        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = Math.max(0.01f, Math.min(0.8f, percent));
        }

        public File getDiskCacheDir() { return diskCacheDir; }
        public float getMemCacheSizePercent() { return memCacheSizePercent; }
    }

    private final LruCache<String, Bitmap> memory;

    public ImageCache(ImageCacheParams params) {
        int kb = (int) (Runtime.getRuntime().maxMemory() / 1024 * params.getMemCacheSizePercent());
        memory = new LruCache<String, Bitmap>(Math.max(1024, kb)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public Bitmap get(String key) { return memory.get(key); }
    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memory.put(key, bitmap);
        }
    }
    public void clear() { memory.evictAll(); }
}
