package com.pelvovik.model;

/**
 * A piece of audio picked to add: its file and name, the part to use (start..end, ms) and the
 * file's duration (ms).
 */
public class AudioMusicInfo {

    private final String mPath;
    private final String mName;
    private final int mStart;
    private final int mEnd;
    private final int mDuration;

    public AudioMusicInfo(String path, String name, int start, int end, int duration) {
        mPath = path;
        mName = name;
        mStart = start;
        mEnd = end;
        mDuration = duration;
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }
}
