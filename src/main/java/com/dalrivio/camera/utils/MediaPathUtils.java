package com.dalrivio.camera.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.dalrivio.publik.utils.UriPathResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Paths of picked media: a uri that names a file gives that file's path; one that does not (a
 * document from another app) is copied into the app's cache, in a folder named by its kind
 * ("audio", "ttf"...), and the copy's path is given.
 */
public class MediaPathUtils {

    private MediaPathUtils() {
    }

    /** True for a "content:" or "file:" uri string, which needs resolving to a path. */
    public static boolean needsResolve(String path) {
        return !TextUtils.isEmpty(path) && (path.startsWith("content:") || path.startsWith("file:"));
    }

    /** A uri string resolved to a path; any other string as it is. */
    public static String resolvePath(Context context, String path) {
        return needsResolve(path) ? UriPathResolver.resolveUriString(context, path) : path;
    }

    public static String getFilePath(Context context, String path) {
        return resolvePath(context, path);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return UriPathResolver.getPathFromUri(context, uri);
    }

    public static String getPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    public static String getRealPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    public static String getFilePath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    /**
     * The uri's file when it has a readable one, else a copy of its content in the cache folder of
     * that kind; null when neither can be had.
     */
    public static String resolvePath(Context context, Uri uri, String kind) {
        if (uri == null) {
            return null;
        }
        String path = null;
        try {
            path = getPathFromUri(context, uri);
        } catch (Exception ignored) {
            // not a provider that gives paths
        }
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToFile(context, uri, kind);
    }

    public static String getPathFromUri(Context context, Uri uri, String kind) {
        return resolvePath(context, uri, kind);
    }

    public static String getPath(Context context, Uri uri, String kind) {
        return resolvePath(context, uri, kind);
    }

    public static String getAudioPathFromUri(Context context, Uri uri, String kind) {
        return resolvePath(context, uri, kind);
    }

    public static String saveToLocalPath(Context context, Uri uri, String kind) {
        return copyToFile(context, uri, kind);
    }

    public static String copyFromUri(Context context, Uri uri, String kind) {
        return copyToFile(context, uri, kind);
    }

    /** Copies the uri's content to cache/kind/name and gives the copy's path, or null. */
    public static String copyToFile(Context context, Uri uri, String kind) {
        if (context == null || uri == null) {
            return null;
        }
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, TextUtils.isEmpty(kind) ? "media" : kind);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File out = new File(dir, displayName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            out.delete();
            return null;
        }
    }

    private static String displayName(Context context, Uri uri) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception ignored) {
            // the provider gives no name
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        return new File(name).getName();
    }
}
