package util;

/** The major Flyme version from its first digit; 0 when it isn't a digit. */
public class FlymeVersionParser {
    public static int parse(String digit) {
        try {
            return Integer.parseInt(digit.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private FlymeVersionParser() {
    }
}
