package app.util2;

/** Switches the bordered log output of {@link Logger} on or off for the whole app. */
public final class TutorialController {

    public static boolean logEnabled = true;

    private TutorialController() {
    }
}
