package image;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;

/** Glide loads of the sticker, flower-text, font and preset icons into their list cells. */
public final class ImageLoader2 {

    /** The scale mode of displayImage that crops the picture to fill the view. */
    public static final int CROP = 1;

    private ImageLoader2() {
    }

    /** A url or a file path. */
    public static void load(RequestManager glide, ImageView view, String source) {
        glide.load(source).into(view);
    }

    public static void displayResource(RequestManager glide, ImageView view, int resId) {
        glide.load(resId).into(view);
    }

    public static void displayIcon(RequestManager glide, ImageView view, String url) {
        glide.load(url).into(view);
    }

    public static void displayFontIcon(RequestManager glide, ImageView view, String url) {
        glide.load(url).fitCenter().into(view);
    }

    public static void displayImage(RequestManager glide, ImageView view, String url, int scaleMode) {
        if (scaleMode == CROP) {
            glide.load(url).centerCrop().into(view);
        } else {
            glide.load(url).fitCenter().into(view);
        }
    }
}
