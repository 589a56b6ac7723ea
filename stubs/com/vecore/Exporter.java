// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.vecore.listener.ExportListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An export of the stand-in: without an initialised engine (VECore) it writes nothing and ends with an error; else,
 * on a worker thread it writes the output file as a copy of the input media, tells the
 * listener start, progress (by bytes copied, in tenths) and end with the output path, on the main thread. Returning
 * false from onExporting cancels it, and the partial file is removed. Made with a context, it reads an input given as an
 * asset:// address from the app's assets and writes an output given as a content:// address through the context's
 * ContentResolver.
 */
public class Exporter {
    private static final int MAX = 100;
    private static final String ASSET = "asset://";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private final Context context;

    public Exporter() {
        this(null);
    }

    public Exporter(Context context) {
        this.context = context;
    }

    public void cancel() {
        cancelled = true;
    }

    public void run(String inputPath, String outputPath, int durationMs, ExportListener listener) {
        cancelled = false;
        handler.post(listener::onExportStart);
        new Thread(() -> {
            int result = copy(inputPath, outputPath, listener);
            if (result != BaseVirtual.RESULT_SUCCESS) {
                new File(outputPath).delete();
            }
            boolean ok = result == BaseVirtual.RESULT_SUCCESS;
            handler.post(() -> listener.onExportEnd(result, ok ? durationMs : 0, ok ? outputPath : null));
        }, "vecore-export").start();
    }

    private int copy(String inputPath, String outputPath, ExportListener listener) {
        boolean asset = context != null && inputPath != null && inputPath.startsWith(ASSET);
        if (!VECore.isInitialized() || inputPath == null || outputPath == null || !(asset || new File(inputPath).isFile())) {
            return BaseVirtual.RESULT_ERROR;
        }
        boolean content = context != null && outputPath.startsWith("content://");
        File out = new File(outputPath);
        if (!content && out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        long done = 0;
        int reported = -1;
        try (InputStream in = asset ? context.getAssets().open(inputPath.substring(ASSET.length()))
                : new FileInputStream(inputPath); OutputStream os = content
                ? context.getContentResolver().openOutputStream(Uri.parse(outputPath)) : new FileOutputStream(out)) {
            if (os == null) {
                return BaseVirtual.RESULT_ERROR;
            }
            long total = Math.max(1, asset ? in.available() : new File(inputPath).length());
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
                done += n;
                int progress = (int) (done * 10 / total) * (MAX / 10);
                if (progress != reported) {
                    reported = progress;
                    if (!report(listener, progress) || cancelled) {
                        return BaseVirtual.WHAT_EXPORT_CANCEL;
                    }
                }
            }
        } catch (IOException e) {
            return BaseVirtual.RESULT_ERROR;
        }
        return BaseVirtual.RESULT_SUCCESS;
    }

    /** Tells the listener on the main thread; a false answer cancels the copy at its next step. */
    private boolean report(ExportListener listener, int progress) {
        handler.post(() -> {
            if (!listener.onExporting(progress, MAX)) {
                cancelled = true;
            }
        });
        return !cancelled;
    }
}
