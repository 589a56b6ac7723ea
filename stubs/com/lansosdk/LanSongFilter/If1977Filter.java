// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.LanSongFilter;

import android.content.Context;

/** A colour look-up filter, named by the caller. */
public class If1977Filter extends ImageFilter {
    public If1977Filter(Context context, String name) {
        super(context, name);
    }
}
