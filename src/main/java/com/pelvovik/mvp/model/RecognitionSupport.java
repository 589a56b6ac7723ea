package com.pelvovik.mvp.model;

/**
 * Stand-in: the speech/text recognition engine (a device or cloud service) is not part of this
 * build. It reports no support, and has no engine and no model resources to hand to a
 * {@link TextSearchSession}; a search through one reports an error.
 */
public final class RecognitionSupport {

    private RecognitionSupport() {
    }

    /**
     * The recognition engine, or null when none is available (always here).
     */
    public static Object getEngine() {
        return null;
    }

    /**
     * The engine's model resources, or null when none are available (always here).
     */
    public static Object getResources() {
        return null;
    }

    /**
     * Whether recognition can run on this device: the identify buttons are enabled only then.
     */
    public static boolean isSupported() {
        return getEngine() != null;
    }
}
