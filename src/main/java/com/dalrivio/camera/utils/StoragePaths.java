/*
 * Creates and hands out the app's working directories, builds timestamped or hashed file paths
 * inside them, and searches directory trees for files whose names contain a keyword. setRootDir
 * must run first. It calls initDirs, which creates every subfolder and stores each path in a
 * static field. Until then the getters return null, and helpers built on joinPath, such as
 * getFilterFile, return null too. Folders made through createDir get a .nomedia marker, while
 * paths generated for the public DCIM folder clear that marker instead. findFile and readTextFile
 * drive a depth-limited recursive search through findFileRecursive.
 */
package com.dalrivio.camera.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.vecore.base.http.MD5;
import app.editor.MediaUtils;
import com.vecore.base.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class StoragePaths {

    /**
     * 根目录
     */
    private static String rootDir;
    /**
     * 视频录制导出路径
     */
    private static String videoDir;
    /**
     * 图片导出路径
     */
    private static String shotImagesDir;

    /**
     * 临时文件目录
     */
    private static String tempDir;


    /**
     * 模板存放目录
     */
    private static String assetDir;


    /**
     * 下载文件目录
     */
    private static String downloadDir;

    /**
     * 特效目录
     */
    private static String specialDir;
    /**
     * 字幕目录
     */
    private static String subsDir;
    /**
     * 特效缓存目录
     */
    private static String specialCacheDir;
    /**
     * 字体目录
     */
    private static String ttfDir;
    /**
     * 片头片尾目录
     */
    private static String themeDir;
    /**
     * MV目录
     */
    private static String mvDir;

    /**
     * 滤镜目录
     */
    private static String filterDir;
    /**
     * 过渡目录
     */
    private static String transitionDir;
    /**
     * 音乐目录
     */
    private static String musicDir;
    /**
     * AE目录
     */
    private static String aeDir;
    /**
     * 压缩目录
     */
    private static String compressDir;
    /**
     * 动画文字目录
     */
    private static String animDir;
    /**
     * 花字目录
     */
    private static String subFlowerDir;
    /**
     * 资源目录
     */
    private static String assetCacheDir;
    /**
     * 音效目录
     */
    private static String musicCacheDir;
    /**
     * 粒子目录
     */
    private static String particleDir;
    /**
     * 数据下载目录
     */
    private static String downloadCacheDir;


    /**
     * @param checkedString 检测的值
     * @param checkString   指定的关键字
     * @return true or false.
     */
    private static boolean fileNameContains(String checkedString, String checkString) {
        // This is a plain case-sensitive substring test; an empty or null value on either side
        // counts as no match.
        if (TextUtils.isEmpty(checkedString) || TextUtils.isEmpty(checkString)) {
            return false;
        }
        return checkedString.contains(checkString);
    }

    /**
     * 读取文本文件内容
     *
     * @param lookupPath          指定文件，或是目录.
     * @param fileNameContainsKey 如果是目录，指定时候需要匹配的关键字.
     * @return 文本文件内容.
     */
    public static String readTextFile(String lookupPath, String fileNameContainsKey) {
        if (TextUtils.isEmpty(lookupPath)) {
            return null;
        }
        // An existing regular file is read directly and the key is ignored; anything else is
        // handed to findFile as a directory to search.
        File targetFile = new File(lookupPath);
        if (targetFile.isFile()) {
            return FileUtils.readTxtFile(targetFile);
        }
        String textFile = findFile(lookupPath, fileNameContainsKey);
        if (textFile == null) {
            return null;
        }
        return FileUtils.readTxtFile(textFile);
    }

    /**
     * 递归查找指定文件
     * fileNameContains: 指定文件名的一部分
     *
     * @return 匹配的合适的文件全路径
     */
    private static String findFileRecursive(File parent,
                                            String fileNameContains, int floor) {

        if (parent == null || TextUtils.isEmpty(fileNameContains)) {
            return null;
        }

        // floor counts directory levels below the starting point, and the first call passes 0.
        // Levels 0, 1 and 2 are searched: for root/a/b/c/x.txt, the call for c arrives with floor
        // 3 and stops, while a match directly in root/a/b is still found.
        if (floor >= 3) { // 递归深度 减小
            return null;
        }

        // 指定 fileName 时的过滤机制
        if (parent.isFile()) {
            // This is reached only when a caller passes a file directly; the file is returned as a
            // canonical path if its own name matches.
            String name = parent.getName();
            if (fileNameContains(name, fileNameContains))
                return getCanonicalPath(parent);
            else
                return null;
        }

        File[] subFiles = parent.listFiles();
        // listFiles gives null for an unreadable path, and both that and an empty listing end the
        // search at this level.
        if (subFiles == null || subFiles.length <= 0) { // directory is empty

            return null;
        }
        String canonicalPath = null;

        // Files directly in this directory are checked before any subdirectory, and the first
        // match in listing order wins; that order comes from the file system.
        for (File subFile : subFiles) { // 目录下有关键字时直接返回

            if (subFile.isFile()) {
                String name = subFile.getName();
                if (fileNameContains(name, fileNameContains)) {
                    canonicalPath = getCanonicalPath(subFile);
                    return canonicalPath;
                }
            }
        }

        // 递归查找
        for (File subFile : subFiles) {
            // Subdirectories are tried one at a time, depth first, and the first non-empty result
            // is returned.
            if (subFile.isDirectory()) {
                String findFileRecursive = findFileRecursive(subFile,
                        fileNameContains, (floor + 1));
                if (!TextUtils.isEmpty(findFileRecursive)) {
                    return findFileRecursive;
                }
            }
        }

        return null;
    }

    /**
     * 初始化目录
     *
     * @param context 上下文
     * @param dir     根目录
     */
    private static void initDirs(Context context, File dir) {

        // Without a context or root nothing is created, and every stored path keeps its previous
        // value.
        if (context == null || dir == null)
            return;

        // 创建ve根目录
        createDir(dir);
        // Every other folder except shotImagesDir is built under this path.
        rootDir = dir.toString();

        //拍摄视频目录
        dir = new File(rootDir, "videos/");
        createDir(dir);
        videoDir = dir.toString();


        //拍摄图片目录
        dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "shotImages/");
        // shotImagesDir is the one folder not under rootDir: it lives in the app-specific external
        // DCIM folder and still gets a .nomedia marker.
        createDir(dir);
        shotImagesDir = dir.toString();

        //临时文件目录
        dir = new File(rootDir, "temp/");
        createDir(dir);
        tempDir = dir.toString();

        //模板存放文件目录
        dir = new File(rootDir, "asset/");
        createDir(dir);
        assetDir = dir.toString();

        //下载文件目录
        dir = new File(rootDir, "download/");
        createDir(dir);
        downloadDir = dir.toString();

        //数据下载目录
        dir = new File(rootDir, "download/");
        createDir(dir);
        // downloadCacheDir names the same download folder as downloadDir, so files for both land
        // together.
        downloadCacheDir = dir.toString();


        //粒子目录
        dir = new File(rootDir, "particle/");
        createDir(dir);
        particleDir = dir.toString();

        //特效目录
        dir = new File(rootDir, "specail/");
        createDir(dir);
        specialDir = dir.toString();

        //字幕目录
        dir = new File(rootDir, "subs/");
        createDir(dir);
        subsDir = dir.toString();

        //特效目录
        dir = new File(rootDir, "specail/");
        createDir(dir);
        // specialCacheDir names the same folder as specialDir.
        specialCacheDir = dir.toString();

        //字体目录
        dir = new File(rootDir, "ttf/");
        createDir(dir);
        ttfDir = dir.toString();


        //片头片尾目录
        dir = new File(rootDir, "theme/");
        createDir(dir);
        themeDir = dir.toString();

        //MV目录
        dir = new File(rootDir, "mv/");
        createDir(dir);
        mvDir = dir.toString();

        //AE目录
        dir = new File(rootDir, "ae/");
        createDir(dir);
        aeDir = dir.toString();

        //Filter目录
        dir = new File(rootDir, "filter/");
        createDir(dir);
        filterDir = dir.toString();


        //Transition目录
        dir = new File(rootDir, "transition/");
        createDir(dir);
        transitionDir = dir.toString();


        //music目录
        dir = new File(rootDir, "music/");
        createDir(dir);
        musicDir = dir.toString();

        //动画文字目录
        dir = new File(rootDir, "anim/");
        createDir(dir);
        animDir = dir.toString();
        //花字目录
        dir = new File(rootDir, "sub_flower/");
        createDir(dir);
        subFlowerDir = dir.toString();
        //资源目录
        dir = new File(rootDir, "asset/");
        createDir(dir);
        // assetCacheDir names the same asset folder as assetDir.
        assetCacheDir = dir.toString();

        dir = new File(rootDir, "compress/");
        createDir(dir);
        compressDir = dir.toString();


        dir = new File(rootDir, "music/");
        createDir(dir);
        // musicCacheDir names the same music folder as musicDir, so getMusicFilePath writes into
        // music/.
        musicCacheDir = dir.toString();
    }


    /**
     * Create the directory.
     * <p>
     * 构建App目录即可
     *
     * @param dir The directory name or path.
     */
    public static void createDir(File dir) {
        // Creates the folder if it is missing and adds an empty .nomedia file, so media scanners
        // skip its contents.
        setNoMediaMarker(dir, false);
    }

    /**
     * Set the ".nomedia" marker.
     *
     * @param directory - The directory to set the marker.
     * @param clear     - True to clear the marker, false to set the marker.
     */
    public static void setNoMediaMarker(File directory, boolean clear) {
        // Create it if it doesn't exists.
        if (directory.exists() == false)
            directory.mkdirs();
        File nomedia = new File(directory, ".nomedia");
        // true is used for public DCIM output so saved media stays visible to media scanning;
        // false adds the marker if it is absent.
        if (clear == true) {
            if (nomedia.exists()) {
                nomedia.delete();
            }
        } else if (nomedia.exists() == false) {
            // An IOException while creating the marker is ignored, so this method never fails on
            // it.
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
            }
        }
    }


    /**
     * 生成的文件名.
     *
     * @return The file name.
     */
    public static String newAudioFileName() {
        // Returns only a name with no folder: AUDIO_, then the date, an underscore, the time, and
        // .mp3.
        return newTimestampFileName("AUDIO", "mp3");
    }

    //删除
    public static void deleteFile(String path) {
        //此路径下删除文件
        File file = new File(path);
        // Only regular files are removed; a directory or missing path is left alone, and the
        // result of delete is not checked.
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    public static String getAeDir() {
        return aeDir;
    }

    public static String getAssetDir() {
        return assetDir;
    }


    /**
     * Find file by fileName.
     *
     * @param lookupPath 指定文件，或是目录，都可以.
     * @param fileName   当指定了路径时，fileName可以忽略.
     * @return 请注意，资源可能找不到，所以可能null
     */
    public static String findFile(String lookupPath,
                                  String fileName) {

        if (TextUtils.isEmpty(lookupPath)) {
            return null;
        }
        // With no name to match, the lookup path is returned as is, even if it is a directory.
        if (TextUtils.isEmpty(fileName)) {
            return lookupPath;
        }

        File lookupFile = new File(lookupPath);
        // An existing file is returned without checking its name against fileName.
        if (lookupFile.isFile()) {
            return lookupPath;
        }

        // Yields a canonical path, or null when nothing within three directory levels matches.
        return findFileRecursive(lookupFile, fileName, 0);
    }

    /**
     * 生成带时间戳的文件名.
     *
     * @param prefix The prefix of the file name.
     * @param ext    The file extension.
     * @return The new file name with current timestamp.
     */
    public static String newTimestampFileName(String prefix, String ext) {
        // kk is the hour of day from 1 to 24, so the name carries year, month, day, hour, minute
        // and second. Two calls in the same second with the same prefix produce the same name.
        CharSequence t = DateFormat
                .format("yyyyMMdd_kkmmss", new Date()); // 月,日,大写 k:24 小时;hh:12小时
        return String.format("%s_%s.%s", prefix, t, ext);
    }

    public static String getCanonicalPath(File file) {
        if (file == null) {
            return null;
        }

        String path = null;

        // An IOException while resolving yields null, which joinPath and the search pass on to
        // their callers.
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {

        }

        return path;
    }

    /**
     * 拼接出一个路径.
     */
    public static String joinPath(String parent, String name) {
        // Returns null when either part is empty, which includes a directory field that is still
        // null before setRootDir.
        if (TextUtils.isEmpty(parent) || TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(parent, name);

        return getCanonicalPath(file);
    }

    public static String getFilterDir() {
        return filterDir;
    }

    /**
     * 获取特定滤镜文件.
     */
    public static String getFilterFile(String name) {
        return joinPath(filterDir, name);
    }

    public static String newImageFilePath() {
        // Targets the public DCIM/ve folder and removes any .nomedia marker there.
        return newFileInDir(getDefaultDcimDir(), "IMG", "jpg", true);
    }

    public static final String getShotImagesDir() {
        return shotImagesDir;
    }

    public static String newAudioFilePath(String dir) {
        // An empty or null dir falls back to the public DCIM/ve folder.
        if (!TextUtils.isEmpty(dir))
            return newFileInDir(dir, "AUDIO", "mp3", true);
        else
            return newFileInDir(getDefaultDcimDir(), "AUDIO", "mp3", true);
    }


    public static String newVideoFilePath() {
        // The .nomedia marker is set in videoDir, keeping recordings out of media scanning.
        return newFilePath(videoDir, "VIDEO", "mp4");
    }

    //音效路径
    public static String getMusicFilePath(String audioPath) {
        if (TextUtils.isEmpty(audioPath)) {
            // An empty path is replaced by "ve" so a name can still be hashed. The MD5 digest of
            // the path gives a stable name, so the same source path always maps to the same cached
            // mp3.
            audioPath = "ve";
        }
        String name = MD5.getMD5(audioPath) + ".mp3";
        return joinPath(musicCacheDir, name);
    }

    //粒子路径
    public static String getParticleFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            path = "particle" + MediaUtils.getDefaultParticleSuffix();
        }
        // The file name is the decimal String.hashCode of the path, which may be negative and then
        // starts with a minus sign.
        int pathId = path.hashCode();
        return joinPath(particleDir, String.valueOf(pathId));
    }


    //下载路径
    public static String getDownloadFilePath(String path) {
        // Only null is replaced here; an empty string is hashed as is, and its hashCode of 0 gives
        // the file name "0".
        if (path == null) {
            path = MediaUtils.getDefaultDownloadKey();
        }
        int pathId = path.hashCode();
        return joinPath(downloadCacheDir, String.valueOf(pathId));
    }

    /**
     * 获取Dcim/ve路径
     */
    public static String getDcimVeDir() {
        // Returns only a relative path, DCIM, a separator and ve; getDefaultDcimDir gives the
        // absolute public folder.
        return Environment.DIRECTORY_DCIM + File.separator + "ve";
    }


    public static String getImagePath(boolean isExportToDCIMPublicDirectory) {
        // true writes to public DCIM/ve with the marker cleared; false writes to shotImagesDir
        // with the marker set.
        if (isExportToDCIMPublicDirectory) {
            return newImageFilePath();
        } else {
            return newFilePath(getShotImagesDir(), "IMG", "jpg");
        }
    }


    public static String newFilePath(String dir, String uniqueFilePrefix, String fileExt) {
        return newFileInDir(dir, uniqueFilePrefix, fileExt, false);
    }

    public static String newFileInDir(String dir, String uniqueFilePrefix, String fileExt,
                                      boolean isDcim) {
        // The folder is created if needed, and its .nomedia marker is cleared for DCIM targets or
        // set otherwise before the name is built.
        File nameDir = new File(dir);
        setNoMediaMarker(nameDir, isDcim);
        return new File(nameDir, newTimestampFileName(uniqueFilePrefix, fileExt)).toString();
    }

    public static String getDefaultDcimDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ve").getAbsolutePath();
    }

    public static final String getVideoDir() {
        return videoDir;
    }


    @SuppressLint("NewApi")
    public static void setRootDir(Context context, File rootDir) {
        // The permission check applies only from API 23 on; older versions go straight to
        // initDirs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != rootDir) {
                // A root under the parent of the app's external files folder skips the permission
                // test; only roots elsewhere are checked.
                File external = context.getExternalFilesDir(null);
                if ((null == external ||
                        !(rootDir.getAbsolutePath()
                                .startsWith(external.getParent())))
                        &&
                        (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    // Before the throw, the directories are set up under the app-specific ve
                    // folder, so the getters still return usable paths once the error is caught.
                    initDirs(context, context.getExternalFilesDir("ve"));
                    throw new IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. " + rootDir.getAbsolutePath());
                }
            }
        }

        // A null root falls back to the app-specific external ve folder.
        initDirs(context, rootDir != null ? rootDir : context.getExternalFilesDir("ve"));

    }



}
