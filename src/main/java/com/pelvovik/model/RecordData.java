package com.pelvovik.model;

import android.graphics.RectF;

import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.models.VisualFilterConfig;

import app.media.TimeUtils;

/**
 * One clip recorded over the editor's preview: its file, where on the timeline recording began
 * (ms), the box it was recorded in (fractions of the preview) and the chroma key that cuts its
 * green background out, if chosen.
 */
public class RecordData {

    private final String path;
    private final int start;
    private final RectF showRect;
    private VisualFilterConfig.ChromaKey chromaKey;

    public RecordData(String path, int start, RectF showRect) {
        this.path = path;
        this.start = start;
        this.showRect = showRect;
    }

    public String getPath() {
        return path;
    }

    public int getStart() {
        return start;
    }

    public void setChromaKey(VisualFilterConfig.ChromaKey chromaKey) {
        this.chromaKey = chromaKey;
    }

    /**
     * The clip as a picture-in-picture over the timeline from its start, in its box; null when the
     * file cannot be read.
     */
    public CollageInfo getCollageInfo() {
        MediaObject media;
        try {
            media = new MediaObject(path);
        } catch (InvalidArgumentException e) {
            return null;
        }
        media.setShowRectF(showRect);
        media.setChromaKey(chromaKey);
        float from = TimeUtils.toSeconds(start);
        media.setTimelineRange(from, from + media.getIntrinsicDuration());
        return new CollageInfo(media, null, null);
    }
}
