package com.pelvovik.model.template.bean;

import com.pelvovik.model.WordInfo;

/** One subtitle of a template's draft, with the group it is bound to. */
public class TemplateSubtitle {
    public String identifier;
    public int groupId;
    /** Seconds. */
    public float timelineFrom;
    private final WordInfo data;

    public TemplateSubtitle(String identifier, WordInfo data) {
        this.identifier = identifier;
        this.data = data;
        timelineFrom = data.getStart();
    }

    /** A copy of the subtitle, so that placing it leaves the template's own unchanged. */
    public WordInfo getData(String path) {
        return data.copy();
    }
}
