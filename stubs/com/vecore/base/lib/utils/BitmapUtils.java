// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.lib.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes bitmaps to files. */
public class BitmapUtils {
    private BitmapUtils() {
    }

    /** Writes the bitmap as PNG (png true) or JPEG at that quality; false when it cannot be written. */
    public static boolean saveBitmapToFile(Bitmap bitmap, boolean png, int quality, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the bitmap as JPEG. */
    public static boolean saveBitmapToFile(Bitmap bitmap, int quality, String path) {
        return saveBitmapToFile(bitmap, false, quality, path);
    }
}
