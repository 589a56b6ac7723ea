package app.util;

/**
 * The time of the last tap the prompter's buttons accepted, shared by all of them (0: none yet), so
 * that a tap soon after another is dropped.
 */
public final class ClickGuard {

    public static long lastClickTime;

    private ClickGuard() {
    }
}
