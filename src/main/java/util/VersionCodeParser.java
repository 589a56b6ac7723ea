package util;

/** A system version code as a number; throws NumberFormatException for text that isn't one. */
public class VersionCodeParser {
    public static int parse(String version) {
        return Integer.parseInt(version.trim());
    }

    private VersionCodeParser() {
    }
}
