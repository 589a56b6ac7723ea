/*
 * Holds one downloadable or built-in item of a server category as plain fields with getters and
 * setters. The string constructors set only what they are given, leaving the other strings null
 * and coverId 0. The drawable constructor leaves the name and cover null. localPath stays null
 * until something sets it, and FontInfo builds its font path from the file name of that path.
 */
package com.pelvovik.model;

/**
 * One item of a server category: id, name, the file to download and where it lies once
 * downloaded, covers and duration (ms).
 */
public class ICategoryApi {

    private String id;
    private String name;
    private String file;
    private String cover;
    private String cover2;
    private int coverId;
    /**
     * Kept as the text it arrives in; nothing here parses it.
     */
    private String updatetime;
    private int duration;
    private String localPath;

    /**
     * Empty, so the fields can be filled one by one through the setters.
     */
    public ICategoryApi() {
    }

    public ICategoryApi(String id, String cover, String name) {
        this.id = id;
        this.cover = cover;
        this.name = name;
    }

    /** A local item shown by the drawable coverId. */
    public ICategoryApi(String id, int coverId) {
        this.id = id;
        this.coverId = coverId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover2() {
        return cover2;
    }

    public void setCover2(String cover2) {
        this.cover2 = cover2;
    }

    public int getCoverId() {
        return coverId;
    }

    public void setCoverId(int coverId) {
        this.coverId = coverId;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
