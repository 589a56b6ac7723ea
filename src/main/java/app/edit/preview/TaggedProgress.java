/*
 * Bundles an optional tag, text and progress fraction with a settable payload, and formats them
 * for display.
 */
package app.edit.preview;

/**
 * 进度值
 */

public class TaggedProgress {

    private final String tag;
    private final String text;
    private final Float progress;
    private Object payload;
    public TaggedProgress(String tag, String text, Float progress) {
        this.tag = tag;
        this.text = text;
        this.progress = progress;
        this.payload = null;
    }

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        String ret = "";
        if (null != tag) {
            ret += "[" + tag + "] ";
        }
        if (null != text) {
            ret += text + " ";
        }
        if (null != progress) {
            // progress is a fraction: tag "save", text "Export" and 0.5 give "[save] Export
            // (50.0%)". The trailing space is trimmed, and all-null fields give an empty string.
            ret += String.format("(%.1f%%) ", progress * 100f);
        }
        return ret.trim();
    }
}
