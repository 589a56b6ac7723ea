package com.dalmeren.subtitles.entity;

/**
 * What the draft list shows of a saved project and how it opens it again: a full {@link AV}, or the
 * small {@link BaseAV} read from base_av.json that is reloaded by id when opened.
 */
public interface DraftAV {

    String getId();

    String getName();

    void setName(String name);

    int getType();

    long getDuration();

    long getTime();

    /** The project's folder, which holds av.json and its media. */
    String getRoot();
}
