package util;

import java.util.UUID;

/** New unique ids. */
public class IdGenerator {
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private IdGenerator() {
    }
}
