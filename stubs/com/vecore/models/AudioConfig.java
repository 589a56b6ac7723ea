// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** Export settings of an audio: channels, sample rate and bit rate. */
public class AudioConfig {
    private int channels = 2;
    private int sampleRate = 44100;
    private int bitRate = 128 * 1000;

    public AudioConfig setAudioEncodingParameters(int channels, int sampleRate, int bitRate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        return this;
    }
    public int getChannels() { return channels; }
    public int getSampleRate() { return sampleRate; }
    public int getBitRate() { return bitRate; }
}
