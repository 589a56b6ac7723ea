package com.pelvovik.model.template.bean;

import com.pelvovik.model.ExtEffectInfo;

/** One special effect of a template's draft. */
public class TemplateEffect {
    private final ExtEffectInfo data;

    public TemplateEffect(ExtEffectInfo data) {
        this.data = data;
    }

    /** A copy of the effect, so that placing it leaves the template's own unchanged. */
    public ExtEffectInfo getData(String path) {
        return data.copy();
    }
}
