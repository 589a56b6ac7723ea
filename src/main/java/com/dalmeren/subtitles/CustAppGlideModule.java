package com.dalmeren.subtitles;

import android.content.Context;

import com.bumptech.glide.b_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.i_2;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import app.glide.a_2;

/**
 * Glide app module that adds GIF decoding for ByteBuffer and InputStream sources.
 */
public class CustAppGlideModule extends a_2 {
    // Registers GIF decoders for ByteBuffer and InputStream sources in the "Animation" bucket
    @Override
    public void a(Context context, b_2 builder, h_2 registry) {
        super.a(context, builder, registry);
        Class<ByteBuffer> byteBufferClass = ByteBuffer.class;
        Class<GifDrawable> gifDrawableClass = GifDrawable.class;
        List<ImageHeaderParser> imageHeaderParsers = registry.g();
        // One decoder instance serves the ByteBuffer path and is wrapped for the InputStream path,
        // so both use the same header parsers.
        c6.b_2 gifDecoder = new c6.b_2(context, imageHeaderParsers, builder.g(), builder.f());
        registry.q("Animation", byteBufferClass, gifDrawableClass, gifDecoder);
        registry.q("Animation", InputStream.class, gifDrawableClass, new i_2(imageHeaderParsers, gifDecoder, builder.f()));
    }
}
