package com.dalrivio.camera.ui;

import com.vecore.BaseVirtual;

/**
 * The recorder's settings chosen on the settings panel: bitrate (kbps), the size (index 0 to 3: 360,
 * 480, 720 and 1080 pixels on the short side), the longest recording (index 0 to 2: 15 s, 60 s,
 * 180 s), recording by the volume keys, the grid option, and the microphone level (0 to 100).
 */
public class CameraConfig {

    private static final int[] SHORT_SIDES = {360, 480, 720, 1080};
    private static final int[] MAX_DURATIONS_MS = {15_000, 60_000, 180_000};

    private static int bitrate = 3500;
    private static int sizeIndex = 2;
    private static int durationIndex = 1;
    private static boolean btnRecord = false;
    private static boolean line9 = false;
    private static int micFactor = 100;

    private CameraConfig() {
    }

    public static void setRecordConfig(int bitrateKbps, int size, int duration) {
        bitrate = bitrateKbps;
        sizeIndex = Math.max(0, Math.min(size, SHORT_SIDES.length - 1));
        durationIndex = Math.max(0, Math.min(duration, MAX_DURATIONS_MS.length - 1));
    }

    public static int getBitrate() {
        return bitrate;
    }

    /** The bitrate in bits a second. */
    public static int getVideoBitrate() {
        return bitrate * 1000;
    }

    public static int getSizeIndex() {
        return sizeIndex;
    }

    public static int getDurationIndex() {
        return durationIndex;
    }

    /** Longest recording in milliseconds. */
    public static int getMaxDuration() {
        return MAX_DURATIONS_MS[durationIndex];
    }

    public static int getMicFactor() {
        return micFactor;
    }

    public static void setMicFactor(int factor) {
        micFactor = factor;
    }

    public static boolean isBtnRecord() {
        return btnRecord;
    }

    public static void setBtnRecord(boolean enable) {
        btnRecord = enable;
    }

    public static boolean isLine9() {
        return line9;
    }

    public static void setLine9(boolean enable) {
        line9 = enable;
    }

    /**
     * Size of the recorded video for a picture proportion (1 = 1:1, 2 = 3:4, 3 = 4:3, 5 = 16:9, any
     * other = 9:16), the short side as set; both sides even.
     */
    public static BaseVirtual.Size getVideoSize(int mode) {
        int shortSide = SHORT_SIDES[sizeIndex];
        int w;
        int h;
        switch (mode) {
            case 1:
                w = shortSide;
                h = shortSide;
                break;
            case 2:
                w = shortSide;
                h = shortSide * 4 / 3;
                break;
            case 3:
                w = shortSide * 4 / 3;
                h = shortSide;
                break;
            case 5:
                w = shortSide * 16 / 9;
                h = shortSide;
                break;
            default:
                w = shortSide;
                h = shortSide * 16 / 9;
                break;
        }
        return new BaseVirtual.Size(w & ~1, h & ~1);
    }
}
