package com.dalrivio.publik.model;

/**
 * An effect of the effects panel: its name, the url and file it comes from, its type and colour on
 * the timeline, the engine's filter id once loaded, and, when put on the video, its time range
 * (seconds) and id.
 */
public class EffectItem {

    private int id;
    private String name;
    private String url;
    private String file;
    private String type;
    private int color;
    private int coreFilterId;
    private float duration;
    private float startTime;
    private float endTime;
    private String localPath;
    private long updatetime;
    private Object tag;

    /**
     * @param file the effect's file or, for a built-in effect, its drawable id as text
     */
    public EffectItem(String name, String url, String file, int coreFilterId, String type) {
        this.name = name;
        this.url = url;
        this.file = file;
        this.coreFilterId = coreFilterId;
        this.type = type;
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

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public String getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getCoreFilterId() {
        return coreFilterId;
    }

    public void setCoreFilterId(int coreFilterId) {
        this.coreFilterId = coreFilterId;
    }

    /** Length the effect gets when it is put on the video, in seconds. */
    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
