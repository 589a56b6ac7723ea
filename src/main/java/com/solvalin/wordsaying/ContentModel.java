/*
 * Plain mutable holder with no logic of its own: every field is only read and written through its
 * accessors, and nothing here ties the raw values to their shown forms, so whoever fills one must
 * set both.
 */
package com.solvalin.wordsaying;

import java.io.File;

/** One saved work in the works list: its file, names, time and size, raw and as shown. */
public class ContentModel {
    private File file;
    private String fileName;
    private String name;
    /**
     * Raw time; fileLastModify holds its shown text and is never derived from it here, so setting
     * one leaves the other stale.
     */
    private long lastModify;
    private String fileLastModify;
    private String path;
    /**
     * Raw size beside fileSize, its shown text; the two are set separately.
     */
    private long size;
    private String fileSize;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public String getFileLastModify() {
        return fileLastModify;
    }

    public void setFileLastModify(String fileLastModify) {
        this.fileLastModify = fileLastModify;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
