package im;

import com.pelvovik.mvp.model.OsdStyleList;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay styles of the mosaic / watermark-removal screen of the publish editor, in the order
 * its radio buttons use (0 blur, 1 mosaic, 2 watermark): those of OsdStyleList, whose default
 * frames are fractions of the preview's size.
 */
public class StyleFactory {
    private final List<StyleItem> styles = new ArrayList<>();

    public StyleFactory(int width, int height) {
        for (OsdStyleList.Style style : new OsdStyleList(width, height).getStyles()) {
            styles.add(new StyleItem(style));
        }
    }

    public List<StyleItem> getStyles() {
        return styles;
    }

    public static class StyleItem extends OsdStyleList.Style {
        public StyleItem(OsdStyleList.Style style) {
            super(style.getType(), style.getRect());
        }
    }
}
