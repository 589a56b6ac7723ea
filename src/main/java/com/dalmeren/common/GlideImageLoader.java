package com.dalmeren.common;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.dalmeren.ui.R;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import imageloader.ImageLoader;

import callbacks.TimelineController;

/**
 * Process-wide singleton. The holder class is loaded on the first getInstance() call, which gives
 * lazy, thread-safe creation without locking.
 */
public class GlideImageLoader implements ImageLoader {

    /**
     * Private so that INSTANCE is the only instance.
     */
    private GlideImageLoader() {}

    public static GlideImageLoader getInstance() {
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
    public void loadImageNoPlaceholder(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadResizedImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().placeholder(R.drawable.ps_image_placeholder).into(imageView);
    }

    @Override
    public void loadLongImage(@NonNull Context context,@NonNull String url, @NonNull ImageView imageView,
                              SubsamplingScaleImageView subsamplingScaleImageView,  TimelineController timelineCallback) {
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
