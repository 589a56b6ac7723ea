package com.pelvovik.model.template.bean;

import com.pelvovik.model.doodle.DoodleInfo;

/** One doodle of a template's draft. */
public class TemplateDoodleInfo {
    private final DoodleInfo data;

    public TemplateDoodleInfo(DoodleInfo data) {
        this.data = data;
    }

    /** A copy of the doodle, so that placing it leaves the template's own unchanged. */
    public DoodleInfo getData(String path) {
        return data.copy();
    }
}
