package app.media;

import android.os.StatFs;

import java.io.File;

/** Whether the folder's volume has room for a recording or an export. */
public final class StorageChecker {

    /** Bytes a recording or an export needs at least. */
    public static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    private StorageChecker() {
    }

    public static boolean hasEnoughSpace(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return false;
        }
        try {
            return new StatFs(dir.getPath()).getAvailableBytes() >= MIN_FREE_BYTES;
        } catch (IllegalArgumentException e) {
            return dir.getUsableSpace() >= MIN_FREE_BYTES;
        }
    }

    public static boolean isSpaceEnough(String path) {
        return hasEnoughSpace(path);
    }
}
