package com.dalmeren.music.entity;

import android.text.TextUtils;

import com.dalrivio.publik.utils.FileUtils2;

import java.io.Serializable;

/**
 * A piece of music: a local file, or an online track that is downloaded to {@link #getPath()}.
 * Start and end positions are in seconds, the duration in milliseconds, the volume 0..1.
 * clipMusic is the clipped copy made from this music, when there is one.
 */
public class Music implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String author;
    private String cover;
    private String url;
    private String lyric;
    public String path;
    private long duration;
    private int startPosition;
    private int endPosition;
    private float volume = 1f;
    public Music clipMusic;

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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    /**
     * The local file. An online track with no path set is kept in the music folder, named
     * after its id (the url's hash without one), so that a downloaded track is found there again.
     */
    public String getPath() {
        if (TextUtils.isEmpty(path) && !TextUtils.isEmpty(url)) {
            String key = TextUtils.isEmpty(id) ? String.valueOf(url.hashCode()) : id;
            path = FileUtils2.getMusicPath() + "/" + key + ".mp3";
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    /** Where the clip starts in the music, in milliseconds (the lyric's time offset). */
    public long getClipStartPosition() {
        return startPosition * 1000L;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
