package com.dalmeren.donghua;

import android.content.Context;
import android.widget.Toast;

import com.yanzhenjie.nohttp.e_2;
import com.yanzhenjie.nohttp.o_2;

import hn.b_2;
import hn.c_2;
import hn.d_2;

import java.io.File;

/**
 * Process-wide singleton that saves a product's zip at product.getZipPath() and reports through
 * DownloadListener2.
 */
public class VideoDownloader {
    public interface DownloadListener2 {
        void onSuccess(String zipPath);

        void onCancel();

        void onProgress(int progress);
    }

    private static VideoDownloader sInstance;
    private c_2 downloader = com.yanzhenjie.nohttp.k_2.e();

    private VideoDownloader() {

    }

    public static VideoDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new VideoDownloader();
        }
        return sInstance;
    }

    public void download(Context context, VideoProductData product, DownloadListener2 listener2) {
        // only one download may run at a time
        if (downloader.c() > 0) {
            Toast.makeText(context, "下载任务进行中，请稍后!", Toast.LENGTH_LONG).show();
            return;
        }

        String zipPath = product.getZipPath();
        File file = new File(zipPath);
        // Any existing file at that path counts as finished, whatever its size. onSuccess then
        // runs synchronously and no request is made.
        if (file.exists()) {
            listener2.onSuccess(zipPath);
        } else {
            // The path is split at its last '/': "/a/b/x.zip" gives folder "/a/b" and name
            // "x.zip". A path with no '/' makes substring(0, -1) throw
            // StringIndexOutOfBoundsException.
            d_2 request = new d_2(product.getZipUrl(), o_2.GET, zipPath.substring(0, zipPath.lastIndexOf("/")), zipPath.substring(zipPath.lastIndexOf("/") + 1), true, true);
            downloader.a(downloader.c(), request, new b_2() {
                @Override
                public void a(int what, String filePath) {
                    listener2.onSuccess(filePath);
                }

                @Override
                public void b(int what) {
                    listener2.onCancel();
                }

                @Override
                public void c(int what, int progress, long fileCount, long speed) {
                    listener2.onProgress(progress);
                }

                @Override
                public void d(int what, Exception exception) {
                    exception.printStackTrace();
                }

                @Override
                public void e(int i, boolean b, long l, e_2 headers, long l1) {

                }
            });
        }
    }
}
