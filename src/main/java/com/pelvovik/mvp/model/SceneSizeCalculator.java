package com.pelvovik.mvp.model;

import android.content.Context;
import android.graphics.RectF;

import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

/**
 * Places a scene's media on the canvas when the canvas size changes. Show rects are kept as
 * fractions (0..1) of the canvas, so a media keeps its own aspect only when they are recomputed.
 */
public class SceneSizeCalculator {

    /**
     * Fits each media of the scene whole and centred into a canvas of size (w, h). A size that is
     * still unknown (0) is taken from the scene's first media.
     */
    public void computeSize(Context context, Scene scene, int[] size, int[] previewSize) {
        if (scene == null || scene.getAllMedia() == null || scene.getAllMedia().isEmpty()) {
            return;
        }
        if (size[0] <= 0 || size[1] <= 0) {
            MediaObject first = scene.getAllMedia().get(0);
            size[0] = first.getWidth();
            size[1] = first.getHeight();
        }
        if (size[0] <= 0 || size[1] <= 0) {
            return;
        }
        for (MediaObject media : scene.getAllMedia()) {
            if (media.getWidth() <= 0 || media.getHeight() <= 0) {
                media.setShowRectF(new RectF(0, 0, 1, 1));
                continue;
            }
            float mediaRatio = media.getWidth() * 1f / media.getHeight();
            float canvasRatio = size[0] * 1f / size[1];
            float w = 1f, h = 1f;
            if (mediaRatio > canvasRatio) {
                h = canvasRatio / mediaRatio;
            } else {
                w = mediaRatio / canvasRatio;
            }
            media.setShowRectF(new RectF((1 - w) / 2, (1 - h) / 2, (1 + w) / 2, (1 + h) / 2));
        }
    }

    /**
     * Moves each media from a canvas of oldSize to one of newSize: its centre stays at the same
     * fraction of the canvas and its pixel size scales by the smaller of the two size ratios, so it
     * keeps its aspect.
     */
    public void apply(Context context, Scene scene, int[] oldSize, int[] newSize) {
        if (scene == null || scene.getAllMedia() == null
                || oldSize[0] <= 0 || oldSize[1] <= 0 || newSize[0] <= 0 || newSize[1] <= 0) {
            return;
        }
        float scale = Math.min(newSize[0] * 1f / oldSize[0], newSize[1] * 1f / oldSize[1]);
        for (MediaObject media : scene.getAllMedia()) {
            RectF r = media.getShowRectF();
            if (r == null) {
                continue;
            }
            float w = r.width() * oldSize[0] * scale / newSize[0];
            float h = r.height() * oldSize[1] * scale / newSize[1];
            float cx = r.centerX(), cy = r.centerY();
            media.setShowRectF(new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2));
        }
    }
}
