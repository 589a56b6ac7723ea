package com.dalrivio.publik.utils;

import java.util.Locale;

/**
 * Time labels of the players and timelines, from milliseconds.
 */
public class TimeFormatUtils {

    private TimeFormatUtils() {
    }

    /**
     * "mm:ss", with "hh:" in front when withHours is set and the time reaches an hour, and ".t"
     * (tenths of a second) behind when withTenths is set.
     */
    public static String format(long ms, boolean withHours, boolean withTenths) {
        ms = Math.max(0, ms);
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = withHours ? (totalSeconds / 60) % 60 : totalSeconds / 60;
        long seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (withHours && hours > 0) {
            sb.append(String.format(Locale.US, "%02d:", hours));
        }
        sb.append(String.format(Locale.US, "%02d:%02d", minutes, seconds));
        if (withTenths) {
            sb.append('.').append((ms % 1000) / 100);
        }
        return sb.toString();
    }

    /** "mm:ss.t" */
    public static String format(long ms) {
        return format(ms, false, true);
    }

    public static String formatTime(long ms, boolean withHours, boolean withTenths) {
        return format(ms, withHours, withTenths);
    }

    public static String formatMillis(long ms, boolean withHours, boolean withTenths) {
        return format(ms, withHours, withTenths);
    }

    /** "mm:ss" of a length in milliseconds. */
    public static String formatDuration(long ms) {
        return format(ms, false, false);
    }
}
