// Stand-in for com.veuisdk.utils.apng.ApngImageLoader (the video SDK's APNG kit, not served by a registry):
// loads an APNG's default image through Universal Image Loader into an ImageView; frames are not animated.
package com.veuisdk.utils.apng;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.veuisdk.utils.apng.assist.ApngListener;

public class ApngImageLoader {
    private static final ApngImageLoader INSTANCE = new ApngImageLoader();

    public static class ApngConfig {
        public final int numPlays;
        public final boolean showLastFrameOnStop;
        public final boolean autoPlay;

        public ApngConfig(int numPlays, boolean showLastFrameOnStop, boolean autoPlay) {
            this.numPlays = numPlays;
            this.showLastFrameOnStop = showLastFrameOnStop;
            this.autoPlay = autoPlay;
        }
    }

    public static ApngImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /** Shows the image at uri (a path or a URL) and tells listener once it is shown. */
    public void displayApng(String uri, final ImageView imageView, ApngConfig config, final ApngListener listener) {
        String full = uri != null && uri.startsWith("/") ? "file://" + uri : uri;
        ImageLoader.getInstance().displayImage(full, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ApngDrawable drawable = new ApngDrawable(imageView.getResources(), loadedImage);
                imageView.setImageDrawable(drawable);
                if (listener != null) {
                    listener.onAnimationStart(drawable);
                }
            }
        });
    }
}
