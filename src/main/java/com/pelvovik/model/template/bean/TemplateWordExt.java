package com.pelvovik.model.template.bean;

import com.pelvovik.model.WordInfoExt;

import app.media.TimeUtils;

/** One text of a template's draft, with the group it is bound to. */
public class TemplateWordExt {
    public String identifier;
    public int groupId;
    /** Seconds. */
    public float timelineFrom;
    private final WordInfoExt data;

    public TemplateWordExt(WordInfoExt data) {
        this.data = data;
        identifier = data.getIdentifier();
        timelineFrom = TimeUtils.toSeconds(data.getTimeLineFrom());
    }

    /** A copy of the text, so that placing it leaves the template's own unchanged. */
    public WordInfoExt getData(String path) {
        return data.copy();
    }
}
