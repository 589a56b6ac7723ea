package com.pelvovik.whisper;

import com.pelvovik.model.TextNode;

/**
 * One segment a speech recogniser returned: its track, text and time (start..end, ms).
 */
public class ResultText {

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
     * The segment as a text line, times in seconds.
     */
    public TextNode toTextNode() {
        return new TextNode(mStart / 1000f, mEnd / 1000f, mText);
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }
}
