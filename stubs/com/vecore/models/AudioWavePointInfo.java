// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

import java.util.ArrayList;
import java.util.List;

/** The loudness of an audio, point by point. */
public class AudioWavePointInfo {
    private final List<AudioWavePoint> wavePoints = new ArrayList<>();

    public List<AudioWavePoint> getWavePoints() { return wavePoints; }

    public static class AudioWavePoint {
        private final float time;
        private final int leftCHMaximum;
        private final int rightCHMaximum;

        public AudioWavePoint(float time, int leftCHMaximum, int rightCHMaximum) {
            this.time = time;
            this.leftCHMaximum = leftCHMaximum;
            this.rightCHMaximum = rightCHMaximum;
        }

        public float getTime() { return time; }
        public int getLeftCHMaximum() { return leftCHMaximum; }
        public int getRightCHMaximum() { return rightCHMaximum; }
    }
}
