package app.media;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock texts for players and lists: milliseconds (int) or seconds (float) as mm:ss (hours and
 * tenths on request), and dates of files and uploads.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** mm:ss, or HH:mm:ss with showHours (or an hour or more), with one tenth digit when showMillis. */
    public static String format(int ms, boolean showHours, boolean showMillis) {
        int total = Math.max(0, ms);
        int h = total / 3600000;
        int m = total / 60000;
        int s = total / 1000 % 60;
        StringBuilder sb = new StringBuilder();
        if (showHours || h > 0) {
            sb.append(String.format(Locale.US, "%02d:", h));
            m %= 60;
        }
        sb.append(String.format(Locale.US, "%02d:%02d", m, s));
        if (showMillis) {
            sb.append('.').append(total % 1000 / 100);
        }
        return sb.toString();
    }

    public static String format(int ms) {
        return format(ms, false, false);
    }

    /** Seconds. */
    public static String format(float seconds) {
        return format(Math.round(seconds * 1000));
    }

    /** A date in milliseconds since the epoch, as yyyy-MM-dd HH:mm:ss. */
    public static String format(long epochMs) {
        return formatDate(epochMs);
    }

    public static String formatDate(long epochMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(epochMs));
    }

    /** yyyy-MM-dd HH:mm:ss (or yyyy-MM-dd) as milliseconds since the epoch; 0 when it doesn't parse. */
    public static long parseTime(String text) {
        if (text == null) {
            return 0;
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim()).getTime();
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return 0;
    }

    public static String formatTime(int ms, boolean showHours, boolean showMillis) {
        return format(ms, showHours, showMillis);
    }

    public static String formatTime(int ms, boolean showMillis) {
        return format(ms, false, showMillis);
    }

    public static String formatTime(long ms) {
        return format((int) ms);
    }

    /** Seconds. */
    public static String formatTime(float seconds) {
        return format(seconds);
    }

    public static String formatDuration(int ms) {
        return format(ms);
    }

    public static String formatDuration(int ms, boolean showMillis) {
        return format(ms, false, showMillis);
    }

    /** Seconds, as the player reports them. */
    public static String formatDuration(float seconds) {
        return format(seconds);
    }

    /** Milliseconds given as a float. */
    public static String formatMillis(float ms) {
        return format(Math.round(ms));
    }

    /** Seconds. */
    public static String formatPosition(float seconds) {
        return format(seconds);
    }

    public static String getDurationFormat(int ms) {
        return format(ms);
    }
}
