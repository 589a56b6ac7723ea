// Stand-in for com.yanzhenjie.nohttp.NoHttp (NoHttp 1.x, not served by a registry): makes the download
// queues that the app uses; the downloads themselves go through OkHttp.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.download.DownloadQueue;

public class NoHttp {
    private static android.content.Context context;

    private NoHttp() {
    }

    /** Keeps the application context; the queues need nothing else set up. */
    public static void initialize(android.content.Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** A queue that runs three downloads at once. */
    public static DownloadQueue newDownloadQueue() {
        return newDownloadQueue(3);
    }

    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        DownloadQueue queue = new DownloadQueue(threadPoolSize);
        queue.start();
        return queue;
    }
}
