// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// Plain file work: exists, delete, copy, zip and unzip, read and write text.
package com.vecore.base.lib.utils;

import android.content.Context;
import android.os.StatFs;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    private static final String ASSET = "asset://";

    /** Hears a copy: progress (return false to stop) and error. */
    public interface IExport2 {
        boolean onProgress(int progress, int max);

        void onError();
    }

    protected FileUtils() {
    }

    public static boolean isExist(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean isExist(File file) {
        return file != null && file.exists();
    }

    /** Also finds "asset:///" paths among the app's assets. */
    public static boolean isExist(Context context, String path) {
        if (path != null && path.startsWith(ASSET)) {
            try (InputStream in = open(context, path)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return isExist(path);
    }

    private static String assetName(String path) {
        String name = path.substring(ASSET.length());
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return name;
    }

    private static InputStream open(Context context, String path) throws IOException {
        if (path.startsWith(ASSET)) {
            return context.getAssets().open(assetName(path));
        }
        return new FileInputStream(path);
    }

    /** Deletes the file or the folder with all it holds. */
    public static boolean deleteAll(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        return file.delete();
    }

    public static boolean deleteAll(String path) {
        return path != null && deleteAll(new File(path));
    }

    public static String readTxtFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return read(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readTxtFile(String path) {
        return path == null ? null : readTxtFile(new File(path));
    }

    public static String readTxtFile(Context context, String path) {
        try (InputStream in = open(context, path)) {
            return read(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, 0, null);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static boolean writeText2File(String text, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeText2File(String text, File file) {
        return writeText2File(text, file.getPath());
    }

    /** Copies the stream, telling the listener the bytes done of total; false when the listener stops it. */
    private static boolean copy(InputStream in, OutputStream out, long total, IExport2 listener) throws IOException {
        byte[] buf = new byte[64 * 1024];
        long done = 0;
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            done += n;
            if (listener != null && total > 0 && !listener.onProgress((int) (done * 100 / total), 100)) {
                return false;
            }
        }
        return true;
    }

    /** Copies the file; the listener (which may be null) hears progress and error. */
    public static boolean syncCopyFile(File src, File dest, IExport2 listener) {
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            return copy(in, out, src.length(), listener);
        } catch (IOException e) {
            if (listener != null) {
                listener.onError();
            }
            return false;
        }
    }

    /** Copies the folder with all it holds. */
    public static boolean syncCopyFolder(File src, File dest, IExport2 listener) {
        File[] children = src.listFiles();
        if (children == null) {
            if (listener != null) {
                listener.onError();
            }
            return false;
        }
        dest.mkdirs();
        for (File c : children) {
            boolean ok = c.isDirectory() ? syncCopyFolder(c, new File(dest, c.getName()), listener)
                    : syncCopyFile(c, new File(dest, c.getName()), listener);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unzips into the folder and returns where the content lies, ending in a separator (callers append a file name to
     * it): the zip's one top folder where it has one, else the folder itself.
     */
    public static String unzip(String zipPath, String destDir) throws IOException {
        try (InputStream in = new FileInputStream(zipPath)) {
            return unzip(in, new File(destDir));
        }
    }

    public static String unzip(File zip, File destDir) throws IOException {
        return unzip(zip.getAbsolutePath(), destDir.getAbsolutePath());
    }

    /** Unzips a file or an "asset:///" zip. */
    public static String unzip(Context context, String zipPath, String destDir) throws IOException {
        try (InputStream in = open(context, zipPath)) {
            return unzip(in, new File(destDir));
        }
    }

    private static String unzip(InputStream raw, File dest) throws IOException {
        String top = null;
        boolean oneTop = true;
        String root = dest.getCanonicalPath() + File.separator;
        try (ZipInputStream zin = new ZipInputStream(raw)) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                File out = new File(dest, e.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the folder: " + e.getName());
                }
                String first = e.getName().split("/")[0];
                if (top == null) {
                    top = first;
                }
                oneTop &= first.equals(top) && (e.getName().contains("/") || e.isDirectory());
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(zin, os, 0, null);
                }
            }
        }
        return (top != null && oneTop ? new File(dest, top).getAbsolutePath() : dest.getAbsolutePath()) + File.separator;
    }

    /** Zips the folder (or file) into the output, leaving out the named files. */
    public static void zip(String srcPath, String outPath, String[] excludes) throws IOException {
        List<String> skip = excludes == null ? java.util.Collections.emptyList() : Arrays.asList(excludes);
        File src = new File(srcPath);
        try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(outPath))) {
            if (src.isDirectory()) {
                File[] children = src.listFiles();
                if (children != null) {
                    for (File c : children) {
                        zip(zout, c, c.getName(), skip);
                    }
                }
            } else {
                zip(zout, src, src.getName(), skip);
            }
        }
    }

    private static void zip(ZipOutputStream zout, File file, String name, List<String> skip) throws IOException {
        if (skip.contains(file.getName())) {
            return;
        }
        if (file.isDirectory()) {
            zout.putNextEntry(new ZipEntry(name + "/"));
            zout.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File c : children) {
                    zip(zout, c, name + "/" + c.getName(), skip);
                }
            }
            return;
        }
        zout.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, zout, 0, null);
        }
        zout.closeEntry();
    }

    /** The mime type by the file's extension. */
    public static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(path.replace(' ', '_'));
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return mime != null ? mime : URLConnection.guessContentTypeFromName(path);
    }

    /** The free space (MB) of the storage that holds the path. */
    public static long getAvailableMB(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBytes() / (1024 * 1024);
    }
}
