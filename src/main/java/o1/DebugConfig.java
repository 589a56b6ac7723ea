package o1;

/** Whether the DNS resolver prints the errors it catches. */
public class DebugConfig {
    public static boolean debug = false;

    private DebugConfig() {
    }
}
