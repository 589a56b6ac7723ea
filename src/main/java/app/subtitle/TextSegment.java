/*
 * Holds one piece of text with its position index, the delay before the next piece, an audio path,
 * its TextNode list and the start and end of its line. The text, index and delay are fixed at
 * construction; everything else is filled in later through setters.
 */
package app.subtitle;

import com.vecore.tts.TextNode;

import java.util.List;

public class TextSegment {
    private List<TextNode> textNodes;
    /**
     * lineStart and lineEnd stay 0 until setLineRange sets both together.
     */
    private float lineEnd;
    private float lineStart;
    private float nextDelay;

    private String audioPath;
    private String text;
    private int index;

    public TextSegment(String text, int index, float nextDelay) {
        this.text = text;
        this.index = index;
        this.nextDelay = nextDelay;
    }

    public String getAudioPath() {
        return this.audioPath;
    }

    public int getIndex() {
        return this.index;
    }

    public float getLineEnd() {
        return this.lineEnd;
    }

    public float getLineStart() {
        return this.lineStart;
    }

    public List<TextNode> getTextNodes() {
        return this.textNodes;
    }

    public float getNextDelay() {
        return this.nextDelay;
    }

    public String getText() {
        return this.text;
    }

    public void setAudioPath(String str) {
        this.audioPath = str;
    }

    public void setTextNodes(List<TextNode> list) {
        this.textNodes = list;
    }

    public void setLineRange(float lineStart, float lineEnd) {
        this.lineStart = lineStart;
        this.lineEnd = lineEnd;
    }

    @Override
    public String toString() {
        return "ChildBean{, nNextDelay=" + this.nextDelay + ", nLineStart=" + this.lineStart + ", nLineEnd=" + this.lineEnd + ", text='" + this.text + '\'' + ", audioPath='" + this.audioPath + "'}";
    }
}
