package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Decodes a picture from a file path or a content uri (given as text) with the caller's options. */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /**
     * With options.inJustDecodeBounds set, only the options are filled and null comes back, as
     * with BitmapFactory.
     */
    public static Bitmap decodeBitmap(Context context, String path, BitmapFactory.Options options) {
        if (path == null) {
            return null;
        }
        if (path.startsWith(ContentResolver.SCHEME_CONTENT + ":") || path.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE + ":")) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(path))) {
                return in == null ? null : BitmapFactory.decodeStream(in, null, options);
            } catch (IOException | SecurityException e) {
                return null;
            }
        }
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap load(Context context, String path, BitmapFactory.Options options) {
        return decodeBitmap(context, path, options);
    }
}
