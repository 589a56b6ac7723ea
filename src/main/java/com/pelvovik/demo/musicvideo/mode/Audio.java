/*
 * Holds the data of one audio entry as given to the constructor. Every field but flagged is final,
 * so only setFlagged changes an Audio after it is built. Length is kept twice, as durationText for
 * display and as duration in ms, and nothing here keeps the two in step.
 */
package com.pelvovik.demo.musicvideo.mode;

/**
 * One audio file of the device's media store, as the local music list shows and sorts it.
 */
public class Audio {

    private final int albumId;
    private final String name;
    private final String album;
    private final String artist;
    private final String path;
    private final String relativePath;
    private final String year;
    /** Duration as mm:ss. */
    private final String durationText;
    /**
     * Passed by MusicListAdapter to formatShortFileSize, which reads it as bytes.
     */
    private final long size;
    /** Date and time of the last change, formatted. */
    private final String[] timeDate;
    /** Duration, ms. */
    private final long duration;
    private boolean flagged;
    /** Last change, ms since the epoch. */
    private final long date;

    /**
     * Arguments are stored without checks; null strings stay null, and MusicListAdapter handles a
     * null artist or album by leaving it out.
     */
    public Audio(int albumId, String name, String album, String artist, String path, String relativePath,
                 String year, String durationText, long size, String[] timeDate, long duration,
                 boolean flagged, long date) {
        this.albumId = albumId;
        this.name = name;
        this.album = album;
        this.artist = artist;
        this.path = path;
        this.relativePath = relativePath;
        this.year = year;
        this.durationText = durationText;
        this.size = size;
        this.timeDate = timeDate;
        this.duration = duration;
        this.flagged = flagged;
        this.date = date;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getYear() {
        return year;
    }

    public String getDurationText() {
        return durationText;
    }

    public long getSize() {
        return size;
    }

    public String[] getTimeDate() {
        // Returns the stored array itself, so a caller that writes into it changes this Audio too.
        return timeDate;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public long getDate() {
        return date;
    }
}
