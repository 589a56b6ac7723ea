/*
 * Immutable holder pairing a Music with a display name and a SourceType. It can be written to a
 * Parcel and rebuilt from one through CREATOR.
 */
package com.pelvovik.demo.text.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.vecore.Music;

public class MusicInfo implements Parcelable {
    private final SourceType type;
    private final Music music;
    private final String name;

    public MusicInfo(Music music, String name, SourceType type) {
        this.music = music;
        this.name = name;
        this.type = type;
    }

    public Music getMusic() {
        return music;
    }

    public String getName() {
        return name;
    }

    public SourceType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "MusicInfo{" +
                "mMusic=" + music +
                ", mMusicName='" + name + '\'' +
                ", mMusicType=" + type +
                '}';
    }

    public enum SourceType {
        DEFAULT,
        NETWORK,
        LOCAL,
        VIDEO
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written as its ordinal, so it must be non-null here. Reordering or inserting
        // SourceType constants changes which type a stored number reads back as.
        dest.writeInt(type.ordinal());
        dest.writeParcelable(music, flags);
        dest.writeString(name);
    }

    protected MusicInfo(Parcel in) {
        // Fields are read in the order writeToParcel wrote them: type, music, name. Changing one
        // order without the other misreads the parcel.
        type = SourceType.values()[in.readInt()];
        music = in.readParcelable(Music.class.getClassLoader());
        name = in.readString();
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel source) {
            return new MusicInfo(source);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };
}
