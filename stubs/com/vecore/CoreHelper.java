// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore;

import android.media.MediaMetadataRetriever;

import java.net.URLConnection;

public class CoreHelper {
    private CoreHelper() {
    }

    /** The mime type of a media file: from its content where it can be read, else from its name. */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String mime = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            if (mime != null) {
                return mime;
            }
        } catch (RuntimeException ignored) {
            // not a media the retriever reads
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
        return URLConnection.guessContentTypeFromName(path);
    }
}
