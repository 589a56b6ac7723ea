package com.pelvovik.model.template.bean;

import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;

import org.json.JSONObject;

/** One sticker of a template's draft; in a template's JSON an entry in the draft's form. */
public class TemplateSticker {
    private StickerInfo data;

    public TemplateSticker() {
    }

    public TemplateSticker(StickerInfo data) {
        this.data = data;
    }

    /** Reads an entry of the template's JSON; false when it is not a sticker. */
    public boolean readJson(JSONObject jsonObject) {
        data = ShortVideoInfoImp.gson().fromJson(jsonObject.toString(), StickerInfo.class);
        return data != null;
    }

    /** A copy of the sticker, so that placing it leaves the template's own unchanged. */
    public StickerInfo getData(String path) {
        return data == null ? null : data.copy();
    }
}
