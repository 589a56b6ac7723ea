// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.box;

public interface OnAERenderCompletedListener {
    void onCompleted(String path);
}
