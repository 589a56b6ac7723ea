package app.recording;

import com.vecore.models.MusicFilterType;

import java.io.Serializable;

/**
 * How the recording service records: input sample rate, bitrate, channels and sample depth of the
 * output, noise suppression level, output path, audio source (1 microphone; 2 and above also the
 * sound of other apps, which needs the screen capture permission), voice effect and the volume
 * factors (0-100) of microphone and app sound. Handed to the service inside its start intent.
 */
public class RecordConfig implements Serializable {

    private int inSamplerate = 44100;
    private int bitrate = 1 << 16;
    private int numChannels = 2;
    private int bitPerSample = 16;
    private int nsLevel = -1;
    private String path;
    private int audioSource = 1;
    private MusicFilterType filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    private int micFactor = 50;
    private int appFactor = 50;

    public int getInSamplerate() {
        return inSamplerate;
    }

    public void setInSamplerate(int inSamplerate) {
        this.inSamplerate = inSamplerate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getNumChannels() {
        return numChannels;
    }

    public void setNumChannels(int numChannels) {
        this.numChannels = numChannels;
    }

    public int getBitPerSample() {
        return bitPerSample;
    }

    public void setBitPerSample(int bitPerSample) {
        this.bitPerSample = bitPerSample;
    }

    public int getNsLevel() {
        return nsLevel;
    }

    public void setNsLevel(int nsLevel) {
        this.nsLevel = nsLevel;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public MusicFilterType getMusicFilterType() {
        return filterType;
    }

    public void setFilterType(MusicFilterType filterType) {
        this.filterType = filterType;
    }

    public int getMICFactor() {
        return micFactor;
    }

    public void setMicFactor(int micFactor) {
        this.micFactor = micFactor;
    }

    public int getAppFactor() {
        return appFactor;
    }

    public void setAppFactor(int appFactor) {
        this.appFactor = appFactor;
    }
}
