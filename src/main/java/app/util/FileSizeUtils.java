package app.util;

import java.io.File;

/** Sizes of files and folders in bytes. */
public final class FileSizeUtils {

    private FileSizeUtils() {
    }

    /** The bytes of a file, or of everything in a folder. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                size += getFileSize(c);
            }
        }
        return size;
    }
}
