/*
 * Builds the pieces of a framed log entry: border strings chosen by number, a message cut into
 * fixed-length pieces, and any object turned into text by type checks tried in a fixed order. The
 * helpers share only constants, so they can be called in any order.
 */
package app.array;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Texts for the bordered log output: the border lines, long messages cut into pieces that the
 * Android log takes whole, and any object (arrays, collections, maps, throwables) as text.
 */
public final class LogText {

    /** Longest piece handed to the Android log at once. */
    public static final int CHUNK = 2048;

    /**
     * The top and bottom borders share this line, so both have the same length and differ only in
     * their corner character.
     */
    private static final String LINE = "────────────────────────────────────────────────────────";

    private LogText() {
    }

    /** 1 top, 2 bottom, 3 the left edge of a body line, 4 the divider under the location. */
    public static String borderLine(int type) {
        // Any type other than 1 to 4 yields an empty string, not an error.
        switch (type) {
            case 1:
                return "┌" + LINE;
            case 2:
                return "└" + LINE;
            case 3:
                return "│ ";
            case 4:
                return "├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄";
            default:
                return "";
        }
    }

    /**
     * Cuts by character index, never at line breaks. For example, 5000 characters give pieces of
     * 2048, 2048 and 904 characters, and an empty message gives an empty list. msg must not be
     * null, because its length is read first.
     */
    public static List<String> chunks(String msg) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < msg.length(); i += CHUNK) {
            parts.add(msg.substring(i, Math.min(msg.length(), i + CHUNK)));
        }
        return parts;
    }

    public static String toText(Object object) {
        if (object == null) {
            return "null";
        }
        if (object instanceof Throwable) {
            StringBuilder sb = new StringBuilder(object.toString());
            for (StackTraceElement e : ((Throwable) object).getStackTrace()) {
                sb.append("\n\tat ").append(e);
            }
            return sb.toString();
        }
        // Object arrays use deepToString, so nested arrays print their contents. Each primitive
        // array type needs its own overload, which is why the checks below follow.
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        }
        if (object instanceof int[]) {
            return Arrays.toString((int[]) object);
        }
        if (object instanceof long[]) {
            return Arrays.toString((long[]) object);
        }
        if (object instanceof float[]) {
            return Arrays.toString((float[]) object);
        }
        if (object instanceof double[]) {
            return Arrays.toString((double[]) object);
        }
        if (object instanceof boolean[]) {
            return Arrays.toString((boolean[]) object);
        }
        if (object instanceof byte[]) {
            return Arrays.toString((byte[]) object);
        }
        // A char array becomes the string it spells, not a list of characters.
        if (object instanceof char[]) {
            return new String((char[]) object);
        }
        // Elements go through toText again, so nested containers print in full.
        if (object instanceof Collection) {
            StringBuilder sb = new StringBuilder(object.getClass().getSimpleName()).append(" size = ")
                    .append(((Collection<?>) object).size()).append(" [\n");
            for (Object o : (Collection<?>) object) {
                sb.append("    ").append(toText(o)).append(",\n");
            }
            return sb.append("]").toString();
        }
        if (object instanceof Map) {
            StringBuilder sb = new StringBuilder(object.getClass().getSimpleName()).append(" {\n");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) object).entrySet()) {
                sb.append("    ").append(toText(e.getKey())).append(" -> ").append(toText(e.getValue())).append(",\n");
            }
            return sb.append("}").toString();
        }
        return object.toString();
    }
}
