package com.valnero.animation.widget.chat;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veuisdk.utils.apng.assist.AssistUtil;

import di.a_2;

/**
 * One shared instance reached through getInstance(). The get and put methods do nothing when
 * getMemoryCache() returns null.
 */
public class ChatBitmapCacheLoader extends ImageLoader {
    private static ChatBitmapCacheLoader singleton;

    protected ChatBitmapCacheLoader() {
    }

    private ImageLoaderConfiguration getDefaultCommonImageLoaderConfiguration(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().u(true).v(true).build();
        // Both size arguments are 100 * 1024 * 1024 = 104,857,600.
        return new ImageLoaderConfiguration.Builder(context)
                .B(new ei.b_2(100 * 1024 * 1024))
                .C(100 * 1024 * 1024)
                .v()
                .w(new ai.b_2(AssistUtil.getWorkingDir(context)))
                .y(new ci.c_2())
                .defaultDisplayImageOptions(options).v()
                .x(10000)
                .D(1)
                .E(5)
                .build();
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static ChatBitmapCacheLoader getInstance() {
        if (singleton == null) {
            singleton = new ChatBitmapCacheLoader();
        }
        return singleton;
    }

    // 缓存键由路径和宽高组成
    public Bitmap getCacheBitmap(String path, int width, int height){
        // Each size is its own entry: "a.png_100_200" and "a.png_200_200" do not share a bitmap.
        String cashKey = path + "_" + String.valueOf(width) + "_" + String.valueOf(height);
        a_2 memoryCache = getMemoryCache();
        if (memoryCache == null) return null;
        return memoryCache.get(cashKey);
    }

    public void init(Context context) {
        ImageLoaderConfiguration imageLoaderConfiguration = getDefaultCommonImageLoaderConfiguration(context);
        init(imageLoaderConfiguration);
    }

    public void putCacheBitmap(Bitmap bitmap, String path, int width, int height){
        // Must build the key exactly as getCacheBitmap does, or lookups will miss.
        String cashKey = path + "_" + String.valueOf(width) + "_" + String.valueOf(height);
        a_2 memoryCache = getMemoryCache();
        if (memoryCache == null) return;
        memoryCache.b(cashKey, bitmap);
    }

}
