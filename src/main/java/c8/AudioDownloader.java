/*
 * Each call starts its own thread and streams the URL into a sibling ".part" file. The target is
 * replaced by a rename only after a complete 2xx download. The result is then posted to the main
 * looper, as the target path or as a failure.
 */
package c8;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (the converted voice) to a path on a worker thread; the result comes back on
 * the main thread. A failed download leaves no partial file.
 */
public final class AudioDownloader {
    /**
     * Serves as both the connect and the read time-out, so a server that sends nothing for 30
     * seconds ends the download as a failure.
     */
    private static final int TIMEOUT_MS = 30000;

    private AudioDownloader() {
    }

    public interface DownloadCallback {
        void onSuccess(String path);

        void onFailure();
    }

    public static void download(String url, String targetPath, DownloadCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File target = new File(targetPath);
            // Writing to a separate file keeps an existing target untouched until the new data is
            // complete.
            File part = new File(targetPath + ".part");
            boolean ok = false;
            HttpURLConnection connection = null;
            try {
                File dir = target.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // Any status outside 200–299 leaves ok false, so nothing is written and onFailure
                // follows.
                if (connection.getResponseCode() / 100 == 2) {
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // An old target is deleted before the rename. If either step fails, ok stays
                    // false and the finished data is discarded.
                    ok = (!target.exists() || target.delete()) && part.renameTo(target);
                }
            } catch (IOException e) {
                ok = false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // Runs for an exception, a non-2xx status or a failed rename alike, so no partial
                // file remains.
                if (!ok) {
                    part.delete();
                }
            }
            boolean success = ok;
            main.post(() -> {
                if (success) {
                    callback.onSuccess(targetPath);
                } else {
                    callback.onFailure();
                }
            });
        }, "AudioDownloader").start();
    }
}
