package com.pelvovik.model;

import com.vecore.Music;

/**
 * A recorded or spoken audio laid on the timeline (a dubbing, or a caption's speech, which carries
 * the caption's id): its file, its place on the timeline (start..end record time, ms), the speaker
 * that spoke it, and the engine music played from it, made on first use.
 */
public class AudioInfo {

    private int mId;
    private String mPath;
    private int mStartRecordTime;
    private int mEndRecordTime;
    private String mFontName = "";
    private int mSepakerId = -1;
    private Music mMusic;

    public AudioInfo(int id, String path) {
        mId = id;
        mPath = path;
    }

    public AudioInfo(AudioInfo info) {
        mId = info.mId;
        mPath = info.mPath;
        mStartRecordTime = info.mStartRecordTime;
        mEndRecordTime = info.mEndRecordTime;
        mFontName = info.mFontName;
        mSepakerId = info.mSepakerId;
    }

    public int getId() {
        return mId;
    }

    public int getStartRecordTime() {
        return mStartRecordTime;
    }

    public void setStartRecordTime(int startRecordTime) {
        mStartRecordTime = startRecordTime;
    }

    public int getEndRecordTime() {
        return mEndRecordTime;
    }

    public void setEndRecordTime(int endRecordTime) {
        mEndRecordTime = endRecordTime;
    }

    /** The name of the speaker that spoke it ("" for a recording). */
    public String getFontName() {
        return mFontName;
    }

    /** The id of the speaker that spoke it, -1 for a recording. */
    public int getSepakerId() {
        return mSepakerId;
    }

    /** The speaker that spoke it: its name and its place in the speaker list. */
    public void setSpeaker(String name, int id) {
        mFontName = name == null ? "" : name;
        mSepakerId = id;
    }

    /** Moves it along the timeline by the given seconds. */
    public void offset(float seconds) {
        int ms = Math.round(seconds * 1000);
        mStartRecordTime += ms;
        mEndRecordTime += ms;
        syncMusicLine();
    }

    /** The engine music of the file, made on first use; null without a file the engine opens. */
    public Music getmMusic() {
        if (mMusic == null && mPath != null) {
            try {
                mMusic = new Music(mPath);
                mMusic.setTimelineRange(mStartRecordTime / 1000f, mEndRecordTime / 1000f);
            } catch (Exception e) {
                mMusic = null;
            }
        }
        return mMusic;
    }

    /** The music placed at the current record times, as the video mixes it. */
    public Music getAudio() {
        syncMusicLine();
        return getmMusic();
    }

    /** Puts the music on the timeline at the record times. */
    public void syncMusicLine() {
        if (mMusic != null) {
            mMusic.setTimelineRange(mStartRecordTime / 1000f, mEndRecordTime / 1000f);
        }
    }

    /** Drops the engine music; the next use makes it again. */
    public void recycle() {
        mMusic = null;
    }
}
