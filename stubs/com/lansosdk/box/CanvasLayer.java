// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer drawn by the app: for each frame the pad runs, its runnables draw on a canvas of the
 * pad's size, in the order they were added.
 */
public class CanvasLayer extends Layer {
    private final List<CanvasRunnable> runnables = new ArrayList<>();
    private Bitmap frame;

    public CanvasLayer(int padWidth, int padHeight) {
        super(padWidth, padHeight, padWidth, padHeight);
    }

    public void addCanvasRunnable(CanvasRunnable runnable) {
        synchronized (runnables) {
            runnables.add(runnable);
        }
    }

    /** The picture the runnables drew for the last frame, or null before the first. */
    public Bitmap getFrame() {
        return frame;
    }

    @Override
    protected void onFrame(long timeUs, long durationUs) {
        super.onFrame(timeUs, durationUs);
        List<CanvasRunnable> current;
        synchronized (runnables) {
            if (runnables.isEmpty() || padWidth <= 0 || padHeight <= 0) {
                return;
            }
            current = new ArrayList<>(runnables);
        }
        if (frame == null) {
            frame = Bitmap.createBitmap(padWidth, padHeight, Bitmap.Config.ARGB_8888);
        }
        frame.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(frame);
        for (CanvasRunnable runnable : current) {
            runnable.onDrawCanvas(this, canvas, timeUs);
        }
    }
}
