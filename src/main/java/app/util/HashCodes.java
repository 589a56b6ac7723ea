package app.util;

/** Hash codes of the setting values, equal when the values are equal. */
public final class HashCodes {

    private HashCodes() {
    }

    public static int hashOf(float value) {
        return Float.floatToIntBits(value);
    }

    public static int hashOf(float value, boolean flag, int count) {
        int result = hashOf(value);
        result = 31 * result + (flag ? 1 : 0);
        return 31 * result + count;
    }
}
