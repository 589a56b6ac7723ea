/*
 * Opens or shares a media file through Android intents, taking the MIME type from the file
 * extension via MimeTypeMap. open passes the Uri from AudioFileSaver with read and write grant
 * flags on API 24 and later, and a plain file Uri on older versions. share(BaseActivity, String)
 * always saves through AudioFileSaver on the io scheduler while a progress dialog shows. It then
 * passes the Uri and extension to ShareDialog on the main thread.
 */
package com.dalmeren.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.annotation.Keep;

import utils.AudioFileSaver;
import com.blankj.utilcode.util.FileUtils;
import com.dalrivio.publik.utils.FileUtils2;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.ShareDialog;

import java.io.File;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 文件分享帮助类
 */
@Keep
public class ShareUtils {

    /**
     * Saves on the calling thread and returns whatever Uri AudioFileSaver reports.
     */
    private static Uri getOutputUri(Context context, File newFile) {
        AudioFileSaver saver = new AudioFileSaver(context, newFile.getAbsolutePath());
        saver.save();
        return saver.getUri();
    }

    public static void open(Context context, String savePath) {
        Intent openintent = new Intent(Intent.ACTION_VIEW);
        openintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri outputUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = getOutputUri(context, new File(savePath));
            openintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            outputUri = Uri.fromFile(new File(savePath));
        }

        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // An unknown or missing extension gives a null type.
        String mimeType = myMime.getMimeTypeFromExtension(FileUtils.getFileExtension(savePath));
        openintent.setDataAndType(outputUri, mimeType);
        // Exceptions such as ActivityNotFoundException are printed and swallowed, so the caller
        // gets no failure signal.
        try {
            context.startActivity(openintent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the Uri to one explicit activity named by packageName and className, with the
     * extension choosing the MIME type. Grant flags are added only from API 24, and a missing
     * target activity is caught and printed.
     */
    public static void share(Context context, String packageName, String className, Uri fileUri, String extension) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        ComponentName component = new ComponentName(packageName, className);
        shareIntent.setComponent(component);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        shareIntent.setType(type);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * share
     */
    public static void share(BaseActivity activity, String path) {
        // The dialog stays up until the error or completion callback dismisses it.
        activity.showProgressDialog("请稍后");
        Observable.<Uri>create(emitter -> {
                    try {
                        AudioFileSaver saver = new AudioFileSaver(activity, path);
                        saver.save();
                        emitter.onNext(saver.getUri());
                    } catch (Exception e) {
                        // Any exception from saving goes to the error callback, which dismisses
                        // the dialog and shows a failure toast. The onComplete call after it is
                        // then ignored by RxJava.
                        emitter.onError(e);
                    }
                    emitter.onComplete();
                }
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> {
                            // The ShareDialog is shown before the completion callback dismisses
                            // the progress dialog.
                            if (uri != null) {
                                String fileName = new File(path).getName();
                                // Everything after the last dot is used: "clip.final.mp4" gives
                                // "mp4", and a name with no dot gives the whole name.
                                String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                                new ShareDialog(activity, uri, extension).show();
                            } else {
                                activity.showToast("分享失败");
                            }
                        }, e -> {
                            activity.dismissProgressDialog();
                            activity.showToast("分享失败");
                        },
                        () -> {
                            activity.dismissProgressDialog();
                        });

    }

}
