// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.base.downfile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalmeren.request.ServerSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a URL to a file through HttpURLConnection on a worker thread, and tells the listener on the main thread:
 * progress, then Finished with the path, or onFailed (Canceled for a listener without onFailed), or Canceled.
 */
public class DownLoadUtils {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final Set<DownLoadUtils> RUNNING = ConcurrentHashMap.newKeySet();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final long id;
    private final String url;
    private final String path;
    private long startDelayMs;
    private int progressIntervalMs = 50;
    private int progressMax = 100;
    private boolean post;
    private volatile boolean cancelled;

    public DownLoadUtils(Context context, long id, String url, String path) {
        this.context = context;
        this.id = id;
        this.url = url;
        this.path = path;
    }

    /** Waits startDelayMs before it starts, reports progress at most every intervalMs, as a value out of max. */
    public void setConfig(long startDelayMs, int intervalMs, int max) {
        this.startDelayMs = startDelayMs;
        progressIntervalMs = intervalMs;
        progressMax = max;
    }

    /** true: POST; false: GET. */
    public void setMethod(boolean post) {
        this.post = post;
    }

    public void setCancel() {
        cancelled = true;
    }

    public static void forceCancelAll() {
        for (DownLoadUtils d : RUNNING) {
            d.setCancel();
        }
    }

    public void DownFile(IDownFileListener listener) {
        RUNNING.add(this);
        POOL.execute(() -> {
            try {
                run(listener);
            } finally {
                RUNNING.remove(this);
            }
        });
    }

    private void run(IDownFileListener listener) {
        File out = new File(path);
        File part = new File(path + ".part");
        int code = -1;
        HttpURLConnection conn = null;
        try {
            if (startDelayMs > 0) {
                Thread.sleep(startDelayMs);
            }
            conn = (HttpURLConnection) new URL(ServerSetting.url(url)).openConnection();
            conn.setRequestMethod(post ? "POST" : "GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            code = conn.getResponseCode();
            if (code / 100 != 2) {
                fail(listener, code);
                return;
            }
            long total = conn.getContentLengthLong();
            if (part.getParentFile() != null) {
                part.getParentFile().mkdirs();
            }
            long done = 0, lastReport = 0;
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(part)) {
                byte[] buf = new byte[32 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (cancelled) {
                        break;
                    }
                    os.write(buf, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (total > 0 && now - lastReport >= progressIntervalMs) {
                        lastReport = now;
                        int p = (int) (done * progressMax / total);
                        main.post(() -> listener.onProgress(id, p));
                    }
                }
            }
            if (cancelled) {
                part.delete();
                main.post(() -> listener.Canceled(id));
                return;
            }
            out.delete();
            if (!part.renameTo(out)) {
                fail(listener, -1);
                return;
            }
            main.post(() -> {
                listener.onProgress(id, progressMax);
                listener.Finished(id, out.getAbsolutePath());
            });
        } catch (IOException | RuntimeException e) {
            part.delete();
            fail(listener, code / 100 == 2 ? -1 : code);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            main.post(() -> listener.Canceled(id));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void fail(IDownFileListener listener, int code) {
        main.post(() -> {
            if (listener instanceof IDownListener) {
                ((IDownListener) listener).onFailed(id, code);
            } else {
                listener.Canceled(id);
            }
        });
    }
}
