// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.internal.editor.utils;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

public class EditorUtils {
    private EditorUtils() {
    }

    /** The rotation (degrees) that a picture's EXIF orientation asks for; 0 where it has none. */
    public static int getRotation(Context context, String file) {
        try {
            int o = new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The content URI that the path names, or null for a plain file path. */
    public static Uri getContentUri(String file) {
        return file != null && file.startsWith("content://") ? Uri.parse(file) : null;
    }
}
