package com.dalrivio.publik.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Folders and file names of the editing screens, all under one root folder that the SDK entry sets
 * (until then a "ve" folder in the system's temp folder). Each folder is made when it is asked for.
 */
public class FileUtils2 {

    private static File root;

    private FileUtils2() {
    }

    /** Sets the root that every folder here lies in. */
    public static void setRoot(File rootDir) {
        root = rootDir;
    }

    private static File dir(String name) {
        File base = root != null ? root : new File(System.getProperty("java.io.tmpdir"), "ve");
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String stamp(String prefix, String ext) {
        return prefix + System.currentTimeMillis() + "." + ext;
    }

    public static String getPath(File file) {
        return file == null ? null : file.getAbsolutePath();
    }

    /** True for a path that names a file that is there. */
    public static boolean isPathValid(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && deleteFile(new File(path));
    }

    /** Deletes the file, or the folder with all it holds; true when it was there and is gone. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            clearDirectory(file.getPath());
        }
        return file.delete();
    }

    public static boolean delete(File file) {
        return deleteFile(file);
    }

    public static String getFontDir() {
        return getPath(dir("ttf"));
    }

    public static String getMusicPath() {
        return getPath(dir("music"));
    }

    public static String getStickerPath() {
        return getPath(dir("special"));
    }

    public static String getMattingPath() {
        return getPath(dir("matting"));
    }

    public static String getMideTorDir() {
        return getPath(dir("ae"));
    }

    public static String getFilterPath() {
        return getPath(dir("filter"));
    }

    public static String getUnzipDir() {
        return getPath(dir("asset_cache"));
    }

    /** Where a download of url is kept: the md5 of the url, with the url's extension. */
    public static String getDownloadPath(String url) {
        String name = md5(url);
        String ext = extensionOf(url);
        return new File(dir("download"), TextUtils.isEmpty(ext) ? name : name + "." + ext).getAbsolutePath();
    }

    /** A fixed temp file for name.ext, so that the same name gives the same file. */
    public static String getTempPath(String name, String ext) {
        return new File(dir("temp"), name + "." + ext).getAbsolutePath();
    }

    public static String createTempPath(String name, String ext) {
        return getTempPath(name, ext);
    }

    /** A new temp file, name followed by the time. */
    public static String getTempFilePath(String name, String ext) {
        return new File(dir("temp"), stamp(name, ext)).getAbsolutePath();
    }

    public static String getCompressSavePath() {
        return new File(dir("compress"), stamp("compress_", "mp4")).getAbsolutePath();
    }

    /** A new file of the given format in saveDir, or in the root's export folder when it is empty. */
    public static String getSavePath(String saveDir, String format) {
        File dir = TextUtils.isEmpty(saveDir) ? dir("export") : new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, getDisplayName(format)).getAbsolutePath();
    }

    /** The name a new export file gets: the time, with the format as extension. */
    public static String getDisplayName(String format) {
        return stamp("ve_", TextUtils.isEmpty(format) ? "mp4" : format.toLowerCase(Locale.US));
    }

    /** True for a path that names a file or folder that is there. */
    public static boolean isFileExists(String path) {
        return isPathValid(path);
    }

    public static boolean exists(String path) {
        return isPathValid(path);
    }

    /**
     * The name of the folder that an archive is unpacked to under the resource root: the archive's
     * file name without its extension.
     */
    public static String getResourceKey(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The last segment of a path or URL (its query left out). */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int q = path.indexOf('?');
        String p = q >= 0 ? path.substring(0, q) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /** The extension of a path or URL without the dot, or "". */
    public static String getExtension(String path) {
        return extensionOf(path);
    }

    /** The bytes of a file, or of all files in a folder; 0 when it is not there. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** The text of a file (UTF-8), or null when it can't be read. */
    public static String readFile(String path) {
        if (!isPathValid(path)) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes what the folder holds and keeps the folder. */
    public static void clearDirectory(String dir) {
        File[] children = TextUtils.isEmpty(dir) ? null : new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    clearDirectory(child.getPath());
                }
                child.delete();
            }
        }
    }

    /** Makes the folder when it is not there; true when it is there after. */
    public static boolean createDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean ensureDir(String dir) {
        return createDir(dir);
    }

    /** Copies src to dst (its folder made when missing); true on success. */
    public static boolean copyFile(String src, String dst) {
        if (!isPathValid(src) || TextUtils.isEmpty(dst)) {
            return false;
        }
        File to = new File(dst);
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try {
            Files.copy(new File(src).toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file at path, made (with its folder) when it is not there. */
    public static File createFile(String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException ignored) {
        }
        return file;
    }

    /** True when path lies inside the folder dir. */
    public static boolean isInDir(String path, String dir) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(dir)) {
            return false;
        }
        String folder = new File(dir).toPath().toAbsolutePath().normalize().toString();
        return new File(path).toPath().toAbsolutePath().normalize().toString().startsWith(folder.endsWith(File.separator) ? folder : folder + File.separator);
    }

    /** Copies src into the folder dir under the same name; true on success. */
    public static boolean copyToDir(String src, String dir) {
        return !TextUtils.isEmpty(dir) && copyFile(src, new File(dir, getFileName(src)).getPath());
    }

    /** True when the path's extension names a video type. */
    public static boolean isVideoFile(String path) {
        String type = TextUtils.isEmpty(path) ? null : java.net.URLConnection.guessContentTypeFromName(getFileName(path));
        if (type == null && !TextUtils.isEmpty(path)) {
            type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionOf(path).toLowerCase(Locale.US));
        }
        return type != null && type.startsWith("video/");
    }

    /** The file name without its extension. */
    public static String getFileNameNoExt(String path) {
        return getResourceKey(path);
    }

    /** The file path that a content or file uri stands for. */
    public static String getPathFromUri(Context context, Uri uri) {
        return UriPathResolver.getPathFromUri(context, uri);
    }

    private static String extensionOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash && dot < path.length() - 1 ? path.substring(dot + 1) : "";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(String.valueOf(text).hashCode());
        }
    }
}
