package com.pelvovik.whisper;

import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;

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

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }
}
