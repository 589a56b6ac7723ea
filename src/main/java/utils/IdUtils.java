package utils;

import java.util.UUID;

/** New unique ids for subtitles and other items. */
public class IdUtils {
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String generateId() {
        return newId();
    }

    private IdUtils() {
    }
}
