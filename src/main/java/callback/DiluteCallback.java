package callback;

/**
 * The fade panel: reads a sound's duration, fade-in and fade-out (seconds) and sets the fades (a
 * negative value leaves that fade as it is); onRefresh plays the change, onSure closes the panel.
 */
public interface DiluteCallback {

    /** Duration, fade-in and fade-out, in this order. */
    float[] getFadeInfo();

    void setFade(float fadeIn, float fadeOut);

    void onRefresh();

    void onSure();

    default float[] getDiluteInfo() {
        return getFadeInfo();
    }

    default void setDiluteVolume(float fadeIn, float fadeOut) {
        setFade(fadeIn, fadeOut);
    }
}
