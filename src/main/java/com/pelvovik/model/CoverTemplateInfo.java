package com.pelvovik.model;

/**
 * A cover template of the server list: its category, id, download url and icon, and once it is
 * downloaded the folder it was unpacked to (path); parsed tells whether its portrait and landscape
 * configs have been read.
 */
public class CoverTemplateInfo {

    public boolean isdownloaded;
    private final String category;
    private final String id;
    private final String url;
    private final String cover;
    private String path;
    private boolean parsed;
    private CoverConfig portrait;
    private CoverConfig landscape;

    public CoverTemplateInfo(String category, String id, String url, String cover) {
        this.category = category;
        this.id = id;
        this.url = url;
        this.cover = cover;
    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /** The icon's url. */
    public String getCover() {
        return cover;
    }

    public String getPath() {
        return path;
    }

    /** The unpacked folder; a template with one is downloaded. */
    public void setPath(String path) {
        this.path = path;
        this.isdownloaded = path != null;
        this.parsed = false;
    }

    public boolean isParsed() {
        return parsed;
    }

    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    /** The config for portrait videos; null until parsed or when the template has none. */
    public CoverConfig getPortrait() {
        return portrait;
    }

    public void setPortrait(CoverConfig portrait) {
        this.portrait = portrait;
    }

    public CoverConfig getLandscape() {
        return landscape;
    }

    public void setLandscape(CoverConfig landscape) {
        this.landscape = landscape;
    }
}
