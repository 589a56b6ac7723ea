package com.valnero.animation.data;

/**
 * The sound of an export: the added music (path, volume, the part of it used, in microseconds)
 * and the volume left to the original sound.
 */
public class AudioConfig {

    public String mAudioPath;
    public float mAudioVolume = 1f;
    public float mOrgVolume = 1f;
    public long mStartPosition;
    public long mEndPosition;

    public String getAudioPath() {
        return mAudioPath;
    }

    public void setAudioPath(String audioPath) {
        mAudioPath = audioPath;
    }

    public float getAudioVolume() {
        return mAudioVolume;
    }

    public void setAudioVolume(float audioVolume) {
        mAudioVolume = audioVolume;
    }

    public float getOrgVolume() {
        return mOrgVolume;
    }

    public void setOrgVolume(float orgVolume) {
        mOrgVolume = orgVolume;
    }

    public long getStartPosition() {
        return mStartPosition;
    }

    public void setStartPosition(long startPosition) {
        mStartPosition = startPosition;
    }

    public long getEndPosition() {
        return mEndPosition;
    }

    public void setEndPosition(long endPosition) {
        mEndPosition = endPosition;
    }
}
