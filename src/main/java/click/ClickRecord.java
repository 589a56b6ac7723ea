package click;

/** When the last guarded click happened (ms), so that a quick second click is ignored. */
public class ClickRecord {
    public static long lastClickTime;

    private ClickRecord() {
    }
}
