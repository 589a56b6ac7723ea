package com.pelvovik.mvp.model;

import android.graphics.RectF;

import com.vecore.models.DewatermarkObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mosaic panel's recommended styles for a preview of a given size: blur, mosaic and watermark
 * removal, in that order, each over a square box in the middle of the preview (a third of its
 * shorter side), given as fractions of the preview.
 */
public class OsdStyleList {

    /** One recommended style: the way the area is hidden and where the area lies. */
    public static class Style {
        private final DewatermarkObject.Type type;
        private final RectF rect;

        public Style(DewatermarkObject.Type type, RectF rect) {
            this.type = type;
            this.rect = new RectF(rect);
        }

        public DewatermarkObject.Type getType() {
            return type;
        }

        /** The area, fractions of the preview. */
        public RectF getRect() {
            return new RectF(rect);
        }
    }

    private final List<Style> styles = new ArrayList<>();

    public OsdStyleList(int width, int height) {
        RectF box = new RectF(1 / 3f, 1 / 3f, 2 / 3f, 2 / 3f);
        if (width > 0 && height > 0) {
            float side = Math.min(width, height) / 3f;
            float halfW = side / 2 / width;
            float halfH = side / 2 / height;
            box.set(0.5f - halfW, 0.5f - halfH, 0.5f + halfW, 0.5f + halfH);
        }
        styles.add(new Style(DewatermarkObject.Type.blur, box));
        styles.add(new Style(DewatermarkObject.Type.mosaic, box));
        styles.add(new Style(DewatermarkObject.Type.watermark, box));
    }

    public List<Style> getStyles() {
        return styles;
    }
}
