/*
 * Stateless helpers for media UI work. They format second and millisecond counts as clock strings,
 * fill bitmaps with a color and delete single files or whole directory trees. They also estimate a
 * decibel level from an audio buffer, find unpacked style assets in the temp directory and
 * classify files by a MIME type guessed from the file name. Directory deletion recurses through
 * deleteDirectory and deleteFile and stops at the first failure.
 */
package com.dalmeren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.luck.picture.lib.config.PictureMimeType;

import com.dalmeren.text.file.LocalFileManager;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Collection;

@Keep
public class CommUtil {

    /**
     * 将秒转换成时间格式
     */
    public static String convertSecondsToTime(long second) {
        // Zero or negative input gives the three-field form, but inputs under one hour return only
        // minutes and seconds: 125 gives "02:05". 3725 gives hour 1, minute 2 and second 5, so
        // "01:02:05".
        if (second <= 0) {
            return "00:00:00";
        }
        int now = (int)second;
        String timestr = null;
        int unitSenconds = 3600; //每小时秒数
        int hour = 0, minute = 0, senconds = 0;
        if (now / 60 < 60) { //分钟
            minute = now / 60;
            senconds = now % 60;
            timestr = unitFormat(minute) + ":" + unitFormat(senconds);
        } else { //小时
            hour = now / 60 / 60;
            // Any input of 100 hours (360000 s) or more is capped at "99:59:59".
            if (hour > 99) {
                return "99:59:59";
            }
            minute = (now / 60) % 60;
            // The seconds are what remains after whole hours and minutes are removed, which equals
            // now % 60.
            senconds = (int)(second - hour * unitSenconds - minute * 60);
            timestr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(senconds);
        }
        return timestr;
    }

    public static Bitmap createBitmapFromColor(int w, int h, String color_str) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A null or empty string falls back to opaque red. A string Color.parseColor cannot read
        // throws IllegalArgumentException.
        if (!TextUtils.isEmpty(color_str)) {
            bmp.eraseColor(Color.parseColor(color_str));
        } else {
            bmp.eraseColor(Color.parseColor("#FF0000"));
        }

        return bmp;
    }

    /**
     * 删除文件或者文件夹。文件夹下边的内容也将删除
     */
    public static boolean delete(String sPath) {
        // Returns false for an empty path or a missing file; otherwise it hands off to the file or
        // directory routine.
        if (TextUtils.isEmpty(sPath)) {
            return false;
        }
        File file = new File(sPath);
        // 判断目录或文件是否存在
        if (!file.exists()) { // 不存在返回 false
            return false;
        } else {
            // 判断是否为文件
            if (file.isFile()) { // 为文件时调用删除文件方法
                return deleteFile(sPath);
            } else { // 为目录时调用删除目录方法
                return deleteDirectory(sPath);
            }
        }
    }

    /**
     * * 删除目录（文件夹）以及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // flag holds the latest child result. The loop stops at the first child that fails to
        // delete, leaving later siblings and this directory in place. A null listFiles result is
        // treated as an empty directory, and entries that are neither files nor directories are
        // skipped.
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } // 删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i]
                        .getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        } // 删除当前目录
        // The directory itself is deleted only after every child has been removed.
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * * 删除单个文件
     *
     * @param sPath 被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String sPath) {
        // Returns false for a missing path or for a directory; only an existing regular file is
        // deleted.
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                flag = true;
            }
        }
        return flag;
    }

    public static String formatTime(long time) {
        final int mSec = 1000 * 60;
        // Example: 65432 ms gives min 1, sec 5 and a 432 ms remainder.
        int min = (int)(time / 1000 / 60);
        int sec = (int)(time / 1000 % 60);
        long mSecond = time - min * mSec - sec * 1000;

        String minStr, secStr, mSecondStr;
        if (min < 10) {
            minStr = "0" + min; } else {
            minStr = "" + min;
        }
        if (sec < 10) {
            secStr = "0" + sec; } else {
            secStr = "" + sec;
        }
        // The remainder is padded to three digits and then cut to its first two, so it shows
        // hundredths: 432 gives "43" and 7 gives "00", so 65432 ms becomes "01:05:43".
        if (mSecond >= 100) {
            mSecondStr = String.valueOf(mSecond);
        } else if (mSecond < 100 && mSecond >= 10) {
            mSecondStr = "0" + mSecond;
        } else {
            mSecondStr = "00" + mSecond;
        }

        mSecondStr = mSecondStr.substring(0, 2);
        return minStr + ":" + secStr + ":" + mSecondStr;
    }

    public static String formatTime2(long time) {
        final int min = 1000 * 60;

        // Produces the same string as formatTime, but derives minutes and seconds from whole
        // seconds first.
        long i = time / 1000;
        int k = (int) (i / 60);
        int m = (int) (i % 60);
        long j = time - (k * min) - (m * 1000);

        String s1, s2, s3;
        if (k < 10) {
            s1 = "0" + k; } else {
            s1 = k + "";
        }
        if (m < 10) {
            s2 = "0" + m; } else {
            s2 = m + "";
        }
        if (j >= 100) {
            s3 = j + "";
        } else if (j < 100 && j >= 10) {
            s3 = "0" + j;
        } else {
            s3 = "00" + j;
        }
        s3 = s3.substring(0, 2);
        return s1 + ":" + s2 + ":" + s3;
    }

    /**
     * 计算分贝值
     */
    public static double getDb(byte[] mBuffer) {
        double v = 0;

        int iTemp = 0;
        // Averages the signed byte values from index 8 up to the 128th byte (or the buffer end if
        // shorter). The mean is multiplied by 65536/128 = 512 and converted with 20·log10.
        if (mBuffer.length <= 128) {
            iTemp = mBuffer.length;
        } else {
            iTemp = 128;
        }
        for (int i = 8; i < iTemp; i++) {
            v += mBuffer[i];
        }
        double ave = v / (iTemp - 8);
        double sum = 0;
        sum =  65536 * ave / 128;
        // A mean of 10 gives 5120, or about 74.2 dB. A mean of zero gives negative infinity and a
        // negative mean gives NaN.
        return 20 * Math.log10(sum);
    }

    private static String getMimeType(String filePath) {
        // The type is guessed from the file name's extension alone, without reading the file; an
        // unknown extension may give null.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        return fileNameMap.getContentTypeFor(filePath);
    }

    public static String getStyleBgPath(Context ctx, String path) {
        // The folder name is the text between the last '/' and ".zip", so ".../style1.zip" is
        // looked up as style1 under the temp path. path must contain ".zip" after its last slash,
        // or substring throws.
        String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".zip"));
        File file = new File(LocalFileManager.createTempPath(ctx) + File.separator + name);
        if (file.exists() && file.isDirectory()) {
            // Returns the first video or image entry in listFiles order, which File does not
            // define. Returns null when the folder is missing or has no match.
            for (File item : file.listFiles()) {
                if (item.getAbsolutePath().endsWith(".mov") || item.getAbsolutePath().endsWith(".mp4") || item.getAbsolutePath().endsWith(
                        ".png") || item.getAbsolutePath().endsWith(
                        ".jpg") || item.getAbsolutePath().endsWith(
                        ".gif")){
                    return item.getAbsolutePath();
                }

            }
        }
        return null;
    }

    public static String getStyleFontPath(Context ctx, String path) {
        // Uses the same folder lookup as getStyleBgPath, but matches .ttf or .otf font files.
        String name = path.substring(
                path.lastIndexOf("/") + 1,
                path.lastIndexOf(".zip")
        );
        File file = new File(LocalFileManager.createTempPath(ctx)
                + File.separator + name
        );

        if (file.exists() && file.isDirectory()) {
            for (File item : file.listFiles()) {
                if (item.getAbsolutePath().endsWith(".ttf") || item.getAbsolutePath().endsWith(".otf")) {
                    return item.getAbsolutePath();
                }

            }
        }
        return null;

    }

    public static boolean isEmpty(Collection<? extends Object> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isGIFFile(String path) {
        String type = getMimeType(path);
        return PictureMimeType.isGif(type);
    }

    public static boolean isImageFile(String path) {
        String type = getMimeType(path);
        return PictureMimeType.isHasImage(type);
    }

    public static boolean isVidioFile(String path) {
        String type = getMimeType(path);
        return PictureMimeType.isHasVideo(type);
    }

    /**
     * Returns null when the path does not exist; File.listFiles also returns null for an existing
     * path that is not a directory.
     */
    public static File[] listFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.listFiles();
        }
        return null;
    }

    private static String unitFormat(int i) {
        String retStr = null;
        // Pads 0–9 to two digits. Negative values and values of 10 or more are printed as they
        // are, so 100 gives "100".
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

}
