package com.pelvovik.model.subtitle;

import android.graphics.RectF;

import com.vecore.models.caption.CaptionExtObject;
import com.vecore.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A text template's style as its package's config gives it: where the caption stands (fractions
 * of the video), whether its size follows the text, and its texts with their font and colours.
 */
public class SubTemplateInfo {

    /** One text of the template. The font is a file in the package, or null for the default. */
    public static class Text {
        public String text;
        public String hint;
        public String fontFile;
        public int color = 0xffffffff;
        public int outlineColor;
        public float outlineWidth;
        public boolean bold;
        public boolean italic;
    }

    private final List<Text> texts = new ArrayList<>();
    private RectF showRect;
    private boolean autoSize = true;

    public List<Text> getTexts() {
        return texts;
    }

    public RectF getShowRect() {
        return showRect;
    }

    public void setShowRect(RectF showRect) {
        this.showRect = showRect;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /** Gives the caption one item for each text of the template, its place and its sizing. */
    public void applyTo(CaptionExtObject caption) {
        ArrayList<CaptionItem> items = caption.getCaptionAll();
        if (!texts.isEmpty()) {
            items.clear();
            for (Text t : texts) {
                CaptionItem item = new CaptionItem();
                item.setTextContent(t.text);
                item.setHintContent(t.hint);
                item.setFontFile(t.fontFile);
                item.setTextColor(t.color);
                item.setOutline(t.outlineWidth > 0);
                item.setOutlineColor(t.outlineColor);
                item.setOutlineWidth(t.outlineWidth);
                item.setBold(t.bold);
                item.setItalic(t.italic);
                items.add(item);
            }
            caption.setIndex(0);
        }
        caption.setAutoSize(autoSize);
        if (showRect != null) {
            caption.refreshShowRectF(showRect, false);
        }
    }
}
