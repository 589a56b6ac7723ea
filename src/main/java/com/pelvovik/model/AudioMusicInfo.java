/*
 * An immutable value that Android components pass to each other as a Parcelable. The public
 * constructor and the parcel constructor fill the same five final fields. writeToParcel writes
 * those fields in the order the parcel constructor reads them: path, name, start, end, duration.
 * No getter exposes the duration, so it is only carried through the parcel.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A piece of audio picked to add: its file and name, the part to use (start..end, ms) and the
 * file's duration (ms).
 */
public class AudioMusicInfo implements Parcelable {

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

    /**
     * Reads in exactly the order writeToParcel writes; changing one order without the other would
     * shift every later value.
     */
    protected AudioMusicInfo(Parcel in) {
        mPath = in.readString();
        mName = in.readString();
        mStart = in.readInt();
        mEnd = in.readInt();
        mDuration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mName);
        dest.writeInt(mStart);
        dest.writeInt(mEnd);
        dest.writeInt(mDuration);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no content flags are set.
        return 0;
    }

    /**
     * Parcelable needs this static field under this exact name, and the framework uses it to
     * rebuild instances.
     */
    public static final Creator<AudioMusicInfo> CREATOR = new Creator<AudioMusicInfo>() {
        @Override
        public AudioMusicInfo createFromParcel(Parcel in) {
            return new AudioMusicInfo(in);
        }

        @Override
        public AudioMusicInfo[] newArray(int size) {
            return new AudioMusicInfo[size];
        }
    };
}
