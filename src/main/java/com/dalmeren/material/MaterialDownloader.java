/*
 * Fetches a material's file into the local path it names, through one NoHttp download queue owned
 * by a lazily created singleton. A file already on disk is reported as success at once, without
 * touching the network. Otherwise the NoHttp listener events are reduced to the three
 * DownloadCallback methods.
 */
package com.dalmeren.material;

import android.content.Context;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;

public class MaterialDownloader {
    private static MaterialDownloader instance;
    public interface DownloadCallback{
        void onSuccess(String path);
        void onCancel();
        void onProgress(int progress);
    }
    private DownloadQueue queue = NoHttp.newDownloadQueue();

    private MaterialDownloader(){}

    /**
     * Creates the instance on the first call; later calls return the same object, and so the same
     * queue.
     */
    public static MaterialDownloader getInstance(){
        if(instance==null)
            instance = new MaterialDownloader();
        return instance;
    }

    public void download(Context context, MaterialData materialData, final DownloadCallback callback){
        String path = materialData.getPath();
        if(new File(path).exists()){
            callback.onSuccess(path);
            return;
        }
        // The path must contain a slash, and it is split at the last one: /data/m/a.png gives
        // folder /data/m and file a.png. With no slash, substring(0, -1) throws.
        DownloadRequest request = new DownloadRequest(materialData.getUrl(),
                RequestMethod.GET,
                path.substring(0,path.lastIndexOf("/")),
                path.substring(path.lastIndexOf("/")+1),true, true);
        // The current queue size is passed as the what value, and none of the callbacks below read
        // it.
        queue.add(queue.size(), request, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

            }

            @Override
            public void onFinish(int what, String filePath) {
                callback.onSuccess(filePath);
            }

            @Override
            public void onCancel(int what) {
                callback.onCancel();
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                callback.onProgress(progress);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                // Errors reach the caller as onCancel, so a failed download looks the same as a
                // cancelled one.
                exception.printStackTrace();
                callback.onCancel();
            }
        });
    }
}
