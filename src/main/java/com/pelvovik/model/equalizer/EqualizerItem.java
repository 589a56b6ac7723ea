package com.pelvovik.model.equalizer;

/**
 * One band of an equalizer: its frequency (Hz) and gain (whole steps).
 */
public class EqualizerItem {

    private int frequency;
    private int gain;

    public EqualizerItem(int frequency, float gain) {
        this.frequency = frequency;
        this.gain = (int) gain;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public EqualizerItem copy() {
        return new EqualizerItem(frequency, gain);
    }
}
