package util;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Hands a saved picture to the media scanner so that the gallery shows it. */
public class PlayModel {
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    private PlayModel() {
    }
}
