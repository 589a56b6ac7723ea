package com.dalmeren.subtitles;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.StreamGifDecoder;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.module.AppGlideModule;
import com.dalmeren.request.ServerSetting;

import okhttp3.OkHttpClient;

/**
 * Glide app module that adds GIF decoding for ByteBuffer and InputStream sources and loads network pictures
 * through OkHttp with the app's server setting.
 */
@GlideModule
public class CustAppGlideModule extends AppGlideModule {
    // Registers GIF decoders for ByteBuffer and InputStream sources in the "Animation" bucket
    @Override
    public void registerComponents(Context context, Glide builder, Registry registry) {
        super.registerComponents(context, builder, registry);
        Class<ByteBuffer> byteBufferClass = ByteBuffer.class;
        Class<GifDrawable> gifDrawableClass = GifDrawable.class;
        List<ImageHeaderParser> imageHeaderParsers = registry.getImageHeaderParsers();
        // One decoder instance serves the ByteBuffer path and is wrapped for the InputStream path,
        // so both use the same header parsers.
        com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder gifDecoder = new com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder(context, imageHeaderParsers, builder.getBitmapPool(), builder.getArrayPool());
        registry.prepend("Animation", byteBufferClass, gifDrawableClass, gifDecoder);
        registry.prepend("Animation", InputStream.class, gifDrawableClass, new StreamGifDecoder(imageHeaderParsers, gifDecoder, builder.getArrayPool()));
        // Network pictures go through the app's server setting, as its other HTTP clients do.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(new OkHttpClient.Builder().addInterceptor(ServerSetting.getInstance()).build()));
    }
}
