package com.dalrivio.publik.model;

/**
 * A category of the music lists: its name and its icon (a url or a drawable id written as text).
 */
public class MenuItem {

    private final String menu;
    private final String icon;

    public MenuItem(String menu, String icon) {
        this.menu = menu;
        this.icon = icon;
    }

    public String getMenu() {
        return menu;
    }

    public String getIcon() {
        return icon;
    }
}
