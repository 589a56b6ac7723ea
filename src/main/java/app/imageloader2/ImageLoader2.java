/*
 * Wraps Glide for the app's image views and gives timeline items a decoded frame. The rounded,
 * sized, transformed and default URL loaders each build a RequestOptions with a size override,
 * optional rounded corners and the loading drawable as placeholder and error. They pass it to the
 * private loadUrl, which picks a gif or plain request from the URL text. The resource, gif, WebP,
 * signature and cover loaders call the caller's RequestManager directly, and the long run of
 * public names at the end only forwards to these loaders with fixed arguments. loadFrameBitmap
 * stands apart: it fills a TimeDataInfo with a bitmap, waiting for still images and using a
 * callback for gifs, then notifies the listener.
 */
package app.imageloader2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.pelvovik.R;
import com.pelvovik.model.timedata.TimeDataInfo;

import java.lang.reflect.Field;

import app.edit.data.ParamHandler;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.signature.ObjectKey;

/**
 * Holds no state besides defaultOptions; every method is static and takes the caller's
 * RequestManager.
 */
public class ImageLoader2 {

    /**
     * Shared by loadDefaultResource, loadDefault and loadWithSignature. It sets a 200x200 target
     * size and the loading drawable as placeholder and error, with no rounding.
     */
    private static final RequestOptions defaultOptions = new RequestOptions().override(200,200)
            .error(R.drawable.vecamera_loading)
            .placeholder(R.drawable.vecamera_loading);

    /**
     * Must run off the main thread because the still-image branch waits on submit().get(). The gif
     * test here is case-sensitive, unlike loadUrl, so a path ending in .GIF takes the bitmap
     * branch.
     */
    @WorkerThread
    public static void loadFrameBitmap(Context context, String path, final TimeDataInfo timeDataInfo, final ParamHandler.EditorListener listener) {
        try {
            if (path.contains("gif")) {
                // Memory and disk caching are both off, so the gif is read from path again on each
                // call, with a 200x200 target size.
                Glide.with(context).asGif().load(path).apply(new RequestOptions().override(200,200))
                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<GifDrawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        Log.e("GlideUtils", "onLoadCleared: " + placeholder);
                    }

                    @Override
                    public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                        Bitmap bmp = null;
                        try {
                            // The frame decoder is reached through Glide classes and fields looked
                            // up by name. If any lookup fails, the catch branch uses resource.getFirstFrame()
                            // instead.
                            Class c = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
                            Field field = c.getDeclaredField("frameLoader");
                            field.setAccessible(true);
                            // getConstantState supplies the GifState object whose frameLoader
                            // field holds the decoder.
                            Object obj = field.get(resource.getConstantState());

                            Class c2 = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader");
                            Field field2 = c2.getDeclaredField("gifDecoder");
                            field2.setAccessible(true);
                            com.bumptech.glide.gifdecoder.GifDecoder decoder = (com.bumptech.glide.gifdecoder.GifDecoder) field2.get(obj);
                            // 重置解码器，前进五帧后取一帧
                            decoder.resetFrameIndex();
                            decoder.advance();
                            decoder.advance();
                            decoder.advance();
                            decoder.advance();
                            decoder.advance();
                            bmp = decoder.getNextFrame();
                            if (bmp != null) {
                                // The copy is a mutable ARGB_8888 bitmap separate from the one the
                                // decoder returned; a null frame is stored as null.
                                bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                            }
                        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                            e.printStackTrace();
                            bmp = resource.getFirstFrame();
                        }
                        // On both branches the listener is notified only after the bitmap is set,
                        // always with null and -1.
                        timeDataInfo.setBitmap(bmp);
                        if (listener != null) {
                            listener.onRefresh(null, -1);
                        }
                    }
                });
            } else {
                // Blocks until Glide decodes the image at 360x480. If the load fails, get()
                // throws, the exception is caught below, and neither the bitmap nor the listener
                // is touched.
                timeDataInfo.setBitmap(Glide.with(context).asBitmap().load(path)
                        .submit(360, 480).get());
                if (listener != null) {
                    listener.onRefresh(null, -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This is the only loadUrl that takes RequestOptions; the public overloads with the same name
     * take an int or nothing. The match is a plain substring, so a path such as gifts/photo.jpg is
     * also requested as a gif.
     */
    private static void loadUrl(RequestManager requestManager, ImageView imageView, String url, RequestOptions options) {
        // Any URL containing gif, in any letter case, goes through asGif(). A null URL takes the
        // plain load.
        if (url != null && url.toLowerCase().contains("gif")) {
            requestManager.asGif().load(url).apply(options).into(imageView);
        } else {
            requestManager.load(url).apply(options).into(imageView);
        }
    }

    public static void loadResource(RequestManager requestManager, ImageView imageView, int res) {
        // A radius of 1 gives a 1px corner on a 200x200 image.
        loadRoundedResource(requestManager, imageView, res, 1);
    }

    public static void loadRoundedResource(RequestManager requestManager, ImageView imageView, int res, int roundValue) {
        RequestOptions options;
        // Only a positive roundValue adds RoundedCorners. Either way the image is sized 200x200
        // and shows the loading drawable while loading and on error.
        if (roundValue > 0) {
            options = RequestOptions.bitmapTransform(new RoundedCorners(roundValue)).override(200,200);
        } else {
            options = new RequestOptions().override(200,200);
        }
        options = options.error(R.drawable.vecamera_loading)
                .placeholder(R.drawable.vecamera_loading);
        requestManager.load(res).apply(options)
                .into(imageView);
    }

    public static void loadThumbnail(RequestManager requestManager, ImageView imageView, String url) {
        // Gives a 200x200 thumbnail with a 1px radius and the loading drawable as placeholder.
        loadSizedRounded(requestManager, imageView, url, true, 200,200,1);
    }

    public static void loadRounded(RequestManager requestManager, ImageView imageView, String url, int roundValue) {
        RequestOptions options;
        // Without rounding no override is set, so unlike loadRoundedResource the request is not
        // fixed at 200x200.
        if (roundValue > 0) {
            options = RequestOptions.bitmapTransform(new RoundedCorners(roundValue)).override(200,200);

        } else {
            options = new RequestOptions();
        }
        options = options.error(R.drawable.vecamera_loading)
                .placeholder(R.drawable.vecamera_loading);

        loadUrl(requestManager, imageView, url, options);
    }

    public static void loadSized(RequestManager requestManager, ImageView imageView, String url, int width, int height) {
        // Uses a fixed radius of 2 and shows the loading drawable.
        loadSizedRounded(requestManager, imageView, url, true, width, height, 2);
    }

    public static void loadSizedRounded(RequestManager requestManager, ImageView imageView, String url, boolean isLoading, int width, int height, int roundValue) {
        loadWithPlaceholder(requestManager, imageView, url, isLoading, width, height, roundValue, R.drawable.vecamera_loading);
    }

    @SuppressLint("CheckResult")
    public static void loadWithPlaceholder(RequestManager requestManager, ImageView imageView, String url, boolean isLoading, int width, int height, int roundValue, int res) {
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(roundValue)).override(width,height)
                .centerCrop();
        // When isLoading is false, no placeholder or error drawable is set. A res of 0 falls back
        // to the loading drawable.
        if (isLoading) {
            if (res != 0) {
                // The chained results are not reassigned, so the placeholder and error take effect
                // only because these calls change options in place. The CheckResult suppression
                // above covers these discarded results.
                options.placeholder(res).error(res);
            } else {
                options.placeholder(R.drawable.vecamera_loading).error(R.drawable.vecamera_loading);
            }
        }
        loadUrl(requestManager, imageView, url, options);
    }

    public static void loadTransformedRounded(RequestManager requestManager, ImageView imageView, String url, int roundValue) {
        RequestOptions options;
        if (roundValue > 0) {
            // CenterCrop and RoundedCorners are passed together in this order. Without rounding,
            // neither is applied and no size is set.
            options = new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(roundValue)).override(200,200);
        } else {
            options = new RequestOptions();
        }
        options = options.error(R.drawable.vecamera_loading)
                .placeholder(R.drawable.vecamera_loading);
        loadUrl(requestManager, imageView, url, options);
    }

    public static void loadGifResource(RequestManager requestManager, ImageView imageView, int resId, int roundValue) {
        RequestOptions options;
        if (roundValue > 0) {
            options = RequestOptions.bitmapTransform(new RoundedCorners(roundValue)).override(200,200);
        } else {
            options = new RequestOptions().override(200,200);
        }
        // The resource is always decoded as a gif, and no placeholder or error drawable is set.
        requestManager.asGif().load(resId).apply(options).into(imageView);
    }

    public static void loadGif(RequestManager requestManager, ImageView imageView, String path, int roundValue) {
        loadGifWithPlaceholder(requestManager, imageView, path, roundValue, R.drawable.vecamera_loading);
    }

    public static void loadGifWithPlaceholder(RequestManager requestManager, ImageView imageView, String path, int roundValue, int res) {
        RequestOptions requestOptions;
        if (roundValue > 0) {
            requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(roundValue)).override(200,200);
        } else {
            requestOptions = new RequestOptions().override(200,200);
        }
        // res is used as given, with no fallback for 0 as in loadWithPlaceholder. As there, the
        // results are not reassigned and depend on the options changing in place.
        requestOptions.error(res).placeholder(res);
        requestManager.asGif().load(path).apply(requestOptions)
                .into(imageView);
    }

    public static void loadWebp(RequestManager requestManager, ImageView imageView, String url) {
        com.bumptech.glide.load.resource.bitmap.CenterInside transformation = new com.bumptech.glide.load.resource.bitmap.CenterInside();
        // optionalTransform applies CenterInside to still images and the wrapped
        // WebpDrawableTransformation to animated WebP. It is skipped, rather than failing, for
        // resource types it cannot transform. No size override or placeholder is set.
        requestManager.load(url).optionalTransform(transformation).optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                .into(imageView);
    }

    public static void loadDefaultResource(RequestManager requestManager, ImageView imageView, int id) {
        requestManager.load(id).apply(defaultOptions).into(imageView);
    }

    public static void loadDefault(RequestManager requestManager, ImageView imageView, String path) {
        loadUrl(requestManager, imageView, path, defaultOptions);
    }

    public static void loadWithSignature(RequestManager requestManager, ImageView imageView, String path, String signature) {
        // ObjectKey(signature) becomes part of the cache key, so the same path with a new
        // signature is fetched again instead of being served from cache.
        requestManager.load(path).apply(defaultOptions).signature(new ObjectKey(signature))
                .into(imageView);
    }

    // The names the adapters and panels load by: each is one of the loads above.

    public static void load(RequestManager requestManager, ImageView imageView, String url) {
        // load, loadUrl(url), displayIcon and loadImage(url) all give the 200x200 thumbnail with
        // radius 1.
        loadThumbnail(requestManager, imageView, url);
    }

    public static void loadUrl(RequestManager requestManager, ImageView imageView, String url) {
        loadThumbnail(requestManager, imageView, url);
    }

    public static void loadUrl(RequestManager requestManager, ImageView imageView, String url, int roundValue) {
        // This int overload shares its name with the private loadUrl but takes a radius and goes
        // through loadRounded.
        loadRounded(requestManager, imageView, url, roundValue);
    }

    public static void loadUrlWithRadius(RequestManager requestManager, ImageView imageView, String url, int roundValue) {
        loadRounded(requestManager, imageView, url, roundValue);
    }

    public static void loadCorner(RequestManager requestManager, ImageView imageView, String url, int roundValue) {
        loadRounded(requestManager, imageView, url, roundValue);
    }

    public static void loadIcon(RequestManager requestManager, ImageView imageView, String url, int roundValue) {
        loadRounded(requestManager, imageView, url, roundValue);
    }

    public static void displayIcon(RequestManager requestManager, ImageView imageView, String url) {
        loadThumbnail(requestManager, imageView, url);
    }

    public static void displayFontIcon(RequestManager requestManager, ImageView imageView, String url) {
        // Uses defaultOptions, so unlike displayIcon there is no rounding.
        loadDefault(requestManager, imageView, url);
    }

    public static void displayImage(RequestManager requestManager, ImageView imageView, String url, int roundValue) {
        loadRounded(requestManager, imageView, url, roundValue);
    }

    public static void loadImage(RequestManager requestManager, ImageView imageView, String url) {
        loadThumbnail(requestManager, imageView, url);
    }

    public static void loadImage(RequestManager requestManager, ImageView imageView, String url, int roundValue) {
        loadRounded(requestManager, imageView, url, roundValue);
    }

    /** A gif resource, such as the loading spinner. */
    public static void loadImage(RequestManager requestManager, ImageView imageView, int resId, int roundValue) {
        // This is the only loadImage overload that always loads as a gif; the string forms choose
        // by URL text.
        loadGifResource(requestManager, imageView, resId, roundValue);
    }

    public static void loadImage(RequestManager requestManager, ImageView imageView, String url, boolean isLoading, int width, int height, int roundValue) {
        // loadImage, loadScaledImage and loadUrlFull with these seven arguments all reach
        // loadWithPlaceholder with the loading drawable as res.
        loadSizedRounded(requestManager, imageView, url, isLoading, width, height, roundValue);
    }

    public static void loadScaledImage(RequestManager requestManager, ImageView imageView, String url, boolean isLoading, int width, int height, int roundValue) {
        loadSizedRounded(requestManager, imageView, url, isLoading, width, height, roundValue);
    }

    public static void loadUrlFull(RequestManager requestManager, ImageView imageView, String url, boolean isLoading, int width, int height, int roundValue) {
        loadSizedRounded(requestManager, imageView, url, isLoading, width, height, roundValue);
    }

    public static void loadUrlWithOptions(RequestManager requestManager, ImageView imageView, String url, boolean isLoading, int width, int height, int roundValue, int res) {
        loadWithPlaceholder(requestManager, imageView, url, isLoading, width, height, roundValue, res);
    }

    public static void loadUrlWithSize(RequestManager requestManager, ImageView imageView, String url, int width, int height) {
        // Goes through loadSized with a fixed radius of 2; this method takes no radius argument.
        loadSized(requestManager, imageView, url, width, height);
    }

    public static void loadUrlTransformed(RequestManager requestManager, ImageView imageView, String url, int roundValue) {
        loadTransformedRounded(requestManager, imageView, url, roundValue);
    }

    public static void loadGifWithRadius(RequestManager requestManager, ImageView imageView, String path, int roundValue) {
        loadGif(requestManager, imageView, path, roundValue);
    }

    public static void loadUrlDefault(RequestManager requestManager, ImageView imageView, String path) {
        loadDefault(requestManager, imageView, path);
    }

    public static void loadResource(RequestManager requestManager, ImageView imageView, int res, int roundValue) {
        loadRoundedResource(requestManager, imageView, res, roundValue);
    }

    public static void loadResourceWithRadius(RequestManager requestManager, ImageView imageView, int res, int roundValue) {
        loadRoundedResource(requestManager, imageView, res, roundValue);
    }

    public static void loadDrawable(RequestManager requestManager, ImageView imageView, int res) {
        // loadDrawable(res) and displayResource both go through loadResource, so they get the 1px
        // radius.
        loadResource(requestManager, imageView, res);
    }

    public static void loadDrawable(RequestManager requestManager, ImageView imageView, int res, int roundValue) {
        loadRoundedResource(requestManager, imageView, res, roundValue);
    }

    public static void displayResource(RequestManager requestManager, ImageView imageView, int res) {
        loadResource(requestManager, imageView, res);
    }

    public static void loadResourceDefault(RequestManager requestManager, ImageView imageView, int id) {
        loadDefaultResource(requestManager, imageView, id);
    }

    public static void loadDefaultCover(RequestManager requestManager, ImageView imageView, int res, int size) {
        // Sets only a size x size override, so 120 gives 120x120; there is no rounding,
        // placeholder or error drawable.
        requestManager.load(res).apply(new RequestOptions().override(size, size)).into(imageView);
    }
}
