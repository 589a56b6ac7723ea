package com.pelvovik.model.template.bean;

import com.pelvovik.model.template.LockingType;
import com.vecore.models.MediaObject;

/** One media of a template scene or overlay: its file and trimmed span (seconds). */
public class TemplateMedia {
    public String path;
    public float trimTimeStart;
    public float trimTimeEnd;
    /** Locking: the media stays as the template gives it. */
    public LockingType replaceType = LockingType.LockingNone;

    public TemplateMedia(MediaObject media) {
        path = media.getMediaPath();
        trimTimeStart = media.getTrimStart();
        trimTimeEnd = media.getTrimEnd();
    }
}
