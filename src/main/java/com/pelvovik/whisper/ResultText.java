package com.pelvovik.whisper;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;

/**
 * One segment a speech recogniser returned: its track, text and time (start..end, ms).
 */
public class ResultText implements Parcelable {

    private final int mTrack;
    private final String mText;
    private final int mStart;
    private final int mEnd;
    /** Text size of the caption made from it. */
    private int mSize;

    public ResultText(int track, String text, int start, int end) {
        mTrack = track;
        mText = text;
        mStart = start;
        mEnd = end;
    }

    /**
     * The segment as a caption of the default style over its time, for the given video; measure
     * measures it at once (the callers measure the first one, the rest follow its size).
     */
    public WordInfoExt toWordInfo(VirtualVideo video, VirtualVideoView view, boolean measure) {
        WordInfoExt word = new WordInfoExt();
        word.setTimeline(mStart, mEnd);
        word.initDefault(mText);
        word.setIsExtractWord(true);
        word.setVirtualVideo(video, view);
        if (measure) {
            word.refreshMeasuring();
        }
        return word;
    }

    /**
     * The segment as a text line, times in seconds.
     */
    public TextNode toTextNode() {
        return new TextNode(mStart / 1000f, mEnd / 1000f, mText);
    }

    protected ResultText(Parcel in) {
        mTrack = in.readInt();
        mText = in.readString();
        mStart = in.readInt();
        mEnd = in.readInt();
        mSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTrack);
        dest.writeString(mText);
        dest.writeInt(mStart);
        dest.writeInt(mEnd);
        dest.writeInt(mSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultText> CREATOR = new Creator<ResultText>() {
        @Override
        public ResultText createFromParcel(Parcel in) {
            return new ResultText(in);
        }

        @Override
        public ResultText[] newArray(int size) {
            return new ResultText[size];
        }
    };

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }
}
