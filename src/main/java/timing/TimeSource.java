package timing;

/** The wall clock in milliseconds. */
public class TimeSource {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    private TimeSource() {
    }
}
