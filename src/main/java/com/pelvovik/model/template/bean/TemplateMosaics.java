package com.pelvovik.model.template.bean;

import com.pelvovik.model.MOInfo;

/** One mosaic or blur area of a template's draft. */
public class TemplateMosaics {
    private final MOInfo data;

    public TemplateMosaics(MOInfo data) {
        this.data = data;
    }

    /** A copy of the area, so that placing it leaves the template's own unchanged. */
    public MOInfo getData(String path) {
        return data.copy();
    }
}
