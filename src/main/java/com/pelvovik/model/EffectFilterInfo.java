/*
 * Holds one entry of the effect list. The constructor sets the fields that come from the server
 * list, and the setters fill in the rest once the effect is downloaded and loaded. Both parameter
 * lists are never null, because each setter turns null into an empty list, so isAdjust and copy
 * need no null check. copy gives the new entry its own lists.
 */
package com.pelvovik.model;

import com.vecore.models.UniformParam;

import java.util.ArrayList;

/**
 * One special effect of the effect list: its name, download url, cover, server update time and
 * type (the tab it came from), its category and resource ids, and once downloaded its local path,
 * engine filter id, adjustable parameters, repeat parameters, colour and duration (seconds).
 */
public class EffectFilterInfo {

    private int id;
    private String name;
    private String file;
    private String cover;
    private long updatetime;
    private String type;
    private String category;
    private String resourceId;
    private String localPath;
    private int coreFilterId;
    private int color;
    private float duration;
    private String freezePath;
    /**
     * Never null: setParamList replaces null with an empty list. This lets isAdjust call isEmpty
     * and copy wrap the list without checking first.
     */
    private ArrayList<UniformParam> paramList = new ArrayList<>();
    private ArrayList<UniformParam> effectRepeats = new ArrayList<>();

    public EffectFilterInfo(String name, String file, String cover, long updatetime, String type) {
        this.name = name;
        this.file = file;
        this.cover = cover;
        this.updatetime = updatetime;
        this.type = type;
    }

    /**
     * The copy gets new ArrayLists that hold the same UniformParam objects. Adding or removing a
     * parameter on one entry leaves the other's list alone, but changing a parameter object shows
     * in both.
     */
    public EffectFilterInfo copy() {
        EffectFilterInfo info = new EffectFilterInfo(name, file, cover, updatetime, type);
        info.id = id;
        info.category = category;
        info.resourceId = resourceId;
        info.localPath = localPath;
        info.coreFilterId = coreFilterId;
        info.color = color;
        info.duration = duration;
        info.freezePath = freezePath;
        info.paramList = new ArrayList<>(paramList);
        info.effectRepeats = new ArrayList<>(effectRepeats);
        return info;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The download url of the effect package. */
    public String getFile() {
        return file;
    }

    /**
     * Returns the same field as getFile, so both give the download url. Nothing stores a separate
     * url.
     */
    public String getUrl() {
        return file;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * Category and resource id are set only together, here; there is no setter for either one
     * alone.
     */
    public void setNetworkId(String category, String resourceId) {
        this.category = category;
        this.resourceId = resourceId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getCoreFilterId() {
        return coreFilterId;
    }

    public void setCoreFilterId(int coreFilterId) {
        this.coreFilterId = coreFilterId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Seconds. */
    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getFreeZePath() {
        return freezePath;
    }

    public void setFreeZePath(String freezePath) {
        this.freezePath = freezePath;
    }

    public ArrayList<UniformParam> getAllParamList() {
        return paramList;
    }

    /**
     * Null becomes a new empty list. A non-null list is kept as given, not copied, so later
     * changes the caller makes to it show here.
     */
    public void setParamList(ArrayList<UniformParam> paramList) {
        this.paramList = paramList == null ? new ArrayList<>() : paramList;
    }

    public ArrayList<UniformParam> getEffectRepeats() {
        return effectRepeats;
    }

    public void setEffectRepeats(ArrayList<UniformParam> effectRepeats) {
        // Same null rule as setParamList. The given list is kept, not copied.
        this.effectRepeats = effectRepeats == null ? new ArrayList<>() : effectRepeats;
    }

    /** An effect with parameters that the user can adjust. */
    public boolean isAdjust() {
        // True once paramList has at least one entry. The repeat parameters in effectRepeats play
        // no part.
        return !paramList.isEmpty();
    }
}
