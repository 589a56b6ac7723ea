package com.dalrivio.publik.utils;

import android.content.res.Resources;

/**
 * Sizes of the timeline's thumbnails: the seconds one thumbnail covers (the zoom, 0.1 to 10) and its
 * width and height in pixels (50 dp).
 */
public class UiDimens {

    public static float scale = 1f;
    public static int itemWidth = dp(50);
    public static int itemHeight = dp(50);

    private UiDimens() {
    }

    private static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setScale(float seconds) {
        scale = seconds;
    }
}
