/*
 * Holds one library entry's fields and carries them between Android components as a Parcelable.
 * The protected constructor reads the fields in exactly the order writeToParcel writes them: id,
 * name, path, uri, duration, size, format, createTime, the directory flag, number. Adding,
 * removing or reordering a field in one method but not the other makes every later field read
 * wrong. CREATOR rebuilds instances from a parcel through that constructor.
 */
package com.pelvovik.demo.recorder.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recording, imported audio or folder of the recorder's file library.
 */
public class RecordAudioInfo implements Parcelable {

    private int id;
    private String name;
    private String path;
    /** The media store uri of an audio the device holds elsewhere, as text; null for own recordings. */
    private String uri;
    /** ms */
    private int duration;
    /** Readable file size. */
    private String size;
    /** File extension, e.g. mp3. */
    private String format;
    /** Last change, ms since the epoch. */
    private long createTime;
    /** A folder of the file library rather than a recording. */
    private boolean directory;
    /** Recordings a folder holds. */
    private int number;

    /**
     * Fields start at Java defaults: null strings, zero numbers and false for directory.
     */
    public RecordAudioInfo() {
    }

    protected RecordAudioInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        uri = in.readString();
        duration = in.readInt();
        size = in.readString();
        format = in.readString();
        createTime = in.readLong();
        // The flag travels as a single byte, 1 for a folder and 0 otherwise; any non-zero byte
        // reads back as true.
        directory = in.readByte() != 0;
        number = in.readInt();
    }

    /**
     * Android finds this public static field by its name CREATOR when it unparcels the class, so
     * it must keep that name.
     */
    public static final Creator<RecordAudioInfo> CREATOR = new Creator<RecordAudioInfo>() {
        @Override
        public RecordAudioInfo createFromParcel(Parcel in) {
            return new RecordAudioInfo(in);
        }

        @Override
        public RecordAudioInfo[] newArray(int size) {
            return new RecordAudioInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(uri);
        dest.writeInt(duration);
        dest.writeString(size);
        dest.writeString(format);
        dest.writeLong(createTime);
        dest.writeByte((byte) (directory ? 1 : 0));
        dest.writeInt(number);
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
