/*
 * Fetches a product's zip archive once and reports the result through a three-callback listener. A
 * lazily created singleton owns one NoHttp download queue. download() reports a file already at
 * the product's zip path as an immediate success. Otherwise it queues a GET that writes to that
 * path and maps the queue's callbacks onto onSuccess, onProgress and onCancel. A download error is
 * also reported as onCancel, so callers see failure and cancellation the same way.
 */
package com.dalmeren.donghua;

import android.content.Context;
import android.widget.Toast;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;

public class VideoDownloader {
    public interface DownloadListener2 {
        void onSuccess(String zipPath);

        void onCancel();

        void onProgress(int progress);
    }

    private static VideoDownloader sInstance;
    private DownloadQueue downloader = com.yanzhenjie.nohttp.NoHttp.newDownloadQueue();

    private VideoDownloader() {

    }

    /**
     * The instance is created on the first call and then reused, so every caller shares the same
     * queue. That shared queue is what the size check in download() relies on.
     */
    public static VideoDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new VideoDownloader();
        }
        return sInstance;
    }

    public void download(Context context, VideoProductData product, DownloadListener2 listener2) {
        // only one download may run at a time
        if (downloader.size() > 0) {
            Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
            return;
        }

        String zipPath = product.getZipPath();
        File file = new File(zipPath);
        // When the file already exists, onSuccess runs synchronously on the caller's thread before
        // download() returns, and no request is queued.
        if (file.exists()) {
            listener2.onSuccess(zipPath);
        } else {
            // The zip path is split at its last '/' into folder and file name, e.g. "/a/b/x.zip"
            // gives "/a/b" and "x.zip". The path must contain a '/', because lastIndexOf would
            // return -1 and substring(0, -1) throws.
            DownloadRequest request = new DownloadRequest(product.getZipUrl(), RequestMethod.GET, zipPath.substring(0, zipPath.lastIndexOf("/")), zipPath.substring(zipPath.lastIndexOf("/") + 1), true, true);
            // size() is 0 at this point because of the guard above. It is used both as the insert
            // position and as the request's what value.
            downloader.add(downloader.size(), request, new DownloadListener() {
                @Override
                public void onFinish(int what, String filePath) {
                    listener2.onSuccess(filePath);
                }

                @Override
                public void onCancel(int what) {
                    listener2.onCancel();
                }

                @Override
                public void onProgress(int what, int progress, long fileCount, long speed) {
                    listener2.onProgress(progress);
                }

                @Override
                public void onDownloadError(int what, Exception exception) {
                    exception.printStackTrace();
                    listener2.onCancel();
                }

                @Override
                public void onStart(int i, boolean b, long l, Headers headers, long l1) {

                }
            });
        }
    }
}
