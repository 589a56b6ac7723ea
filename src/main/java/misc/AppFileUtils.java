/*
 * Static helpers for the local file system, path strings, system sharing and notification
 * permission. The delete helpers recurse: deleteFileOrDir dispatches on type, deleteDirectory
 * removes children depth-first and stops at the first failure, and deleteSingleFile removes one
 * plain file. requestNotificationPermission picks a runtime permission dialog or the settings
 * screen by platform and target API, reporting 0 or -1 through an IntCallback. shareVideo resolves
 * a path, picks a wildcard MIME type and hands a content URI to the system share sheet.
 */
package misc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.dalrivio.camera.utils.MediaPathUtils;

import java.io.File;

import share.FileUriProvider;
import share.SystemShare;

public class AppFileUtils {

    /**
     * 删除文件或者目录，自动判断类型
     *
     * @param path 文件路径
     * @return 成功返回true，失败返回false
     */
    public static boolean deleteFileOrDir(String path) {
        // A missing path returns false without touching anything, and an existing entry that is
        // not a file is treated as a directory.
        File f = new File(path);
        if (!f.exists()) {
            Log.e("Utils", "delete: 不存在 " + path);
            return false;
        }
        if (f.isFile()) {
            return deleteSingleFile(path);
        } else {
            return deleteDirectory(path);
        }
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param dir 被删除目录的路径（文件夹路径）
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String dir) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            // The trailing separator lets the method accept the same directory with or without a
            // final slash.
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            Log.e("Utils", "deleteDirectory: " + dir);
            return false;
        }
        // flag holds the latest child result. Once a child fails, the loop stops and the directory
        // itself is kept, so a partial delete leaves the remaining entries in place.
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (File file : files) {
            // 删除子文件
            if (file.isFile()) {
                flag = deleteSingleFile(file.getAbsolutePath());
                if (!flag) {
                    break;
                }
            } // 删除子目录
            else if (file.isDirectory()) {
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            Log.e("Utils", "deleteDirectory: 删除目录失败");
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            Log.e("Utils", "deleteDirectory: 删除目录：" + dir + "失败！");
            return false;
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的路径
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("Utils", "deleteSingleFile: " + filePath);
                return true;
            } else {
                Log.e("Utils", "deleteSingleFile: 失败" + filePath);
                return false;
            }
        } else {
            Log.e("Utils", "deleteSingleFile: 不存在 " + filePath);
            return false;
        }
    }

    private static void openNotificationSettings(Context context) {
        Intent localIntent;
        // 直接跳转到应用通知设置的代码：
        try {
            localIntent = new Intent();
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            localIntent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            localIntent.putExtra("app_package", context.getPackageName());
            localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // URL是APP的applicationId
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    public static String getExtension(String file) {
        String suffix = null;
        // Takes the text after the last dot anywhere in the string, so a.b/file yields b/file, and
        // a string without a dot gives null.
        int index = file.lastIndexOf(".");
        if (index != -1) {
            suffix = file.substring(index + 1);
        }
        return suffix;
    }

    public static String getFileNameWithoutExtension(String file) {
        String suffix = null;
        int index1 = file.lastIndexOf("/");
        int index2 = file.lastIndexOf(".");
        // Needs a slash and a dot in the file name: /a/clip.mp3 gives clip; otherwise the result is null.
        if (index1 != -1 && index2 > index1) {
            suffix = file.substring(index1 + 1, index2);
        }
        return suffix;
    }

    public static String getFileName(String file) {
        String suffix = null;
        // Returns the text after the last slash, an empty string for a trailing slash, and null
        // when there is no slash.
        int index1 = file.lastIndexOf("/");
        if (index1 != -1) {
            suffix = file.substring(index1 + 1);
        }
        return suffix;
    }

    private static String getShareMimeType(String path) {
        String mime = FileUtils.getMimeType(path);
        if (mime.startsWith("video")) {
            return "video/*";
        } else if (mime.startsWith("image")) {
            return "image/*";
        } else if (mime.startsWith("audio")) {
            return "audio/*";
        } else {
            return "*/*";
        }
    }

    /**
     * 当前模块只能用于Activity，不能用于Fragment
     */
    private static void onPermissionDialogClick(Activity context, int requestCode, DialogInterface dialog, int which) {
        dialog.dismiss();
        // When no rationale is to be shown, the permission is either denied for good or not yet
        // asked, so the user is sent to settings. Otherwise the runtime request is repeated with
        // the caller's request code.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(context,
                Manifest.permission.POST_NOTIFICATIONS)) {
            openNotificationSettings(context);
        } else {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
        }
    }

    /**
     * @param callback 结果：0 -- 已有通知权限；-1 -- 无通知权限（Android 13+ 时弹窗提示申请）
     */
    public static void requestNotificationPermission(Activity activity, final int requestCode,
                                                     IntCallback callback) {
        // The dialog route needs both a device at API 33 or higher and an app target of 33 or
        // higher. Otherwise, notification state is read from NotificationManagerCompat.
        if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (CoreUtils.getAppTargetApi() >=
                Build.VERSION_CODES.TIRAMISU)/*in android 13+ and setting api 33/target 33*/) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_DENIED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                builder.setMessage(R.string.vemultitrack_ar_post_notifications);// 提示信息
                builder.setPositiveButton(R.string.vemultitrack_ar_dialog_pos, (dialog, which) -> AppFileUtils.onPermissionDialogClick(activity, requestCode, dialog, which));
                builder.setCancelable(false);
                AlertDialog myDialog = builder.show();
                myDialog.setCanceledOnTouchOutside(false);
                // The callback gets -1 right after the dialog is shown, before the user answers.
                // The outcome of the later request arrives through the activity's permission
                // result with requestCode.
                if (callback != null) {
                    callback.onResult(-1);
                }
            } else {
                if (callback != null) {
                    callback.onResult(0);
                }
            }
        } else {
            boolean isCan = NotificationManagerCompat.from(activity).areNotificationsEnabled();
            // On older setups, a disabled state opens settings at once, without a dialog.
            if (!isCan) {
                openNotificationSettings(activity);
            }
            if (callback != null) {
                callback.onResult(isCan ? 0 : -1);
            }
        }
    }

    public static void shareVideo(Context context, String filePath) {
        // Any failure while resolving, building or starting the share is printed and swallowed, so
        // the caller gets no signal.
        try {
            String path = MediaPathUtils.getFilePath(context, filePath);
            String mimeType = getShareMimeType(path);
            SystemShare.ShareBuilder shareUtils = new SystemShare.ShareBuilder(context);
            shareUtils.setContentType(mimeType)
                    .setShareFileUri(FileUriProvider.getFileUri(context, mimeType,
                            new File(path))).setTitle(context.getString(R.string.vemultitrack_share_video_title)).build().shareBySystem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
