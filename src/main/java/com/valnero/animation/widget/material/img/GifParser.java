/*
 * Splits a GIF once into numbered PNG frame files and returns an ApngInfo with its timing, so
 * drawing can later read single frames from disk. processGif records the timing first, then skips
 * decoding when every frame file already exists.
 */
package com.valnero.animation.widget.material.img;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import pl.droidsonroids.gif.GifDrawable;

import apng.ApngConverter;
import apng.ApngInfo;

public class GifParser implements Serializable {
    private String path;

    public GifParser(String path) {
        this.path = path;
    }

    public ApngInfo processGif(Context context) {
        ApngInfo info = new ApngInfo(path, ApngInfo.TYPE_GIF);
        GifDrawable decoder = null;
        try {
            decoder = new GifDrawable(path);
            int totalFrameCount = decoder.getNumberOfFrames();
            long totalDurationMs = decoder.getDuration();
            // The interval is the average frame time: for example, 1000 ms over 8 frames gives 125
            // ms. Integer division drops any remainder.
            info.setIntervalMs(totalDurationMs / totalFrameCount);
            info.setTotalFrameCount(totalFrameCount);
            info.setTotalTimeMs(totalDurationMs);

            boolean existsFrames = true;
            // A single missing frame file makes every frame decode again.
            for (int i = 0; i < totalFrameCount; i++) {
                String filePath = ApngConverter.getFramePath(context, path, i);
                if (!new File(filePath).exists()) {
                    existsFrames = false;
                    break;
                }
            }

            //已转换完成，无需再操作
            if (existsFrames) {
                return info;
            }

            for (int i = 0; i < totalFrameCount; i++) {
                String filePath = ApngConverter.getFramePath(context, path, i);
                Bitmap origin = decoder.seekToFrameAndGet(i);
                // Each frame is scaled to 600 px wide with its aspect ratio kept, so a 400x300
                // frame gives a scale of 1.5 and comes out 600x450.
                int newWidth = 600;
                float scale = newWidth / (origin.getWidth() * 1.0f);
                origin = Bitmap.createScaledBitmap(origin, newWidth, (int) (origin.getHeight() * scale), false);
                ApngConverter.saveAsPngFile(filePath, origin);
            }
        }  catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (decoder != null) {
                decoder.recycle();
            }
        }
        // After an IOException the info is still returned, holding whatever timing was set before
        // the failure.
        return info;
    }


}
