// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.LanSongFilter;

import android.content.Context;

/** A filter that needs the app context for its resources. */
public class c2_2 extends ImageFilter {
    public c2_2(Context context) {
        super(context, null);
    }
}
