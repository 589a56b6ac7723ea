/*
 * Builds the app's working paths under one root folder. initPaths sets the root, or the first
 * lookup derives it from the app context. Each folder getter creates its folder on the way; most
 * file-name builders only join names and create no file. Names come from three sources: the
 * current time in milliseconds for new files, an MD5 hex of a url or path for downloaded and
 * cached copies (so one url always maps to one file), or the caller's own name. Existence checks,
 * a recursive file lookup and a text read round it out.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.context.AppContext;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's working folders (under one root that {@link #initPaths} sets) and the file names the
 * editors build in them: temp, cache, download, audio, record, template, sticker and effect files.
 */
public final class PathUtils2 {

    /**
     * Held as the application context, which outlives any activity; root() and updateDisplayName
     * fall back to AppContext.get() while this is null.
     */
    private static Context appContext;
    /**
     * Null until initPaths runs or root() first derives it; every folder getter builds below it.
     */
    private static File root;

    private PathUtils2() {
    }

    public static void initPaths(Context context, File rootDir) {
        appContext = context == null ? null : context.getApplicationContext();
        root = rootDir;
        // With a null rootDir, root stays null: ensureDir skips it, and the next lookup derives
        // the default root.
        ensureDir(root);
    }

    private static File root() {
        if (root == null) {
            Context c = appContext != null ? appContext : AppContext.get();
            // Without any context, the JVM temp folder is the base; otherwise it is the app's
            // external files folder, which getExternalFilesDir returns as null when shared storage
            // is unavailable.
            File base = c == null ? new File(System.getProperty("java.io.tmpdir")) : c.getExternalFilesDir(null);
            if (base == null && c != null) {
                // Falls back to internal storage when the external folder is unavailable.
                base = c.getFilesDir();
            }
            root = new File(base, "wordsaying");
        }
        // Checked on every call, so a root deleted in the meantime is made again.
        ensureDir(root);
        return root;
    }

    private static String dir(String name) {
        File d = new File(root(), name);
        // Every folder getter creates its folder as a side effect, even when the caller only wants
        // the path.
        ensureDir(d);
        return d.getPath();
    }

    public static void ensureDir(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    private static String md5(String s) {
        try {
            // A null string is hashed like "", so md5(null) and md5("") give the same name.
            byte[] d = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the digest as positive, and %032x pads with zeros, so
            // a digest that starts with a zero byte still gives 32 hex characters.
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            // Reached only when the platform has no MD5. The name is then the decimal hashCode,
            // which can be negative (for example "-12345"), and a null string gives "0".
            return String.valueOf(s == null ? 0 : s.hashCode());
        }
    }

    private static String ext(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return "";
        }
        // "mp3" and ".mp3" both become ".mp3"; null or "" adds nothing.
        return ext.startsWith(".") ? ext : "." + ext;
    }

    /** The extension of a url or path, with its dot, or "" when it has none. */
    private static String extOf(String url) {
        if (url == null) {
            return "";
        }
        String name = url;
        // The query is cut first so that a dot inside it doesn't count: "a/b.mp3?v=1.2" becomes
        // "a/b.mp3", then "b.mp3", then ".mp3".
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // The test is dot > 0, not >= 0, so a name that only starts with a dot, such as
        // ".nomedia", has no extension. "b.tar.gz" gives ".gz", because the last dot counts.
        return dot > 0 ? name.substring(dot) : "";
    }

    // ---- folders

    public static String baseDir() {
        return root().getPath();
    }

    public static String getBaseDir() {
        return baseDir();
    }

    public static String getStoragePath() {
        return baseDir();
    }

    public static String getLocalDir() {
        return dir("local");
    }

    public static String getCacheDir() {
        return dir("cache");
    }

    public static String getCachePath() {
        return getCacheDir();
    }

    public static String getTempDir() {
        return dir("temp");
    }

    public static String getTempPath() {
        return getTempDir();
    }

    public static String getDownloadDir() {
        return dir("download");
    }

    public static String getAudioDir() {
        return dir("audio");
    }

    public static String getRecordDir() {
        return dir("record");
    }

    public static String getFontDir() {
        return dir("font");
    }

    public static String getEffectDir() {
        return dir("effect");
    }

    public static String getFilterPath() {
        return dir("filter");
    }

    public static String getStickerDir() {
        return dir("sticker");
    }

    public static String getStickerPath() {
        return dir("sticker/style");
    }

    public static String getShelterPath() {
        return dir("shelter");
    }

    public static String getSubtitleDir() {
        return dir("subtitle");
    }

    public static String getTransitionDir() {
        return dir("transition");
    }

    public static String getTemplateDir() {
        return dir("template");
    }

    /** Cover templates are unpacked among the templates, where their list's adapter puts them. */
    public static String getCoverTemplateRoot() {
        // The same folder as getTemplateDir, so cover templates and other templates share one
        // folder.
        return getTemplateDir();
    }

    public static String getGalleryDir() {
        return dir("gallery");
    }

    /** Names the folder a brush is unpacked into; the unzip makes it. */
    public static String getPaintDir(String url) {
        // Hashing the url gives one folder per url, so the same brush always unpacks to the same
        // place.
        return join(dir("paint"), md5(url));
    }

    /** Names the folder an archive is unpacked into; the unzip makes it. */
    public static String getUnzipDir(String url) {
        return join(dir("unzip"), md5(url));
    }

    public static String getUnzipPath(String url) {
        return getUnzipDir(url);
    }

    /** A listed item's file, or the folder it is unpacked into: named only, it lies there once downloaded. */
    public static String getCategoryPath(String url) {
        return join(dir("category"), md5(url));
    }

    // ---- joins

    public static String join(String dir, String name) {
        return new File(dir, name).getPath();
    }

    public static String joinPath(String dir, String name) {
        return join(dir, name);
    }

    public static String getChildPath(String dir, String name) {
        return join(dir, name);
    }

    /** A child folder, created. */
    public static String getChildDir(String dir, String name) {
        File f = new File(dir, name);
        ensureDir(f);
        return f.getPath();
    }

    public static String getFilePath(String dir, String name) {
        // The short form applies when dir is a bare name with no '/' and name is either a bare
        // extension or a word with no dot. ("song", ".mp3") and ("song", "mp3") both become
        // local/song.mp3, and ("song", "cover") becomes local/song.cover. ("/x/audio", "a.mp3") is
        // a plain join.
        if (!TextUtils.isEmpty(name) && name.indexOf('/') < 0 && (name.startsWith(".") || name.indexOf('.') < 0)
                && dir != null && dir.indexOf('/') < 0) {
            // (name, extension): a file of that name in the local folder
            return getPath(dir, name);
        }
        return join(dir, name);
    }

    public static String getFilePath(String name) {
        return join(getLocalDir(), name);
    }

    public static String getFilePath(File file) {
        return file == null ? null : file.getPath();
    }

    public static String getPath(File file) {
        return getFilePath(file);
    }

    public static String getPath(String prefix, String ext) {
        // ext() adds the dot when it is missing, so ("clip", "mp4") gives local/clip.mp4.
        return join(getLocalDir(), prefix + ext(ext));
    }

    public static String getPath(String url) {
        return url;
    }

    public static String getFileUri(File file) {
        return getFilePath(file);
    }

    public static String getZipPath(File file) {
        return getFilePath(file);
    }

    /** Where a listed item's url is downloaded to (getFilePathByUrl). */
    public static String resolvePath(String url) {
        return getFilePathByUrl(url);
    }

    public static String getPathByName(String name) {
        return join(getLocalDir(), name);
    }

    public static String getFileByName(String name) {
        return join(getDownloadDir(), name);
    }

    public static String getFileByMd5(String md5) {
        return join(getDownloadDir(), md5);
    }

    public static String getFileName(String name) {
        return join(getDownloadDir(), name);
    }

    // ---- new files

    public static String getTempFilePath(String prefix, String ext) {
        // Names differ only by the millisecond clock: ("clip_", "mp4") gives temp/clip_ followed
        // by the time and ".mp4".
        return join(getTempDir(), prefix + System.currentTimeMillis() + ext(ext));
    }

    public static String getTempPath(String prefix, String ext) {
        return getTempFilePath(prefix, ext);
    }

    public static String createTempPath(String prefix, String ext) {
        return getTempFilePath(prefix, ext);
    }

    public static String buildFilePath(String prefix, String ext) {
        // Unlike getTempFilePath, an underscore separates the prefix from the time, and the file
        // goes under the audio folder.
        return join(getAudioDir(), prefix + "_" + System.currentTimeMillis() + ext(ext));
    }

    public static String getTempPath(String name) {
        return join(getTempDir(), name);
    }

    public static String createOutputPath() {
        return join(dir("export"), "export_" + System.currentTimeMillis() + ".mp4");
    }

    public static String createRecordPath() {
        return join(getRecordDir(), "record_" + System.currentTimeMillis() + ".m4a");
    }

    public static String getVideoPath() {
        return join(getRecordDir(), "video_" + System.currentTimeMillis() + ".mp4");
    }

    public static String getVideoPath(String url) {
        // A url without an extension gets ".mp4"; one with an extension, such as "a/b.mov", keeps
        // ".mov" after the hash.
        return join(dir("video"), md5(url) + (extOf(url).isEmpty() ? ".mp4" : extOf(url)));
    }

    public static String getPicturePath(boolean png) {
        return join(dir("picture"), "picture_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
    }

    public static String getImagePath(int key, boolean png) {
        return join(dir("image"), key + (png ? ".png" : ".jpg"));
    }

    public static String getImagePath(String key) {
        return join(dir("image"), key);
    }

    public static String getTextFilePath(String title, String ext) {
        return join(dir("text"), title + ext(ext));
    }

    public static String getExportTextPath(String name, String ext) {
        return getTextFilePath(name, ext);
    }

    public static String getDoodleIconPath(String basePath, int id) {
        return join(basePath, "doodle_" + id + ".png");
    }

    // ---- files by url

    public static String getDownloadPath(String key) {
        return join(getDownloadDir(), key);
    }

    public static String getFilePathByUrl(String url) {
        // The hash gives one file per url, so a second download of the same url lands on the same
        // path and fileExists can tell that the file is already there. The url's own extension is
        // kept, so the file type stays visible.
        return join(getDownloadDir(), md5(url) + extOf(url));
    }

    public static String getFilePathByMd5(String md5) {
        // Takes a digest the caller has already made and adds ".mp4".
        return join(getDownloadDir(), md5 + ".mp4");
    }

    public static String getMusicPath(String url) {
        // ".mp3" is the default when the url has no extension.
        return join(dir("music"), md5(url) + (extOf(url).isEmpty() ? ".mp3" : extOf(url)));
    }

    public static String getAnimPath(String url) {
        return join(dir("anim"), md5(url) + extOf(url));
    }

    public static String getLocalPath(String url) {
        return join(getLocalDir(), md5(url) + extOf(url));
    }

    public static String toLocalPath(String url) {
        return getLocalPath(url);
    }

    public static String buildLocalPath(String key) {
        return join(getLocalDir(), key);
    }

    public static String getTemplateVideoPath(String url) {
        return join(getTemplateDir(), md5(url) + ".mp4");
    }

    public static String getTemplateZipPath(String key) {
        return join(getTemplateDir(), key + ".zip");
    }

    public static String getFacePath(String key) {
        return join(dir("face"), key + ".png");
    }

    public static String getThumbPath(String mediaPath) {
        // A thumbnail is named by the hash of its media path, so each media file has one thumbnail
        // path, whatever its own extension.
        return join(dir("thumb"), md5(mediaPath) + ".jpg");
    }

    public static String getMediaCachePath(String mediaPath) {
        // The cached copy keeps the media file's extension after the hash.
        return join(getCacheDir(), md5(mediaPath) + extOf(mediaPath));
    }

    public static String getCachePath(String name) {
        return join(getCacheDir(), name);
    }

    public static String toCachePath(String name) {
        return getCachePath(name);
    }

    public static String cachePath(String name) {
        // Unlike getCachePath(name), this creates the child folder.
        return getChildDir(getCacheDir(), name);
    }

    public static String getAppKeyPath(String path) {
        return join(dir("appkey"), md5(path));
    }

    // ---- checks and reads

    public static boolean fileExists(String path) {
        // fileExists is true for folders too; isFileExists holds only for regular files, and
        // isDirExist only for folders.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean exists(String path) {
        return fileExists(path);
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean isDirExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    public static boolean isUri(String path) {
        return path != null && path.startsWith(ContentResolver.SCHEME_CONTENT + "://");
    }

    /** The first file of that name in the folder or below it, or null. */
    public static String findFilePath(String dir, String name) {
        if (dir == null) {
            return null;
        }
        // A direct child of that name wins before any subfolder is searched.
        File f = new File(dir, name);
        if (f.isFile()) {
            return f.getPath();
        }
        // The search then goes depth-first into each subfolder in the order listFiles gives, which
        // the platform does not fix, so with matches in two subfolders either may be returned.
        File[] children = new File(dir).listFiles();
        // listFiles returns null for a missing or unreadable folder, which ends the search there.
        if (children != null) {
            for (File c : children) {
                if (c.isDirectory()) {
                    String found = findFilePath(c.getPath(), name);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /** The text of a file in a folder (looked up below it too), or null. */
    public static String readFileText(String dir, String name) {
        String path = findFilePath(dir, name);
        if (path == null) {
            return null;
        }
        try {
            // The whole file is read into memory and decoded as UTF-8.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFileContent(String dir, String name) {
        return readFileText(dir, name);
    }

    public static boolean deleteFile(String path) {
        return TimeUtils.deleteFile(path);
    }

    public static boolean deleteLocal(String path) {
        return deleteFile(path);
    }

    /** Renames the file in the media store after it moved to another folder. */
    public static void updateDisplayName(String oldPath, String newDir) {
        Context c = appContext != null ? appContext : AppContext.get();
        if (c == null || oldPath == null || newDir == null) {
            return;
        }
        // The file keeps its name and only its folder changes: "/a/x.mp4" moved to "/b" becomes
        // "/b/x.mp4".
        File moved = new File(newDir, new File(oldPath).getName());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, moved.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, moved.getName());
        try {
            // Updates the rows of the external files table whose DATA column equals the old path.
            c.getContentResolver().update(MediaStore.Files.getContentUri("external"), values,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{oldPath});
        } catch (RuntimeException ignored) {
            // not in the media store
        }
    }
}
