package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vecore.Music;

/**
 * One recognised or typed line of text with its time (begin..end, seconds) and, once placed on
 * the video, the caption made from it.
 */
public class TextNode implements Parcelable {

    private final float mBegin;
    private final float mEnd;
    private String mText;
    private WordInfoExt mWordExt;
    /** The spoken (text to speech) sound of the line, or null. */
    private Music mTTSMusic;

    public TextNode(float begin, float end, String text) {
        mBegin = begin;
        mEnd = end;
        mText = text;
    }

    /**
     * The same line; the caption is not shared.
     */
    public TextNode copy() {
        return new TextNode(mBegin, mEnd, mText);
    }

    public float getBegin() {
        return mBegin;
    }

    public float getEnd() {
        return mEnd;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public WordInfoExt getWordExt() {
        return mWordExt;
    }

    public void setWord(WordInfoExt wordExt) {
        mWordExt = wordExt;
    }

    public Music getTTSMusic() {
        return mTTSMusic;
    }

    public void setTTSMusic(Music music) {
        mTTSMusic = music;
    }

    /** A line goes to another screen with its time and text; the caption and sound stay. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mBegin);
        dest.writeFloat(mEnd);
        dest.writeString(mText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextNode> CREATOR = new Creator<TextNode>() {
        @Override
        public TextNode createFromParcel(Parcel in) {
            return new TextNode(in.readFloat(), in.readFloat(), in.readString());
        }

        @Override
        public TextNode[] newArray(int size) {
            return new TextNode[size];
        }
    };
}
