// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// Records the microphone through android.media.AudioRecord into a 16-bit PCM WAV file, handing each buffer and
// the elapsed time to the callback. Recording the sound of other apps needs the engine: it is not done here.
package com.vecore;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;

import com.vecore.models.MusicFilterType;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioRecord {
    private final int sampleRate;
    private final int bitPerSample;
    private final int channels;
    private final int bitrate;
    private CallBack callBack;
    private int micFactor = 100;
    private int appFactor = 100;
    private MusicFilterType filterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    private int nsLevel;
    private volatile boolean recording;
    private volatile boolean pausing;
    private int audioSource;
    private Thread worker;

    public AudioRecord(int sampleRate, int bitPerSample, int channels, int bitrate) {
        this.sampleRate = sampleRate;
        this.bitPerSample = bitPerSample;
        this.channels = Math.max(1, channels);
        this.bitrate = bitrate;
    }

    public void setCallBack(CallBack callBack) { this.callBack = callBack; }
    public void setMICFactor(int factor) { micFactor = factor; }
    public void setAppFactor(int factor) { appFactor = factor; }
    public void setFilterType(MusicFilterType type) { filterType = type; }
    public void setNsLevel(int level) { nsLevel = level; }
    public boolean isRecording() { return recording; }
    public boolean isPasuing() { return pausing; }

    public boolean pauseRecord() {
        if (!recording || pausing) {
            return false;
        }
        pausing = true;
        return true;
    }

    public boolean continueRecord() {
        if (!recording || !pausing) {
            return false;
        }
        pausing = false;
        return true;
    }

    /** Only the microphone (source 0 or 1) can be recorded here. */
    public boolean swtichAudioSource(int source, MediaProjection projection) {
        if (source > 1) {
            return false;
        }
        audioSource = source;
        return true;
    }

    public void startRecording(Context context, String path, int source, MediaProjection projection) {
        audioSource = source;
        int channelMask = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int min = android.media.AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        android.media.AudioRecord mic;
        try {
            mic = new android.media.AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096));
            mic.startRecording();
        } catch (RuntimeException e) {
            if (callBack != null) {
                callBack.onFailed(-1, e.getMessage());
            }
            return;
        }
        recording = true;
        pausing = false;
        worker = new Thread(() -> record(mic, path), "vecore-audio-record");
        worker.start();
    }

    private void record(android.media.AudioRecord mic, String path) {
        CallBack cb = callBack;
        if (cb != null) {
            cb.onRecordStart();
        }
        long bytes = 0;
        try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            short[] buffer = new short[2048];
            byte[] pcm = new byte[buffer.length * 2];
            while (recording) {
                int n = mic.read(buffer, 0, buffer.length);
                if (n <= 0 || pausing) {
                    if (n < 0) {
                        break;
                    }
                    continue;
                }
                for (int i = 0; i < n; i++) {
                    int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, buffer[i] * micFactor / 100));
                    buffer[i] = (short) v;
                    pcm[2 * i] = (byte) v;
                    pcm[2 * i + 1] = (byte) (v >> 8);
                }
                out.write(pcm, 0, n * 2);
                bytes += n * 2L;
                if (cb != null) {
                    cb.onMICData(buffer, n);
                    cb.onGetRecordStatus((int) (bytes * 1000 / (2L * channels * sampleRate)));
                }
            }
            writeWavHeader(out, bytes);
        } catch (IOException e) {
            if (cb != null) {
                cb.onFailed(-2, e.getMessage());
            }
        } finally {
            try {
                mic.stop();
            } catch (RuntimeException ignored) {
            }
            mic.release();
            recording = false;
        }
        if (cb != null) {
            cb.onRecordEnd();
        }
    }

    private void writeWavHeader(RandomAccessFile out, long dataBytes) throws IOException {
        int byteRate = sampleRate * channels * 2;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) channels));
        out.writeInt(Integer.reverseBytes(sampleRate));
        out.writeInt(Integer.reverseBytes(byteRate));
        out.writeShort(Short.reverseBytes((short) (channels * 2)));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataBytes));
    }

    /** Ends the recording; the callback hears onRecordEnd once the file is written. */
    public void stop() {
        recording = false;
    }
}
