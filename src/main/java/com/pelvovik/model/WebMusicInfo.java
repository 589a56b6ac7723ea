package com.pelvovik.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A piece of music from the server: id, name, download url, duration (ms), where it is saved
 * and whether it has been downloaded there.
 */
public class WebMusicInfo {

    private long mId;
    private String mMusicName;
    private String mMusicUrl;
    private String mLocalPath;
    private long mDuration;
    private boolean mExists;

    public void setId(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public String getMusicName() {
        return mMusicName;
    }

    public void setMusicName(String musicName) {
        mMusicName = musicName;
    }

    public String getMusicUrl() {
        return mMusicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        mMusicUrl = musicUrl;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Looks again whether the file is at the local path.
     */
    public void checkExists() {
        mExists = !TextUtils.isEmpty(mLocalPath) && new File(mLocalPath).exists();
    }

    public boolean isExists() {
        return mExists;
    }
}
