package util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.regex.Pattern;

/**
 * String helpers used across the app: empty checks, defaults, number parsing, removal of the
 * characters a file name may not hold, URL checks and JSON text for logs.
 */
public class ColorParser {
    private static final Gson GSON = new Gson();
    /** Characters that may not stand in a file name. */
    private static final Pattern SPECIAL = Pattern.compile("[\\\\/:*?\"<>|\\s]");
    /** Punctuation and symbols of any script. */
    private static final Pattern SYMBOLS = Pattern.compile("[\\p{P}\\p{S}\\s]");
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://\\S+$", Pattern.CASE_INSENSITIVE);
    private static final Pattern NUMERIC = Pattern.compile("^-?\\d+(\\.\\d+)?$");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    /** The name without the characters a file name may not hold. */
    public static String removeSpecialChars(String s) {
        return s == null ? "" : SPECIAL.matcher(s).replaceAll("");
    }

    public static String removeSymbols(String s) {
        return s == null ? "" : SYMBOLS.matcher(s).replaceAll("");
    }

    public static String defaultIfEmpty(String s, String def) {
        return isEmpty(s) ? def : s;
    }

    public static String orDefault(String s, String def) {
        return s == null || s.length() == 0 ? def : s;
    }

    /** Null-safe text for a view: null becomes "". */
    public static String parse(String s) {
        return s == null ? "" : s;
    }

    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    /** Text stored for a setting; escaped line breaks become real ones. */
    public static String parseText(String s) {
        return s == null ? "" : s.replace("\\n", "\n");
    }

    public static boolean isNumeric(String s) {
        return s != null && NUMERIC.matcher(s.trim()).matches();
    }

    public static int toInt(String s) {
        return parseInt(s);
    }

    public static int parseInt(String s) {
        if (s == null) return 0;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** An index stored as text; anything unreadable is 0. */
    public static int parseIndex(String s) {
        return Math.max(0, parseInt(s));
    }

    public static boolean isUrl(String s) {
        return s != null && URL.matcher(s.trim()).matches();
    }

    /** The URL trimmed, with a missing scheme given as http. */
    public static String formatUrl(String s) {
        if (s == null) return "";
        String t = s.trim();
        if (t.length() > 0 && !t.contains("://")) t = "http://" + t;
        return t;
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static String stringify(Object o) {
        if (o == null) return "null";
        if (o instanceof CharSequence) return o.toString();
        return GSON.toJson(o);
    }

    private ColorParser() {
    }
}
