package helper;

/** The playback speed the editor screens share; an editor resets it to 1.0 when it closes. */
public final class SpeedHelper {

    private static float speed = 1.0F;

    private SpeedHelper() {
    }

    public static void setSpeed(float value) {
        speed = value;
    }
}
