/*
 * Supplies the picture-selector library's image engine, backed by Glide, as one shared instance.
 * Every load passes the URL straight to Glide and draws it into the given ImageView; grid
 * thumbnails are the only ones that are resized and given a placeholder.
 */
package com.dalmeren.common;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.dalmeren.ui.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class GlideImageLoader implements ImageEngine {

    private GlideImageLoader() {}

    public static GlideImageLoader getInstance() {
        // The holder class is not loaded until this first call, so the instance is created lazily,
        // and the JVM's class initialization makes that creation happen once even across threads.
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        static final GlideImageLoader INSTANCE = new GlideImageLoader();
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        // Decodes at 200×200 and center-crops, so grid cells stay square and small in memory; the
        // placeholder shows until loading finishes.
        Glide.with(context).load(url).override(200, 200).centerCrop().placeholder(R.drawable.ps_image_placeholder).into(imageView);
    }

    @Override
    public void loadImage(@NonNull Context context,@NonNull String url, @NonNull ImageView imageView,
                              SubsamplingScaleImageView subsamplingScaleImageView,  OnImageCompleteCallback timelineCallback) {
        // Loads into imageView only; the subsampling view and the completion callback passed in
        // are not used here.
        Glide.with(context).load(url).into(imageView);
    }

    public void loadGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
