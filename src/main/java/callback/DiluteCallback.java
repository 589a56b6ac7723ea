package callback;

/**
 * The editor behind the fade (dilute) panel: it gives the music's length, fade-in and fade-out,
 * takes new fades (a negative value leaves that fade as it is), refreshes the preview and closes
 * the panel. The panel calls the fade members under the names getDiluteInfo and setDiluteVolume.
 */
public interface DiluteCallback {
    /** Duration, fade-in and fade-out, in that order. */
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
