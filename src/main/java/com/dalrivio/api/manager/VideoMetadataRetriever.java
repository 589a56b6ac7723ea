package com.dalrivio.api.manager;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

/**
 * Reads a video file's numbers by the SDK's own keys: VIDEO_BIT_RATE (1, bits per second),
 * FRAME_RATE (4, frames per second) and AUDIO_BIT_RATE (6, bits per second). A number that the file
 * does not give reads as "0".
 */
public class VideoMetadataRetriever {

    public static final int VIDEO_BIT_RATE = 1;
    public static final int FRAME_RATE = 4;
    public static final int AUDIO_BIT_RATE = 6;

    private String path;

    public void setDataSource(String path) {
        this.path = path;
    }

    public String extractMetadata(int key) {
        switch (key) {
            case VIDEO_BIT_RATE:
                return String.valueOf(retrieve(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            case FRAME_RATE:
                return String.valueOf(trackInt("video/", MediaFormat.KEY_FRAME_RATE));
            case AUDIO_BIT_RATE:
                return String.valueOf(trackInt("audio/", MediaFormat.KEY_BIT_RATE));
            default:
                return "0";
        }
    }

    private int retrieve(int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(key);
            return value == null ? 0 : (int) Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** An int of the first track whose mime type starts with mimePrefix, or 0. */
    private int trackInt(String mimePrefix, String formatKey) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(mimePrefix) && format.containsKey(formatKey)) {
                    return format.getInteger(formatKey);
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        } finally {
            extractor.release();
        }
    }
}
