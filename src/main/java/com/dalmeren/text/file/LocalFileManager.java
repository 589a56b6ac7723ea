/*
 * Builds and returns folder paths under the app's external files directory, falling back to
 * internal files storage when external storage is unavailable. Most paths are root/subfolder,
 * where the root is an "audio" folder; each create method makes its folder if it is missing and
 * returns the path string. init pre-creates the root plus the crash, image, log, record and temp
 * folders. The voice cache folder is created on demand by getVoiceCachePath, beside the audio root
 * rather than inside it. cleanCache empties the temp and voice cache folders using DalmerenUI's
 * context.
 */
package com.dalmeren.text.file;

import android.content.Context;

import androidx.annotation.Keep;

import com.dalrivio.publik.utils.FileUtils2;

import com.dalmeren.ui.DalmerenUI;

import java.io.File;

@Keep
public class LocalFileManager {
    public static final String FILE_APP_NAME = "audio";
    private static final String FILE_IMAGE = "image";
    private static final String FILE_VIDEO = "record";
    private static final String FILE_LOG = "log"; // 日志
    private static final String FILE_CRASH = "crash"; // 错误
    private static final String FILE_RECORD = "audioRecord"; // 录音
    private static final String FILE_TEMP = "temp"; // 临时文件夹
    private static final String FILE_VOICE = "voicetmp"; // 语音临时文件夹

    public static void cleanCache() {
        FileUtils2.clearDirectory(createTempPath(DalmerenUI.getContext()));
        FileUtils2.clearDirectory(getVoiceCachePath(DalmerenUI.getContext()));
    }

    public static String createCrashFolder(Context context) {
        return createFolder(context, FILE_CRASH);
    }

    public static String createFolder(Context context, String folder) {
        // createRootFolder runs first so the parent exists, because mkdir creates only a single
        // level.
        String dir = createRootFolder(context) + File.separator + folder;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdir();
        }
        return dir;
    }

    public static String createImageFolder(Context context) {
        return createFolder(context, FILE_IMAGE);
    }

    public static String createLogFolder(Context context) {
        return createFolder(context, FILE_LOG);
    }

    public static String createRecordPath(Context context) {
        return createFolder(context, FILE_RECORD);
    }

    public static String createRootFolder(Context context) {
        return createRootFolder(context, FILE_APP_NAME);
    }

    public static String createTempPath(Context context) {
        return createFolder(context, FILE_TEMP);
    }

    public static String createVideoFolder(Context context) {
        return createFolder(context, FILE_VIDEO);
    }

    /**
     * Goes through createRootFolder with a name, so the result is a sibling of the audio folder,
     * e.g. files/voicetmp rather than files/audio/voicetmp.
     */
    public static String getVoiceCachePath(Context context) {
        return createRootFolder(context, FILE_VOICE);
    }

    public static void init(Context context) {
        createRootFolder(context);
        createCrashFolder(context);
        createImageFolder(context);
        createLogFolder(context);
        createVideoFolder(context);
        createTempPath(context);
    }

    public static String createRootFolder(Context context, String folder) {
        // getExternalFilesDir(null) returns null when shared storage is unavailable; internal
        // files storage is used in that case.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        String dir = base.getPath() + File.separator + folder;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdir();
        }
        return dir;
    }
}
