package im;

import android.graphics.RectF;

import com.vecore.models.DewatermarkObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay styles of the mosaic / watermark-removal screen, in the order its radio buttons use:
 * 0 blur, 1 mosaic (pixelate), 2 watermark. Each carries its default frame, a centred square in
 * the preview (width x height px) given as fractions of the preview's size.
 */
public class StyleFactory {
    private static final float SIDE = 0.3f;

    private final List<StyleItem> styles = new ArrayList<>();

    public StyleFactory(int width, int height) {
        float w = SIDE;
        float h = SIDE;
        if (width > 0 && height > 0) {
            float side = SIDE * Math.min(width, height);
            w = side / width;
            h = side / height;
        }
        RectF rect = new RectF(0.5f - w / 2, 0.5f - h / 2, 0.5f + w / 2, 0.5f + h / 2);
        styles.add(new StyleItem(DewatermarkObject.Type.blur, rect));
        styles.add(new StyleItem(DewatermarkObject.Type.mosaic, rect));
        styles.add(new StyleItem(DewatermarkObject.Type.watermark, rect));
    }

    public List<StyleItem> getStyles() {
        return styles;
    }

    public static class StyleItem {
        private final DewatermarkObject.Type type;
        private final RectF rect;

        public StyleItem(DewatermarkObject.Type type, RectF rect) {
            this.type = type;
            this.rect = new RectF(rect);
        }

        public DewatermarkObject.Type getType() {
            return type;
        }

        /** The default frame, as fractions (0..1) of the preview's size. */
        public RectF getRect() {
            return rect;
        }
    }
}
