/*
 * Copies a draft's id, name, type, duration and time from any DraftAV through the copy
 * constructor, and finds the project folder from the id alone. Only the name can change after
 * construction.
 */
package com.dalmeren.subtitles.entity;

import androidx.annotation.Keep;

import com.dalmeren.common.BaseObject;
import com.dalmeren.common.FileManager;

/**
 * The summary of a draft saved beside its av.json as base_av.json, so that the draft list need not
 * read whole projects.
 */
@Keep
public class BaseAV extends BaseObject implements DraftAV {

    private String id;
    private String name;
    private int type;
    private long duration;
    private long time;

    public BaseAV() {
    }

    public BaseAV(DraftAV av) {
        this.id = av.getId();
        this.name = av.getName();
        this.type = av.getType();
        this.duration = av.getDuration();
        this.time = av.getTime();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getRoot() {
        // The folder is not stored; each call looks it up by id, so it follows whatever path
        // FileManager gives.
        return FileManager.get().getAVRoot(id);
    }
}
