package com.dalrivio.publik.model;

/**
 * A tab of the music panel: its title and its icon, a drawable id written as text (or an icon url).
 */
public class MusicTabInfo {

    private final String title;
    private final String icon;

    public MusicTabInfo(String title, String icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
