/*
 * Static bitmap helpers. decodeSampled measures an image, asks calculateSampleSize for a downscale
 * factor and then decodes it at that factor. saveCoverToGallery inserts a PNG into the shared
 * media store, and saveBitmap writes to a plain file. Both decode passes share one Options object,
 * which carries the measured size from the first pass into the second.
 */
package app.picture;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.media.BitmapLoader;
import app.media.TimeUtils;

public class BitmapUtils2 {

    /**
     * Takes the smaller of the rounded height and width ratios, then snaps mid-range values. For
     * 4000x3000 into 1000x1000 the ratios are 3 and 4, so the minimum is 3, which becomes 4. A
     * ratio of 7 becomes 8, while 2 stays 2 and 10 stays 10. The result is 1 when the image
     * already fits.
     */
    public static int    calculateSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int rawHeight = options.outHeight;
        int rawWidth = options.outWidth;
        int inSampleSize = 1;
        if (rawHeight > maxHeight || rawWidth > maxWidth) {
            final int heightRatio = Math.round((float) rawHeight / (float) maxHeight);
            final int widthRatio = Math.round((float) rawWidth / (float) maxWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            if (inSampleSize >= 3) {
                if (inSampleSize < 6.5) {
                    inSampleSize = 4;
                } else if (inSampleSize < 8) {
                    inSampleSize = 8;
                }
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampled(@NonNull final Context context, @NonNull String path, int maxWidth,
                                       int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only measures: it fills outWidth and outHeight for calculateSampleSize.
        // inJustDecodeBounds is cleared before the second call so that pixels are actually
        // decoded.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        BitmapLoader.decodeBitmap(context, path, options);
        options.inSampleSize = calculateSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapLoader.decodeBitmap(context, path, options);
    }

    /**
     * 存储封面Bitmap到相册文件夹
     */
    @Nullable
    public static Uri saveCoverToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        //创建文件名
        String fileName = "cover_" + TimeUtils.getTimeString() + ".png";
        String relativePath = Environment.DIRECTORY_DCIM + "/ve";
        // 添加信息
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // IS_PENDING 1 keeps the new entry hidden from other apps until the PNG is written; it is
        // set back to 0 after compression. RELATIVE_PATH and IS_PENDING are MediaStore columns
        // available from Android 10.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, String.valueOf(System.currentTimeMillis()));
        ContentResolver contentResolver = context.getContentResolver();
        //insert
        Uri uri = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // insert returns null when the row could not be created, and nothing is written then.
        if (uri == null) {
            return null;
        }
        OutputStream outputStream = null;
        try {
            outputStream = contentResolver.openOutputStream(uri);
            // The quality value has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return uri;
    }

    /** Writes the bitmap to the file in the format and quality; the file's path, or null when it cannot be written. */
    @Nullable
    public static String saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is ignored. If the directories cannot be made, opening the stream
            // throws and the method returns null.
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out) ? file.getPath() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
