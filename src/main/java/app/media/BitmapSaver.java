/*
 * Writes a bitmap to a file path, creating any missing parent folders, and reads a picture back
 * from a uri. Failures come back as false or null and are logged under one tag instead of being
 * thrown. The two-argument save picks PNG or JPEG from the path's extension.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Writes bitmaps to files (JPEG, or PNG when asked for or when the path ends in .png) and reads them back. */
public final class BitmapSaver {

    private static final String TAG = "BitmapSaver";

    private BitmapSaver() {
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, boolean png) {
        // A recycled bitmap has no pixels to compress, so it is turned away, along with a null
        // path, before any folder is made.
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value; JPEG is written at 95. compress
            // returns false when it cannot encode.
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 95, out);
        } catch (IOException e) {
            Log.e(TAG, "save " + path, e);
            return false;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // The extension test ignores case, so "cover.PNG" is saved as PNG, while "cover.jpeg" or a
        // path without an extension is saved as JPEG.
        return saveBitmap(bitmap, path, path != null && path.toLowerCase().endsWith(".png"));
    }

    public static boolean save(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path);
    }

    /** The picture at a content, file or plain-path uri, or null. */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A uri with no scheme is a plain path such as "/x/a.jpg", read like a file uri; any other
        // scheme goes through the content resolver.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "load " + uri, e);
            return null;
        }
    }
}
