package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.tts.TTSItem;
import com.vecore.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * One audio on an edit track (music, sound effect, recording, speech): its file, its place on
 * the timeline (start..end, ms), the part of the file it plays (trimStart..trimEnd, ms), volume,
 * fades, speed curve, beat points and, for speech, its TTS settings. The engine Music is made
 * from these on first use and dropped when they change.
 */
public class SoundInfo implements Parcelable {

    private int mId;
    private String mName;
    private String mPath;
    private String mIdentifier;
    private String mInternalPath;
    private int mStart;
    private int mEnd;
    private int mTrimStart;
    private int mTrimEnd;
    private int mMixFactor = 100;
    private float mAudioFadeIn;
    private float mAudioFadeOut;
    private float mSpeed = 1f;
    private int mMusicNsLevel;
    private int mMode;
    private int mThemeId;
    private boolean mAutoPlanting;
    private float mBeat;
    private ArrayList<Float> mTimeList = new ArrayList<>();
    private ArrayList<Float> mAutoTimeList = new ArrayList<>();
    private CurveInfo mCurveInfo;
    private TTSItem mTTSItem;
    private Music mMusic;

    public SoundInfo() {
    }

    public SoundInfo(SoundInfo info) {
        mId = info.mId;
        mName = info.mName;
        mPath = info.mPath;
        mIdentifier = info.mIdentifier;
        mInternalPath = info.mInternalPath;
        mStart = info.mStart;
        mEnd = info.mEnd;
        mTrimStart = info.mTrimStart;
        mTrimEnd = info.mTrimEnd;
        mMixFactor = info.mMixFactor;
        mAudioFadeIn = info.mAudioFadeIn;
        mAudioFadeOut = info.mAudioFadeOut;
        mSpeed = info.mSpeed;
        mMusicNsLevel = info.mMusicNsLevel;
        mMode = info.mMode;
        mThemeId = info.mThemeId;
        mAutoPlanting = info.mAutoPlanting;
        mBeat = info.mBeat;
        mTimeList = new ArrayList<>(info.mTimeList);
        mAutoTimeList = new ArrayList<>(info.mAutoTimeList);
        mCurveInfo = info.mCurveInfo == null ? null : info.mCurveInfo.copy();
        mTTSItem = info.mTTSItem == null ? null : info.mTTSItem.copy();
    }

    public SoundInfo copy() {
        return new SoundInfo(this);
    }

    /**
     * The engine music for the current settings, made on first use; null without a file or when
     * the engine cannot open it.
     */
    public Music getMusic() {
        if (mMusic == null && mPath != null) {
            try {
                Music music = new Music(mPath);
                music.setTimeRange(mTrimStart / 1000f, mTrimEnd / 1000f);
                music.setTimelineRange(mStart / 1000f, mEnd / 1000f);
                music.setMixFactor(mMixFactor);
                music.setFadeInOut(mAudioFadeIn, mAudioFadeOut);
                mMusic = music;
            } catch (Exception e) {
                mMusic = null;
            }
        }
        return mMusic;
    }

    public void setMusic(Music music) {
        mMusic = music;
    }

    /**
     * Drops the engine music, so that the next getMusic makes it again from the settings.
     */
    public void recycle() {
        mMusic = null;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * A new file drops the music. The first path given also becomes the sound's identifier, by
     * which it is found again. A sound not yet trimmed plays the whole file, read from the media.
     */
    public void setPath(String path) {
        mPath = path;
        mMusic = null;
        if (mIdentifier == null) {
            mIdentifier = path;
        }
        if (mTrimEnd <= 0 && getMusic() != null) {
            setTrimEnd(Math.round(mMusic.getIntrinsicDuration() * 1000));
        }
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    /**
     * Where the decoded copy used for beat detection is kept.
     */
    public String getInternalPath() {
        return mInternalPath;
    }

    public void setInternalPath(String internalPath) {
        mInternalPath = internalPath;
    }

    public int getStart() {
        return mStart;
    }

    public void setStart(int start) {
        mStart = start;
        if (mMusic != null) {
            mMusic.setTimelineRange(mStart / 1000f, mEnd / 1000f);
        }
    }

    public int getEnd() {
        return mEnd;
    }

    public void setEnd(int end) {
        mEnd = end;
        if (mMusic != null) {
            mMusic.setTimelineRange(mStart / 1000f, mEnd / 1000f);
        }
    }

    /**
     * The timeline range (ms).
     */
    public void setLineTime(int start, int end) {
        mStart = start;
        mEnd = end;
        if (mMusic != null) {
            mMusic.setTimelineRange(mStart / 1000f, mEnd / 1000f);
        }
    }

    /** Moves it along the timeline by offset ms. */
    public void offset(int offset) {
        setLineTime(mStart + offset, mEnd + offset);
    }

    /** Seconds of the whole file (0 while it has no music). */
    public float getIntrinsicDuration() {
        return mMusic != null ? mMusic.getIntrinsicDuration() : 0f;
    }

    public int getTrimStart() {
        return mTrimStart;
    }

    public void setTrimStart(int trimStart) {
        mTrimStart = trimStart;
        if (mMusic != null) {
            mMusic.setTimeRange(mTrimStart / 1000f, mTrimEnd / 1000f);
        }
    }

    public int getTrimEnd() {
        return mTrimEnd;
    }

    public void setTrimEnd(int trimEnd) {
        mTrimEnd = trimEnd;
        if (mMusic != null) {
            mMusic.setTimeRange(mTrimStart / 1000f, mTrimEnd / 1000f);
        }
    }

    /**
     * The part of the file that plays (ms).
     */
    public void setTrimTime(int trimStart, int trimEnd) {
        mTrimStart = trimStart;
        mTrimEnd = trimEnd;
        if (mMusic != null) {
            mMusic.setTimeRange(mTrimStart / 1000f, mTrimEnd / 1000f);
        }
    }

    /**
     * Seconds the sound plays: its trimmed part at its speed.
     */
    public float getDuration() {
        return getDurationNoneSpeed() / (mSpeed > 0 ? mSpeed : 1f);
    }

    /**
     * Seconds of the trimmed part at normal speed.
     */
    public float getDurationNoneSpeed() {
        return (mTrimEnd - mTrimStart) / 1000f;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public int getMixFactor() {
        return mMixFactor;
    }

    public void setMixFactor(int mixFactor) {
        mMixFactor = mixFactor;
        if (mMusic != null) {
            mMusic.setMixFactor(mixFactor);
        }
    }

    public float getAudioFadeIn() {
        return mAudioFadeIn;
    }

    public void setAudioFadeIn(float audioFadeIn) {
        mAudioFadeIn = audioFadeIn;
        if (mMusic != null) {
            mMusic.setFadeInOut(mAudioFadeIn, mAudioFadeOut);
        }
    }

    public float getAudioFadeOut() {
        return mAudioFadeOut;
    }

    public void setAudioFadeOut(float audioFadeOut) {
        mAudioFadeOut = audioFadeOut;
        if (mMusic != null) {
            mMusic.setFadeInOut(mAudioFadeIn, mAudioFadeOut);
        }
    }

    public int getMusicNsLevel() {
        return mMusicNsLevel;
    }

    public void setMusicNsLevel(int musicNsLevel) {
        mMusicNsLevel = musicNsLevel;
    }

    /**
     * The kind of edit a change to this sound records as (undo step mode).
     */
    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public CurveInfo getCurveInfo() {
        return mCurveInfo;
    }

    public void setCurveInfo(CurveInfo curveInfo) {
        mCurveInfo = curveInfo;
    }

    public TTSItem getTTSItem() {
        return mTTSItem;
    }

    public void updateTTS(TTSItem ttsItem) {
        mTTSItem = ttsItem;
    }

    public boolean isAutoPlanting() {
        return mAutoPlanting;
    }

    public void setIsAutoPlanting(boolean autoPlanting) {
        mAutoPlanting = autoPlanting;
    }

    public ArrayList<Float> getTimeList() {
        return mTimeList;
    }

    public ArrayList<Float> getAutoTimeList() {
        return mAutoTimeList;
    }

    public void setAutoTimeList(List<Float> autoTimeList) {
        mAutoTimeList = autoTimeList == null ? new ArrayList<>() : new ArrayList<>(autoTimeList);
    }

    public void setBeat(float beat) {
        mBeat = beat;
    }

    /**
     * The manual (timeList) and detected (autoTimeList) beat points, and the beat they were taken
     * at; null lists clear them.
     */
    public void setTimeList(ArrayList<Float> timeList, ArrayList<Float> autoTimeList, float beat) {
        mTimeList = timeList == null ? new ArrayList<>() : new ArrayList<>(timeList);
        mAutoTimeList = autoTimeList == null ? new ArrayList<>() : new ArrayList<>(autoTimeList);
        mBeat = beat;
    }

    /**
     * Every beat point, manual and detected, in order and once each.
     */
    public ArrayList<Float> getBeatList() {
        TreeSet<Float> set = new TreeSet<>(mTimeList);
        set.addAll(mAutoTimeList);
        return new ArrayList<>(set);
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }

    protected SoundInfo(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mPath = in.readString();
        mIdentifier = in.readString();
        mInternalPath = in.readString();
        mStart = in.readInt();
        mEnd = in.readInt();
        mTrimStart = in.readInt();
        mTrimEnd = in.readInt();
        mMixFactor = in.readInt();
        mAudioFadeIn = in.readFloat();
        mAudioFadeOut = in.readFloat();
        mSpeed = in.readFloat();
        mMusicNsLevel = in.readInt();
        mMode = in.readInt();
        mThemeId = in.readInt();
        mAutoPlanting = in.readByte() != 0;
        mBeat = in.readFloat();
        mTimeList = readFloatList(in);
        mAutoTimeList = readFloatList(in);
        mCurveInfo = (CurveInfo) in.readSerializable();
        mTTSItem = in.readParcelable(TTSItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeString(mIdentifier);
        dest.writeString(mInternalPath);
        dest.writeInt(mStart);
        dest.writeInt(mEnd);
        dest.writeInt(mTrimStart);
        dest.writeInt(mTrimEnd);
        dest.writeInt(mMixFactor);
        dest.writeFloat(mAudioFadeIn);
        dest.writeFloat(mAudioFadeOut);
        dest.writeFloat(mSpeed);
        dest.writeInt(mMusicNsLevel);
        dest.writeInt(mMode);
        dest.writeInt(mThemeId);
        dest.writeByte((byte) (mAutoPlanting ? 1 : 0));
        dest.writeFloat(mBeat);
        writeFloatList(dest, mTimeList);
        writeFloatList(dest, mAutoTimeList);
        dest.writeSerializable(mCurveInfo);
        dest.writeParcelable(mTTSItem, flags);
    }

    private static ArrayList<Float> readFloatList(Parcel in) {
        int size = in.readInt();
        ArrayList<Float> list = new ArrayList<>(Math.max(size, 0));
        for (int i = 0; i < size; i++) {
            list.add(in.readFloat());
        }
        return list;
    }

    private static void writeFloatList(Parcel dest, List<Float> list) {
        dest.writeInt(list.size());
        for (Float value : list) {
            dest.writeFloat(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SoundInfo> CREATOR = new Creator<SoundInfo>() {
        @Override
        public SoundInfo createFromParcel(Parcel in) {
            return new SoundInfo(in);
        }

        @Override
        public SoundInfo[] newArray(int size) {
            return new SoundInfo[size];
        }
    };
}
