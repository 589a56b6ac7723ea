package decoder.platform;

/** Whether a platform decoder takes its bitmaps from the pool (avoidPoolGet: no) and hands them back to it (avoidPoolRelease: no). */
public class PlatformDecoderOptions {
    private final boolean avoidPoolGet;
    private final boolean avoidPoolRelease;

    public PlatformDecoderOptions() {
        this(false, false);
    }

    public PlatformDecoderOptions(boolean avoidPoolGet, boolean avoidPoolRelease) {
        this.avoidPoolGet = avoidPoolGet;
        this.avoidPoolRelease = avoidPoolRelease;
    }

    public boolean getAvoidPoolGet() {
        return avoidPoolGet;
    }

    public boolean getAvoidPoolRelease() {
        return avoidPoolRelease;
    }
}
