package com.pelvovik.model;

/**
 * One entry of a picture list (a role, a blend mode): its picture, its name, the id of what it
 * stands for (0: the main track) and whether it is chosen.
 */
public class CoverInfo {

    private final String path;
    private final String name;
    private int id;
    private boolean choose;

    public CoverInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
