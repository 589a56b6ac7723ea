// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.LanSongFilter;

/** A filter with one level (0.5 to 2.5 in the callers), kept as given. */
public class LevelFilter extends ImageFilter {
    private float level = 1.0f;

    public LevelFilter() {
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public float getLevel() {
        return level;
    }
}
