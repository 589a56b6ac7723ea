package com.pelvovik.model;

import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;

import java.util.ArrayList;
import java.util.List;

/**
 * One orientation of a cover template: the width/height ratio it was made for, and its texts and
 * stickers.
 */
public class CoverConfig {

    private final float ratio;
    private final List<TemplateWordExt> words;
    private final List<TemplateSticker> stickers;

    public CoverConfig(float ratio, List<TemplateWordExt> words, List<TemplateSticker> stickers) {
        this.ratio = ratio;
        this.words = words == null ? new ArrayList<>() : words;
        this.stickers = stickers == null ? new ArrayList<>() : stickers;
    }

    public float getRatio() {
        return ratio;
    }

    public List<TemplateWordExt> getWords() {
        return words;
    }

    public List<TemplateSticker> getStickers() {
        return stickers;
    }
}
