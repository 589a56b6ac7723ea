/*
 * Keeps one shared Universal Image Loader instance for chat bitmaps and lets callers put bitmaps
 * into its memory cache and get them back, keyed by a path and a size. init(Context) applies the
 * configuration. Whenever getMemoryCache returns null, both cache helpers do nothing.
 */
package com.valnero.animation.widget.chat;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veuisdk.utils.apng.assist.AssistUtil;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

public class ChatBitmapCacheLoader extends ImageLoader {
    private static ChatBitmapCacheLoader singleton;

    protected ChatBitmapCacheLoader() {
    }

    private ImageLoaderConfiguration getDefaultCommonImageLoaderConfiguration(Context context) {
        // An LRU memory cache capped at 100 MB, an unlimited disk cache in the working directory
        // with MD5 file names and up to 10000 files, and a single loading thread so loads run one
        // at a time.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        return new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(100 * 1024 * 1024))
                .memoryCacheSize(100 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(AssistUtil.getWorkingDir(context)))
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .defaultDisplayImageOptions(options).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileCount(10000)
                .threadPoolSize(1)
                .threadPriority(5)
                .build();
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ChatBitmapCacheLoader getInstance() {
        if (singleton == null) {
            singleton = new ChatBitmapCacheLoader();
        }
        return singleton;
    }

    // 缓存键由路径和宽高组成
    public Bitmap getCacheBitmap(String path, int width, int height){
        // The path "a.png" at 200 by 300 gives the key "a.png_200_300", so the same image stored
        // at another size is a separate entry.
        String cashKey = path + "_" + String.valueOf(width) + "_" + String.valueOf(height);
        MemoryCache memoryCache = getMemoryCache();
        if (memoryCache == null) return null;
        return memoryCache.get(cashKey);
    }

    public void init(Context context) {
        ImageLoaderConfiguration imageLoaderConfiguration = getDefaultCommonImageLoaderConfiguration(context);
        init(imageLoaderConfiguration);
    }

    public void putCacheBitmap(Bitmap bitmap, String path, int width, int height){
        // Uses the same key format as getCacheBitmap, so a lookup only hits with the exact width
        // and height used when the bitmap was stored.
        String cashKey = path + "_" + String.valueOf(width) + "_" + String.valueOf(height);
        MemoryCache memoryCache = getMemoryCache();
        if (memoryCache == null) return;
        memoryCache.put(cashKey, bitmap);
    }

}
