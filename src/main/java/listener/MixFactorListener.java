package listener;

/** Told when the user changes the mix between the original sound and the music (0..1). */
public interface MixFactorListener {
    void onMixFactorChanged(float factor);
}
