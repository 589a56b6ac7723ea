/*
 * Deletes everything inside the temporary folder but keeps the folder itself.
 */
package app.cache;

import java.io.File;

import app.media.PathUtils2;

/** Empties the editor's temporary folder when an editing session ends. */
public class EditorCleaner {

    private EditorCleaner() {
    }

    public static void clear() {
        File[] files = new File(PathUtils2.getTempDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    public static void clean() {
        clear();
    }

    /**
     * Deletes the children before the file itself, since File.delete fails on a folder that is not
     * empty. A plain file has null children.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
