package com.pelvovik.model.template.bean;

import com.pelvovik.model.CollageInfo;

/** One overlay (picture in picture) of a template's draft. */
public class TemplateOverlay {
    public String identifier;
    public int groupId;
    /** 1 puts the overlay on the head, 2 on the foot, else it is placed by its time. */
    public int themeType;
    /** Seconds. */
    public float timelineFrom;
    public float timelineTo;
    public TemplateMedia media;
    private final CollageInfo collage;

    public TemplateOverlay(CollageInfo collage) {
        this.collage = collage;
        identifier = collage.identifier;
        if (collage.getMediaObject() != null) {
            media = new TemplateMedia(collage.getMediaObject());
            timelineFrom = collage.getMediaObject().getTimelineFrom();
            timelineTo = collage.getMediaObject().getTimelineTo();
        }
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /** A copy of the overlay, null when it has no media. */
    public CollageInfo getData(String path) {
        return collage.getMediaObject() == null ? null : collage.copy();
    }

    public CollageInfo getCollage(String path) {
        return getData(path);
    }
}
