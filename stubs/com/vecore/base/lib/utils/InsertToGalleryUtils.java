// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class InsertToGalleryUtils {
    private InsertToGalleryUtils() {
    }

    /**
     * Copies the media into the gallery folder under a name made of the title and the time, tells the media scanner,
     * and returns the new path (the old one where the copy fails).
     */
    public static String insert2Gallery(Context context, String path, String title, String galleryDir) {
        File src = new File(path);
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        File dest = new File(galleryDir, title + "_" + System.currentTimeMillis() + (dot >= 0 ? name.substring(dot) : ""));
        if (!FileUtils.syncCopyFile(src, dest, null)) {
            return path;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dest)));
        return dest.getAbsolutePath();
    }
}
