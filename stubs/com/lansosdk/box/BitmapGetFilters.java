// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;

import com.lansosdk.LanSongFilter.ImageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a picture through each filter of a list on a worker thread and hands each result to the
 * listener. No GL drawing: a result is a copy of the input picture.
 */
public class BitmapGetFilters {
    private final Bitmap source;
    private final List<ImageFilter> filters;
    private onGetFiltersOutFrameListener listener;
    private Thread thread;

    public BitmapGetFilters(Context context, Bitmap source, List<ImageFilter> filters) {
        this.source = source;
        this.filters = new ArrayList<>(filters);
    }

    public void setDrawpadOutFrameListener(onGetFiltersOutFrameListener listener) {
        this.listener = listener;
    }

    public void start() {
        thread = new Thread(() -> {
            for (ImageFilter filter : filters) {
                Bitmap frame = source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, true);
                if (listener != null) {
                    listener.onOutFrame(this, frame);
                }
            }
        }, "BitmapGetFilters");
        thread.start();
    }

    public void waitForFinish() {
        if (thread == null) {
            return;
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
