// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lansosdk.LanSongFilter.ImageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pad behind DrawPadView and DrawPadAllExecute2: holds the layers and runs the frames on its
 * own thread. For each frame it runs the layers' animations and canvas runnables, calls the
 * thread-progress listener on its thread, then posts the run-time and progress listeners to the
 * main thread. No GL drawing.
 */
public class DrawPad {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Layer> layers = new ArrayList<>();
    private final boolean realTime;
    private int width;
    private int height;
    private int frameRate = 25;
    private long durationUs;
    private volatile long currentTimeUs;
    private volatile boolean running;
    private volatile boolean paused;
    private Thread thread;
    private Runnable onEnd;
    private onDrawPadProgressListener progressListener;
    private onDrawPadRunTimeListener runTimeListener;
    private onDrawPadThreadProgressListener threadProgressListener;

    /** realTime paces frames at the frame rate (a preview); else they run as fast as they can. */
    public DrawPad(int width, int height, long durationUs, boolean realTime) {
        this.width = width;
        this.height = height;
        this.durationUs = durationUs;
        this.realTime = realTime;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setFrameRate(int frameRate) {
        if (frameRate > 0) {
            this.frameRate = frameRate;
        }
    }

    public int getFrameRate() {
        return frameRate;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public long getCurrentTimeUs() {
        return currentTimeUs;
    }

    public void setOnEnd(Runnable onEnd) {
        this.onEnd = onEnd;
    }

    public void setOnDrawPadProgressListener(onDrawPadProgressListener listener) {
        this.progressListener = listener;
    }

    public void setOnDrawPadRunTimeListener(onDrawPadRunTimeListener listener) {
        this.runTimeListener = listener;
    }

    public void setOnDrawPadThreadProgressListener(onDrawPadThreadProgressListener listener) {
        this.threadProgressListener = listener;
    }

    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public VideoLayer addVideoLayer(int videoWidth, int videoHeight, ImageFilter filter) {
        VideoLayer layer = new VideoLayer(videoWidth, videoHeight, width, height);
        if (filter != null) {
            layer.switchFilterTo(filter);
        }
        return addLayer(layer);
    }

    public BitmapLayer addBitmapLayer(Bitmap bitmap) {
        return addLayer(new BitmapLayer(bitmap, width, height));
    }

    public GifLayer addGifLayer(String path) {
        return addLayer(new GifLayer(path, width, height));
    }

    public CanvasLayer addCanvasLayer() {
        return addLayer(new CanvasLayer(width, height));
    }

    public <T extends Layer> T addLayer(T layer) {
        synchronized (layers) {
            layers.add(layer);
        }
        return layer;
    }

    public void removeLayer(Layer layer) {
        synchronized (layers) {
            layers.remove(layer);
        }
    }

    public void removeAllLayer() {
        synchronized (layers) {
            layers.clear();
        }
    }

    /** Moves the layer to the bottom, under every other layer. */
    public void bringLayerToBack(Layer layer) {
        synchronized (layers) {
            if (layers.remove(layer)) {
                layers.add(0, layer);
            }
        }
    }

    public List<Layer> getLayers() {
        synchronized (layers) {
            return new ArrayList<>(layers);
        }
    }

    public void resetRunTime(long timeUs) {
        this.currentTimeUs = Math.max(0, timeUs);
    }

    public boolean isRunning() {
        return running;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Starts the frame thread; false when the pad has no size or already runs. */
    public synchronized boolean start() {
        if (running || width <= 0 || height <= 0) {
            return false;
        }
        running = true;
        thread = new Thread(this::runFrames, "DrawPad");
        thread.start();
        return true;
    }

    /** Stops the frame thread and waits for it. */
    public void stop() {
        Thread t;
        synchronized (this) {
            running = false;
            t = thread;
            thread = null;
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void runFrames() {
        while (running) {
            if (paused) {
                sleepMs(10);
                continue;
            }
            final long timeUs = currentTimeUs;
            if (durationUs > 0 && timeUs > durationUs) {
                running = false;
                if (onEnd != null) {
                    onEnd.run();
                }
                return;
            }
            for (Layer layer : getLayers()) {
                layer.onFrame(timeUs, durationUs);
            }
            if (threadProgressListener != null) {
                threadProgressListener.onThreadProgress(this, timeUs);
            }
            mainHandler.post(() -> {
                if (runTimeListener != null) {
                    runTimeListener.onRunTime(this, timeUs);
                }
                if (progressListener != null) {
                    progressListener.onProgress(this, timeUs);
                }
            });
            currentTimeUs = timeUs + 1000000L / frameRate;
            if (realTime) {
                sleepMs(1000 / frameRate);
            }
        }
    }

    private static void sleepMs(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
