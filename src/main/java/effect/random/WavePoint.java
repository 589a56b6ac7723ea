package effect.random;

/**
 * One column of an audio waveform: the left channel's peak drawn above the centre line (upper), the
 * right channel's below it (lower), scaled to 0..1 once the loudest peak is known.
 */
public class WavePoint {

    private float upper;
    private float lower;

    public WavePoint(float upper, float lower) {
        this.upper = upper;
        this.lower = lower;
    }

    /** Divides both peaks by the loudest peak of the track; a silent track stays at 0. */
    public void normalize(float max) {
        if (max > 0) {
            upper /= max;
            lower /= max;
        }
    }

    public float getUpper() {
        return upper;
    }

    public float getLower() {
        return lower;
    }
}
