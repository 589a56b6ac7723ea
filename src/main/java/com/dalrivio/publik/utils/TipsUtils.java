package com.dalrivio.publik.utils;

/**
 * The drag guide over the sticker time line shows once: until it is dismissed (or skipped when a
 * saved edit is restored) in this run of the app.
 */
public class TipsUtils {

    private static boolean guideShown = false;

    private TipsUtils() {
    }

    public static boolean shouldShowGuide() {
        return !guideShown;
    }

    public static void setGuideShown() {
        guideShown = true;
    }
}
