package utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Asks the media scanner to add a saved file, so that the gallery shows it. */
public class MediaScanUtils {
    public static void scanFile(Context context, String path) {
        if (context == null || path == null) return;
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    private MediaScanUtils() {
    }
}
