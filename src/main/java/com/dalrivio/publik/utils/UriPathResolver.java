/*
 * Turns Android content, document and file Uris into filesystem paths, and copies content into the
 * app's external cache when the provider gives no path column. getPathFromUri branches on the
 * documents-provider authority or the Uri scheme and reads the _data column through
 * queryDataColumn. getPathFromCursor falls back to copyUriToCache and copyStreamToCache when there
 * is no data column. resolveUriString forwards only strings starting with content or file. Each
 * query opens and closes its own cursor, and nothing is kept between calls.
 */
package com.dalrivio.publik.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriPathResolver {


    /**
     * Names the copy after the last path segment of filename and prefixes a counter until the name
     * is free: if "a.mp4" exists, it tries "0a.mp4", then "1a.mp4". Returns null for null input.
     * Only output is closed here; the caller owns input.
     */
    private static File copyStreamToCache(Context context, InputStream input, String filename) throws IOException {
        if (input != null) {
            OutputStream output = null;
            try {
                int count = 0;
                byte[] buffer = new byte[8192];
                int index;
                String name = new File(filename).getName();
                File cache = new File(context.getExternalCacheDir(), name);
                while (cache.exists()) {
                    cache = new File(context.getExternalCacheDir(), count++ + name);
                }
                output = new FileOutputStream(cache);

                // read returns -1 at end of stream. Only index bytes are written because the last
                // read may fill only part of the buffer.
                while ((index = input.read(buffer)) != -1) {
                    output.write(buffer, 0, index);
                }
                output.flush();
                return cache;
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns a path, a provider column value or the Uri string itself. It returns "" for a null
     * Uri or a Uri no branch handles, and null when a media document type is unknown or a query
     * finds no row.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null)
            return "";
        if (DocumentsContract.isDocumentUri(context, uri)) {

            if (isExternalStorageDocument(uri)) {//ExternalStorageProvider
                String docId = DocumentsContract.getDocumentId(uri);
                // External storage document ids have the form "volume:relative/path", and only the
                // primary volume is mapped: "primary:Music/a.mp3" becomes the external storage
                // directory plus "/Music/a.mp3". Other volumes fall through to "".
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {//DownloadsProvider
                String id = DocumentsContract.getDocumentId(uri);
                // The document id is parsed as a number and appended to the public downloads Uri;
                // a non-numeric id makes Long.parseLong throw NumberFormatException out of this
                // method.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                return queryDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {//MediaProvider
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // For example, "image:42" queries the images table for _id 42. For types other
                // than image, video and audio, contentUri stays null and null is returned.
                if (contentUri == null)
                    return null;
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {// MediaStore (and general)
            // Return the remote address
            if (isGooglePhotosUri(uri))
                return uri.getLastPathSegment();

            String data = queryDataColumn(context, uri, null, null);
            // When the query yields neither _data nor a display name, the Uri string is returned
            // so the caller still gets a non-empty value.
            return TextUtils.isEmpty(data) ? uri.toString() : data;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {// File
            return uri.getPath();
        }
        return "";
    }

    /**
     * 解析可能是 content://
     *
     * @return 若能解析成file绝对路径则返回，否则返回原uri
     */
    public static String resolveUriString(Context context, String uriStr) {
        // Only content and file strings are resolved. A plain path such as "/sdcard/a.mp4", an
        // http URL, null or "" comes back unchanged.
        if (!TextUtils.isEmpty(uriStr)
                && (uriStr.startsWith("content") || uriStr.startsWith("file"))) {
            Uri uri = Uri.parse(uriStr);
            return getPathFromUri(context, uri);
        }
        return uriStr;
    }


    /**
     * Asks for only the _data and display name columns and returns the first row's _data, or the
     * display name when the cursor has no _data column. Returns null for a null or empty cursor.
     * The finally block closes the cursor on every path, including exceptions.
     */
    private static String queryDataColumn(Context context, Uri uri, String selectionClause, String[] selectionArgs) {
        Cursor cursor = null;
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        try {
            cursor = context.getContentResolver().query(uri, columns, selectionClause,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (idx >= 0) {
                    return cursor.getString(idx);
                } else {
                    idx = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    if (idx >= 0) {
                        return cursor.getString(idx);
                    }
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    /**
     * Unlike queryDataColumn, when _data is missing this copies the content into the cache and
     * returns the copy's path, naming the copy from the display name. Returns null for a null Uri,
     * an empty cursor or a failed copy.
     */
    public static String getPathFromCursor(Context context, Uri uri, String mime){
        if (uri == null){
            return null;
        }
        String result = null;
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, columns, null,
                null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (idx > -1) {
                result = cursor.getString(idx);

            }else{
                String path =  cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                // 无扩展名时按 mime 补上
                if(!path.contains(".") && !TextUtils.isEmpty(mime)){
                    if(mime.contains("image")){
                        path+=".jpeg";
                    }else{
                        path+=".mp4";
                    }
                }
                result = copyUriToCache(context, uri ,path);
            }
        }
        if(cursor !=null){
            cursor.close();
        }
        return result;
    }

    /**
     * A Uri without an authority is not opened, and null is returned. Any exception while opening
     * or copying is swallowed and also gives null. The input stream is closed in finally whether
     * or not the copy succeeded.
     */
    private static String copyUriToCache(Context context, Uri uri, String filename) {
        InputStream input = null;
        String path = null;
        if (uri.getAuthority() != null) {
            try {
                ContentResolver cr = context.getContentResolver();
                input = cr.openInputStream(uri);
                path = copyStreamToCache(context, input, filename).getPath();
            } catch (Exception e) {
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return path;
    }
    /**
     * These helpers compare the Uri authority with fixed provider authorities to choose the branch
     * in getPathFromUri.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
}
