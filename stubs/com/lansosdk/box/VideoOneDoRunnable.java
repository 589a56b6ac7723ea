// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import android.os.Looper;

import com.lansosdk.videoeditor.LanSoEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The worker of VideoOneDo2: on its own thread it writes the output file as a copy of the input
 * (no codec here), sending progress (312, percent in arg1), completion (302) or error (304)
 * through a VideoEventHandler to the main thread, where the listeners are called. Without a valid key
 * (LanSoEditor) it writes nothing and sends the error.
 */
public final class VideoOneDoRunnable implements Runnable {
    interface Worker {
        void finish();

        void stop();
    }

    public static final int ERROR_INPUT = -1;

    Worker primaryWorker;
    Worker secondaryWorker;
    private final String inputPath;
    private final String outputPath;
    private final long durationUs;
    private final VideoEventHandler handler;
    private OnBridaTixSDKProgressListener progressListener;
    private OnBridaTixSDKCompletedListener completedListener;
    private OnBridaTixSDKErrorListener errorListener;
    private volatile boolean finished;

    public VideoOneDoRunnable(String inputPath, String outputPath, long durationUs) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.durationUs = durationUs;
        this.handler = new VideoEventHandler(this, this, Looper.getMainLooper());
    }

    public void setListeners(OnBridaTixSDKProgressListener progress, OnBridaTixSDKCompletedListener completed,
                             OnBridaTixSDKErrorListener error) {
        this.progressListener = progress;
        this.completedListener = completed;
        this.errorListener = error;
    }

    public void start() {
        new Thread(this, "VideoOneDo").start();
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        if (!LanSoEditor.isKeyValid()) {
            handler.sendEmptyMessage(304);
            return;
        }
        File in = new File(inputPath);
        long total = in.length();
        try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : 100;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    handler.sendMessage(handler.obtainMessage(312, percent, 0));
                }
            }
            handler.sendEmptyMessage(302);
        } catch (IOException e) {
            handler.sendEmptyMessage(304);
        }
    }

    static void notifyProgress(VideoOneDoRunnable r, int percent) {
        if (r.progressListener != null) {
            r.progressListener.onBridaTixSDKProgress(r.durationUs * percent / 100, percent);
        }
    }

    static void notifyCompleted(VideoOneDoRunnable r) {
        r.finished = true;
        if (r.completedListener != null) {
            r.completedListener.onBridaTixSDKCompleted(r.outputPath);
        }
    }

    static void notifyError(VideoOneDoRunnable r) {
        r.finished = true;
        if (r.errorListener != null) {
            r.errorListener.onBridaTixSDKError(ERROR_INPUT);
        }
    }

    static void clearPrimaryWorker(VideoOneDoRunnable r) {
        r.primaryWorker = null;
    }

    static void clearSecondaryWorker(VideoOneDoRunnable r) {
        r.secondaryWorker = null;
    }
}
