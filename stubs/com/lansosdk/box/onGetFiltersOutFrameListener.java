// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

import android.graphics.Bitmap;

public interface onGetFiltersOutFrameListener {
    void onOutFrame(BitmapGetFilters getFilters, Bitmap frame);
}
