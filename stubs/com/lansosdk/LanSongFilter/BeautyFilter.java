// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.LanSongFilter;

/** The beauty (skin smoothing) filter. */
public class BeautyFilter extends ImageFilter {
    public BeautyFilter(String name) {
        super(name);
    }
}
