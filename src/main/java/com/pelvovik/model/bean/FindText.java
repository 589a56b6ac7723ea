package com.pelvovik.model.bean;

import com.pelvovik.model.TextNode;

import java.util.ArrayList;
import java.util.List;

/**
 * What a text search (speech recognition) in a media file found: its lines.
 */
public class FindText {

    /**
     * One found line as the caption screens take it: text and time (seconds).
     */
    public static class TextInfo {

        private final String mText;
        private final float mStart;
        private final float mEnd;

        public TextInfo(String text, float start, float end) {
            mText = text;
            mStart = start;
            mEnd = end;
        }

        public String getText() {
            return mText;
        }

        public float getStart() {
            return mStart;
        }

        public float getEnd() {
            return mEnd;
        }
    }

    private final List<TextNode> mTextNode;

    public FindText(List<TextNode> textNode) {
        mTextNode = textNode == null ? new ArrayList<>() : textNode;
    }

    public List<TextNode> getTextNode() {
        return mTextNode;
    }
}
