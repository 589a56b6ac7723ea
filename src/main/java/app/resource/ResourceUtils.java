package app.resource;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

import app.context.AppContext;

/** Drawables looked up by the names that the function lists carry, and their pictures. */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** The id of the drawable of that name in the app's package, or 0. */
    public static int getDrawableId(String name) {
        Context context = AppContext.get();
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** The colour of that id, from the app's resources. */
    public static int getColor(int colorId) {
        return ContextCompat.getColor(AppContext.get(), colorId);
    }

    /** The drawable of that id, from the app's resources. */
    public static Drawable getDrawable(int drawableId) {
        return ContextCompat.getDrawable(AppContext.get(), drawableId);
    }

    /** The string of that id, from the app's resources. */
    public static String getString(int stringId) {
        return AppContext.get().getString(stringId);
    }

    /** The same as getDrawableId. */
    public static int getResId(String name) {
        return getDrawableId(name);
    }

    public static int getResourceId(String name) {
        return getDrawableId(name);
    }

    public static int load(String name) {
        return getDrawableId(name);
    }

    /** The picture of the drawable of that id, or null (id 0, or not a picture). */
    public static Bitmap decodeBitmap(int drawableId) {
        Context context = AppContext.get();
        if (context == null || drawableId == 0) {
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    /** The same as decodeBitmap(int). */
    public static Bitmap toBitmap(int drawableId) {
        return decodeBitmap(drawableId);
    }

    public static Bitmap getBitmap(int drawableId) {
        return decodeBitmap(drawableId);
    }

    public static Bitmap loadBitmap(int drawableId) {
        return decodeBitmap(drawableId);
    }

    public static Bitmap loadResource(int drawableId) {
        return decodeBitmap(drawableId);
    }

    /** The android.resource uri of the drawable of that name. */
    public static Uri toUri(String name) {
        Context context = AppContext.get();
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName()).appendPath(String.valueOf(getDrawableId(name))).build();
    }

    /** The picture the uri points at, or null. */
    public static Bitmap decodeBitmap(Uri uri) {
        Context context = AppContext.get();
        if (context == null || uri == null) {
            return null;
        }
        try {
            return decodeBitmap(context.getContentResolver().openInputStream(uri));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The bytes of the drawable of that name, or null when there is none. */
    public static InputStream openInput(String name) {
        int id = getDrawableId(name);
        Context context = AppContext.get();
        return id == 0 || context == null ? null : context.getResources().openRawResource(id);
    }

    /** The picture read from the stream (which is closed), or null. */
    public static Bitmap decodeBitmap(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
