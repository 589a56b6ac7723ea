package com.dalrivio.publik.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A piece of music of the sound lists: its name, url and length (ms), and the local file it is
 * downloaded to. exists() tells whether that file was there when last checked.
 */
public class LocalMusic {

    private String musicName;
    private String musicUrl;
    private String localPath;
    private long duration;
    private boolean exists;

    public LocalMusic() {
    }

    public LocalMusic(String musicName, String musicUrl, String localPath, long duration) {
        this.musicName = musicName;
        this.musicUrl = musicUrl;
        this.localPath = localPath;
        this.duration = duration;
        checkExists();
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
        checkExists();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean exists() {
        return exists;
    }

    /** Looks again whether the local file is there. */
    public boolean checkExists() {
        exists = !TextUtils.isEmpty(localPath) && new File(localPath).exists();
        return exists;
    }
}
