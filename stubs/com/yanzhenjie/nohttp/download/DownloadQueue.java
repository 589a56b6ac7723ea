// Stand-in for com.yanzhenjie.nohttp.download.DownloadQueue (NoHttp 1.x, not served by a registry): runs
// DownloadRequests through OkHttp on worker threads, writes each to its folder and reports to its listener
// on the main thread.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.dalmeren.request.ServerSetting;
import com.yanzhenjie.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs each request on a fixed thread pool through one shared OkHttp client and posts every
 * listener call to the main thread. Unlike NoHttp, it never resumes a range, so onStart always
 * gets isResume false and rangeSize 0.
 */
public class DownloadQueue {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(ServerSetting.getInstance()).build();
    private final int threadPoolSize;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicInteger unfinished = new AtomicInteger();
    private ExecutorService executor;

    public DownloadQueue(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public synchronized void start() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(threadPoolSize);
        }
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        start();
        unfinished.incrementAndGet();
        executor.execute(() -> {
            try {
                download(what, request, listener);
            } finally {
                unfinished.decrementAndGet();
            }
        });
    }

    /** Downloads not yet finished, waiting ones included. */
    public int size() {
        return unfinished.get();
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Shuts the pool down and interrupts running downloads, rather than only canceling the
     * requests as NoHttp does; the next add builds a new pool.
     */
    public void cancelAll() {
        stop();
    }

    private void download(int what, DownloadRequest request, DownloadListener listener) {
        File file = new File(request.getFileDir(), request.getFileName());
        try {
            if (request.isCanceled()) {
                main.post(() -> listener.onCancel(what));
                return;
            }
            if (file.exists() && !request.isDeleteOld()) {
                String path = file.getAbsolutePath();
                main.post(() -> listener.onFinish(what, path));
                return;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new java.io.IOException("cannot create " + dir);
            }
            Request httpRequest = new Request.Builder().url(request.url())
                    .method(request.getRequestMethod().getValue(), null).build();
            try (Response response = CLIENT.newCall(httpRequest).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new java.io.IOException("HTTP " + response.code() + " for " + request.url());
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                Headers headers = new Headers(response.headers(), response.code());
                main.post(() -> listener.onStart(what, false, 0, headers, total));
                File temp = new File(file.getPath() + ".nohttp");
                long done = 0;
                long startTime = System.currentTimeMillis();
                int lastProgress = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (request.isCanceled() || Thread.currentThread().isInterrupted()) {
                            out.close();
                            temp.delete();
                            main.post(() -> listener.onCancel(what));
                            return;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
                            long count = done;
                            long speed = done * 1000 / elapsed;
                            main.post(() -> listener.onProgress(what, progress, count, speed));
                        }
                    }
                }
                if (file.exists()) {
                    file.delete();
                }
                if (!temp.renameTo(file)) {
                    throw new java.io.IOException("cannot move " + temp + " to " + file);
                }
            }
            String path = file.getAbsolutePath();
            main.post(() -> listener.onFinish(what, path));
        } catch (Exception e) {
            main.post(() -> listener.onDownloadError(what, e));
        }
    }
}
