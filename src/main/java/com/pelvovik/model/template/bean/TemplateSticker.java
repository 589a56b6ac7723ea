package com.pelvovik.model.template.bean;

import com.pelvovik.model.StickerInfo;

/** One sticker of a template's draft. */
public class TemplateSticker {
    private final StickerInfo data;

    public TemplateSticker(StickerInfo data) {
        this.data = data;
    }

    /** A copy of the sticker, so that placing it leaves the template's own unchanged. */
    public StickerInfo getData(String path) {
        return data.copy();
    }
}
