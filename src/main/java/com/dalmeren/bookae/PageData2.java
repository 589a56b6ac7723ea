/*
 * Holds a page's pixel size and config and the two item lists the editor draws and hit-tests. The
 * page id, icon and background are read through pageConfig on every call, so it must not be null.
 * The getters return the lists themselves, so items added through them show up without a set call.
 */
package com.dalmeren.bookae;

import java.util.ArrayList;

/** One editor page of a book-list template: its config and the items placed on it. */
public class PageData2 {
    private final int width;
    private final int height;
    private final ConfigInfo.PageConfig pageConfig;
    /**
     * List order is drawing order: later items draw over earlier ones and win hit tests.
     */
    private ArrayList<ReplaceablePic> replaceablePicList = new ArrayList<>();
    private ArrayList<ReplaceableText> replaceableTextList = new ArrayList<>();

    public PageData2(int width, int height, ConfigInfo.PageConfig pageConfig) {
        this.width = width;
        this.height = height;
        this.pageConfig = pageConfig;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPageId() {
        return pageConfig.getPageId();
    }

    public String getPageIcon() {
        return pageConfig.getPageIcon();
    }

    public String getPageBg() {
        return pageConfig.getPageBg();
    }

    public ArrayList<ReplaceablePic> getReplaceablePicList() {
        return replaceablePicList;
    }

    public void setReplaceablePicList(ArrayList<ReplaceablePic> replaceablePicList) {
        this.replaceablePicList = replaceablePicList;
    }

    public ArrayList<ReplaceableText> getReplaceableTextList() {
        return replaceableTextList;
    }

    public void setReplaceableTextList(ArrayList<ReplaceableText> replaceableTextList) {
        this.replaceableTextList = replaceableTextList;
    }
}
