package com.pelvovik.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The thumbnail cache of the edit screens: bitmaps by key in memory (an eighth of the heap), and
 * in files of the cache folder once flushed, so that a later screen finds them again.
 */
public class CacheManager2 {

    private static final CacheManager2 INSTANCE = new CacheManager2();

    private final LruCache<String, Bitmap> memory;
    private final Map<String, Bitmap> pending = new LinkedHashMap<>();
    private File cacheDir;

    private CacheManager2() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memory = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static CacheManager2 getInstance() {
        return INSTANCE;
    }

    /** Opens the cache in that folder. */
    public synchronized void init(String dir) {
        setCacheDir(dir);
    }

    public synchronized void setCacheDir(String dir) {
        cacheDir = dir == null ? null : new File(dir);
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public synchronized void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        memory.put(key, bitmap);
        pending.put(key, bitmap);
    }

    /** As putBitmap (the timeline's frames call it so). */
    public void put(String key, Bitmap bitmap) {
        putBitmap(key, bitmap);
    }

    /** As getBitmap. */
    public Bitmap get(String key) {
        return getBitmap(key);
    }

    /** The bitmap of that key from memory, else from its file; null when neither has it. */
    public synchronized Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = memory.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        bitmap = null;
        File file = fileOf(key);
        if (file != null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                memory.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /** Writes the bitmaps put since the last flush to their files. */
    public synchronized void flush() {
        for (Map.Entry<String, Bitmap> entry : pending.entrySet()) {
            File file = fileOf(entry.getKey());
            Bitmap bitmap = entry.getValue();
            if (file == null || bitmap.isRecycled()) {
                continue;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        pending.clear();
    }

    /** Flushes, then empties the memory. */
    public synchronized void release() {
        flush();
        memory.evictAll();
    }

    private File fileOf(String key) {
        return cacheDir == null ? null : new File(cacheDir, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }
}
