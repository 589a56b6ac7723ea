// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.LanSongFilter;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
