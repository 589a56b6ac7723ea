package com.pelvovik.demo.textimage;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.SoundInfo;

/**
 * The dubbed sound of one text-image scene: its track id, timeline (ms), spoken text, audio file and
 * voice. Passed to the editor as a parcelable list and turned into the editor's SoundInfo there.
 */
public class ExtSoundInfo implements Parcelable {

    private int id;
    private int start;
    private int end;
    private String text;
    private String path;
    private String voiceName;

    public ExtSoundInfo() {
    }

    protected ExtSoundInfo(Parcel in) {
        id = in.readInt();
        start = in.readInt();
        end = in.readInt();
        text = in.readString();
        path = in.readString();
        voiceName = in.readString();
    }

    public static final Creator<ExtSoundInfo> CREATOR = new Creator<ExtSoundInfo>() {
        @Override
        public ExtSoundInfo createFromParcel(Parcel in) {
            return new ExtSoundInfo(in);
        }

        @Override
        public ExtSoundInfo[] newArray(int size) {
            return new ExtSoundInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeString(text);
        dest.writeString(path);
        dest.writeString(voiceName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The editor's sound on the same track and timeline, named after its voice.
     */
    public SoundInfo toSoundInfo() {
        SoundInfo info = new SoundInfo();
        info.setId(id);
        info.setName(voiceName);
        info.setPath(path);
        info.setLineTime(start, end);
        return info;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTimeline(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }
}
