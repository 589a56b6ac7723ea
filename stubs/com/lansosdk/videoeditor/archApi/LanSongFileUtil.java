// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.videoeditor.archApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File work of the engine: new paths in its box folder (the app's files, or the folder
 * LanSoEditor.setTempFileDir gave), copy, delete and exists.
 */
public class LanSongFileUtil {
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static volatile String tempFileDir;

    private LanSongFileUtil() {
    }

    public static void setTempFileDir(String dir) {
        if (dir == null) {
            return;
        }
        tempFileDir = dir.endsWith("/") ? dir : dir + "/";
    }

    public static String getTempFileDir() {
        return tempFileDir;
    }

    /** The box folder, made when it is missing. */
    public static String getBoxDir() {
        String dir = tempFileDir != null ? tempFileDir : System.getProperty("java.io.tmpdir") + "/lansongBox/";
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return dir;
    }

    /** A new, not yet existing path in dir with the given suffix (with or without its dot). */
    public static String createFile(String dir, String suffix) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String ext = suffix == null || suffix.isEmpty() ? "" : (suffix.startsWith(".") ? suffix : "." + suffix);
        String stamp = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date());
        File file;
        do {
            file = new File(folder, stamp + "_" + COUNTER.incrementAndGet() + ext);
        } while (file.exists());
        return file.getAbsolutePath();
    }

    public static String createFile(String suffix) {
        return createFile(getBoxDir(), suffix);
    }

    public static String newMp4PathInBox() {
        return createFile("mp4");
    }

    public static String createWAVFileInBox() {
        return createFile("wav");
    }

    /** The part of the name after its last dot, or "" when there is none. */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    /** Copies in to out and closes both. */
    public static boolean copyFile(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // already closed
            }
            try {
                out.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    public static boolean copyFile(File src, File dst) {
        if (src == null || !src.isFile() || dst == null) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return copyFile(new FileInputStream(src), new FileOutputStream(dst));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Copies src into a new box path with the same suffix; null when src can't be read. */
    public static String copyToBox(String src, String suffix) {
        String dst = createFile(suffix);
        return copyFile(new File(src), new File(dst)) ? dst : null;
    }
}
