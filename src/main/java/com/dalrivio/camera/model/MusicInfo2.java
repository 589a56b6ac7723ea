package com.dalrivio.camera.model;

import android.text.TextUtils;

import com.vecore.Music;

import java.io.File;

/**
 * A piece of music the camera can record with: a local file, or a cloud item (id and url) that is
 * usable once it is downloaded to its local path. Duration in milliseconds.
 */
public class MusicInfo2 {

    private String id;
    private String name;
    private String title;
    private String path;
    private String url;
    private String localPath;
    private long duration;
    private Music music;

    public MusicInfo2(String path) {
        this.path = path;
        this.localPath = path;
    }

    /** A template's music: its file, name and length come from it. */
    public MusicInfo2(Music music) {
        this.music = music;
        if (music != null) {
            this.path = music.getMusicPath();
            this.localPath = this.path;
            this.duration = (long) (music.getDuration() * 1000);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The name, else the title, else the file's name. */
    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return TextUtils.isEmpty(path) ? "" : new File(path).getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** True when the local file is there. */
    public boolean isDownloaded() {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    /** A local item, or a cloud item that is downloaded. */
    public boolean isAvailable() {
        return TextUtils.isEmpty(url) || isDownloaded();
    }

    /** The engine's music of the local file; null while there is none. */
    public Music getMusic() {
        if (music == null && isDownloaded()) {
            try {
                music = new Music(localPath);
            } catch (Exception e) {
                return null;
            }
        }
        return music;
    }
}
