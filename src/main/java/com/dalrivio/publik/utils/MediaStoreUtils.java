/*
 * Builds media-store rows for exported files and inserts an existing file into the audio, picture
 * or video table that its type constant selects. buildMediaValues fills the name, title, MIME type
 * and timestamps, and adds size, duration and artist where they apply. insertToMediaStore then
 * adds the file's absolute path and byte length before the insert. A null context, a missing file
 * or a failing insert gives null rather than an exception.
 */
package com.dalrivio.publik.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * Rows of the system media store for exported files. The type is 1 for a video, 2 for a picture and
 * 3 for a sound; sizes are in pixels and the duration in ms.
 */
public class MediaStoreUtils {

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_AUDIO = 3;

    private MediaStoreUtils() {
    }

    public static ContentValues buildMediaValues(int width, int height, int type, String artist,
                                                 String displayName, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.TITLE, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(type, displayName));
        // The media store counts these dates in seconds, so the clock's milliseconds are divided
        // by 1000, and the same value is used for both columns.
        long now = System.currentTimeMillis() / 1000;
        values.put(MediaStore.MediaColumns.DATE_ADDED, now);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        // Both sizes must be positive to be written, so a zero or negative size leaves the columns
        // unset.
        if (width > 0 && height > 0) {
            values.put(MediaStore.MediaColumns.WIDTH, width);
            values.put(MediaStore.MediaColumns.HEIGHT, height);
        }
        // A picture never gets a duration or an artist, even when the caller passes one.
        if (duration > 0 && type != TYPE_IMAGE) {
            values.put(MediaStore.MediaColumns.DURATION, duration);
        }
        if (!TextUtils.isEmpty(artist) && type != TYPE_IMAGE) {
            values.put(MediaStore.MediaColumns.ARTIST, artist);
        }
        return values;
    }

    /** Adds the file at path to the media store, so that other apps see it; null when it can't. */
    public static Uri insertToMediaStore(Context context, String path, int width, int height, int type,
                                         String artist, long duration) {
        if (context == null || TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        File file = new File(path);
        ContentValues values = buildMediaValues(width, height, type, artist, file.getName(), duration);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        try {
            return context.getContentResolver().insert(contentUri(type), values);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any type other than 2 or 3, including an unknown value, goes to the video table.
     */
    private static Uri contentUri(int type) {
        if (type == TYPE_AUDIO) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        if (type == TYPE_IMAGE) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    private static String mimeType(int type, String name) {
        // The text after the last dot is used. A name without a dot keeps the whole name, so
        // "clip" stays "clip" and falls to the defaults; "song.MP3" gives "mp3" and so
        // "audio/mpeg". A video is always "video/mp4", whatever its extension.
        String ext = name == null ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (type == TYPE_AUDIO) {
            return "mp3".equals(ext) ? "audio/mpeg" : "wav".equals(ext) ? "audio/wav" : "audio/mp4";
        }
        if (type == TYPE_IMAGE) {
            return "png".equals(ext) ? "image/png" : "image/jpeg";
        }
        return "video/mp4";
    }
}
