/*
 * Builds ContentValues rows describing a saved media file. Below Android Q, it inserts them into
 * the MediaStore table chosen by an integer type code, then broadcasts a media-scan request for
 * the file. Both insert methods build their row with createMediaValuesWithDuration, which always
 * takes the MIME type from the file name's extension. createMediaValues instead picks the MIME
 * type from the type code, except for code 0. On Q and later the insert methods return without
 * touching MediaStore.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

public class MediaStoreHelper {

    /**
     * MIME by type code: 0 uses the file name's extension, 2 is GIF, 3 is MP3 audio, and any other
     * code is JPEG. Only type 0 also fills the artist and description columns with locName.
     */
    public static ContentValues createMediaValues(int w, int h, int type, String locName, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, locName);

        String mime = null;
        if (type == 0) {
            mime = getMimeTypeFromUrl(fileName);
            values.put(MediaStore.Audio.AudioColumns.ARTIST, locName);
            values.put(MediaStore.Video.VideoColumns.DESCRIPTION, locName);
        } else if (type == 2) {
            mime = "image/gif";
        } else if (type == 3) {
            mime = "audio/mpeg";
        } else {
            mime = "image/jpeg";
        }
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, String.valueOf(System.currentTimeMillis()));
        values.put(MediaStore.MediaColumns.WIDTH, w);
        values.put(MediaStore.MediaColumns.HEIGHT, h);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        return values;
    }

    /**
     * Artist is written for every type code, but description only for codes 0, 4, 7 and 9. The
     * duration column is added only when duration is positive, so passing 0 leaves it out of the
     * row.
     */
    public static ContentValues createMediaValuesWithDuration(int w, int h, int type, String locName, String fileName, int duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, locName);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, locName);

        if (type == 0 || type == 4 || type == 7 || type == 9) {
            values.put(MediaStore.Video.VideoColumns.DESCRIPTION, locName);
        }

        // A file name without a recognised extension puts a null MIME type into the row.
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeTypeFromPath(fileName));
        values.put(MediaStore.MediaColumns.DATE_TAKEN, String.valueOf(System.currentTimeMillis()));
        values.put(MediaStore.MediaColumns.WIDTH, w);
        values.put(MediaStore.MediaColumns.HEIGHT, h);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        if (duration > 0) {
            values.put(MediaStore.MediaColumns.DURATION, duration);
        }
        return values;
    }

    private static String getMimeTypeFromUrl(String url) {
        String type = null;
        // For "Clip.MP4" the extension is "MP4", lowercased to "mp4" before the lookup, giving
        // "video/mp4". An empty extension skips the lookup and returns null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (!TextUtils.isEmpty(extension)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    private static String getMimeTypeFromPath(String path) {
        String type = null;
        // Same extension lookup and lowercase step as getMimeTypeFromUrl, with the same null
        // result for a missing extension.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (!TextUtils.isEmpty(extension)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension.toLowerCase());
        }
        return type;
    }

    /**
     * 将该媒体插入 mediastore
     */
    public static void insertMediaStore(Context context, String urlStr, int w, int h, int type, String locName) {
        // From Android Q on, nothing is inserted and no scan broadcast is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        // Only the last path segment becomes DISPLAY_NAME, while the full path is stored in DATA.
        String fileName = new File(urlStr).getName();
        // Passing duration 0 keeps the DURATION column out of this row.
        ContentValues values = createMediaValuesWithDuration(w, h, type, locName, fileName, 0);
        values.put(MediaStore.MediaColumns.DATA, urlStr);

        Uri urlNew = null;
        // Table by type code: 0 goes to video, 3 to audio, and 1 or 2 to images. Any other code
        // inserts nothing and therefore sends no broadcast.
        if (type == 0) {
            urlNew = context.getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else if (type == 3) {
            urlNew = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else if ((type == 1) | (type == 2)) {
            urlNew = context.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        // The scan broadcast goes out only when the resolver returned a URI for the new row.
        if (urlNew != null)
            context.sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(urlStr))));
    }

    /**
     * Same flow as insertMediaStore, except that a positive duration is stored in the row.
     */
    public static void insertMediaStoreWithDuration(Context context, String urlStr, int w, int h, int type, String locName, int duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        String fileName = new File(urlStr).getName();
        ContentValues values = createMediaValuesWithDuration(w, h, type, locName, fileName, duration);
        values.put(MediaStore.MediaColumns.DATA, urlStr);

        Uri urlNew = null;
        if (type == 0) {
            urlNew = context.getContentResolver()
                    .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } else if (type == 3) {
            urlNew = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else if ((type == 1) | (type == 2)) {
            urlNew = context.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        if (urlNew != null)
            context.sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(urlStr))));
    }
}
