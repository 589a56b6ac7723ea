package media;

import java.io.File;

import app.media.PathUtils2;

/** Temporary files of the app's temp folder, by the name they start with. */
public final class PathUtils {

    private PathUtils() {
    }

    /** A new file path in the temp folder: the prefix, a time stamp and the extension. */
    public static String getSuffix(String prefix, String ext) {
        return PathUtils2.getTempFilePath(prefix, ext);
    }

    /** Deletes the temp files whose name starts with the prefix (such as the reversed videos). */
    public static void deleteCache(String prefix) {
        File[] files = new File(PathUtils2.getTempDir()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().startsWith(prefix)) {
                file.delete();
            }
        }
    }
}
