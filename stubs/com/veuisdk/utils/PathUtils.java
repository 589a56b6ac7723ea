// Stand-in for com.veuisdk.utils.PathUtils (the video SDK's UI kit, not served by a registry): the SDK's
// working folders under the root the app hands in.
package com.veuisdk.utils;

import android.content.Context;

import java.io.File;

public class PathUtils {
    private static File root;

    private PathUtils() {
    }

    public static void initialize(Context context, File rootDir) {
        root = rootDir != null ? rootDir : new File(context.getExternalFilesDir(null), "rd");
        root.mkdirs();
    }

    private static File dir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }

    /** The folder of special-effect and sticker resources. */
    public static String getRdSpecialPath() {
        return dir("special").getPath();
    }

    /** A file name in the temp folder: prefix and extension, e.g. temp/abc.zip. */
    public static String getTempFileNameForSdcard(String prefix, String extension) {
        return new File(dir("temp"), prefix + "." + extension).getPath();
    }
}
