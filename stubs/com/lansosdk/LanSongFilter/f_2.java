// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.LanSongFilter;

/** The beauty (skin smoothing) filter. */
public class f_2 extends ImageFilter {
    public f_2(String name) {
        super(name);
    }
}
