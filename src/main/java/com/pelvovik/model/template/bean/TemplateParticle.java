package com.pelvovik.model.template.bean;

import com.pelvovik.model.ParticleInfo;

/** One particle effect of a template's draft. */
public class TemplateParticle {
    private final ParticleInfo data;

    public TemplateParticle(ParticleInfo data) {
        this.data = data;
    }

    /** A copy of the particle, so that placing it leaves the template's own unchanged. */
    public ParticleInfo getData(String path) {
        return data.copy();
    }
}
