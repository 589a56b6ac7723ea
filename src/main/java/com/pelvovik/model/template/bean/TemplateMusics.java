package com.pelvovik.model.template.bean;

import com.pelvovik.model.SoundInfo;

/** One music or sound of a template's draft. */
public class TemplateMusics {
    private final SoundInfo data;

    public TemplateMusics(SoundInfo data) {
        this.data = data;
    }

    /** A copy of the sound, so that placing it leaves the template's own unchanged. */
    public SoundInfo getData(String path) {
        return data.copy();
    }
}
