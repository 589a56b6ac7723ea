package app.util;

import android.content.Context;

/** Screen sizes and dp conversions for the grid adapters. */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The same conversion under the name the editor screens call. */
    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
