package utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

import misc.AppFileUtils;

/**
 * Publishes a saved file (audio, video, picture or text) to the media store so that the gallery
 * and the share sheet see it, and hands back its Uri.
 */
public class AudioFileSaver {
    private final Context context;
    private final String path;
    private final String mimeType;
    private Uri uri;

    public AudioFileSaver(Context context, String path) {
        this(context, path, guessMime(path));
    }

    public AudioFileSaver(Context context, String path, String mimeType) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.path = path;
        this.mimeType = mimeType != null ? mimeType : guessMime(path);
    }

    private static String guessMime(String path) {
        String ext = AppFileUtils.getExtension(path == null ? "" : new File(path).getName());
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return mime != null ? mime : "application/octet-stream";
    }

    private Uri collection() {
        if (mimeType.startsWith("image/")) return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (mimeType.startsWith("video/")) return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (mimeType.startsWith("audio/")) return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        return MediaStore.Files.getContentUri("external");
    }

    /** Enters the file into the media store; the Uri falls back to the file's own when that fails. */
    public Uri save() {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        try {
            ContentResolver resolver = context.getContentResolver();
            uri = resolver.insert(collection(), values);
        } catch (RuntimeException e) {
            uri = null;
        }
        if (uri == null) uri = Uri.fromFile(file);
        return uri;
    }

    /** Creates the (empty) file and its folder, then enters it, so that its Uri can take output. */
    public Uri createFile() {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try {
            if (!file.exists()) file.createNewFile();
        } catch (IOException e) {
            // not made: save still enters the path, and the writer reports the failure
        }
        return save();
    }

    public Uri getUri() {
        return uri != null ? uri : Uri.fromFile(new File(path));
    }

    public String getOutputPath() {
        return path;
    }
}
