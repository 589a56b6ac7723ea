// Stand-in for com.zlw.main.recorderlib.recorder.RecordService (RecorderLib, not served by a registry):
// records the microphone through AudioRecord (16 kHz, mono, 16 bit) into a PCM or WAV file in the record
// folder, and tells its listeners of the data, the loudness and the finished file. MP3 is written as WAV.
package com.zlw.main.recorderlib.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A static recorder on a plain thread rather than an Android Service; the context passed to start
 * and stop is ignored, and there is no pause or resume.
 */
public class RecordService {
    private static final int SAMPLE_RATE = 16000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static RecordConfig.RecordFormat format = RecordConfig.RecordFormat.WAV;
    private static String recordDir = "";
    private static volatile RecordHelper.RecordState state = RecordHelper.RecordState.IDLE;
    private static RecordDataListener dataListener;
    private static RecordResultListener resultListener;
    private static RecordSoundSizeListener soundSizeListener;

    private RecordService() {
    }

    /** Changes the file format; refused (false) while recording. */
    public static boolean changeFormat(RecordConfig.RecordFormat recordFormat) {
        if (state != RecordHelper.RecordState.IDLE) {
            return false;
        }
        format = recordFormat;
        return true;
    }

    public static void changeRecordDir(String dir) {
        recordDir = dir;
    }

    public static RecordHelper.RecordState getState() {
        return state;
    }

    public static void setRecordDataListener(RecordDataListener listener) {
        dataListener = listener;
    }

    public static void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public static void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        soundSizeListener = listener;
    }

    public static void startRecording(Context context) {
        if (state == RecordHelper.RecordState.RECORDING) {
            return;
        }
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US).format(new Date());
        String extension = format == RecordConfig.RecordFormat.PCM ? ".pcm" : ".wav";
        File file = new File(recordDir, name + extension);
        // The stub sets only IDLE, RECORDING and STOP; with no pause, PAUSE never occurs, unlike
        // the library.
        state = RecordHelper.RecordState.RECORDING;
        new Thread(() -> record(file), "RecordService").start();
    }

    public static void stopRecording(Context context) {
        if (state == RecordHelper.RecordState.RECORDING) {
            state = RecordHelper.RecordState.STOP;
        }
    }

    private static void record(File file) {
        int bufferSize = Math.max(2048, AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT));
        boolean wav = !file.getName().endsWith(".pcm");
        AudioRecord audioRecord = null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (wav) {
                out.write(new byte[44]);
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize];
            while (state == RecordHelper.RecordState.RECORDING) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    continue;
                }
                out.write(buffer, 0, read);
                final byte[] data = java.util.Arrays.copyOf(buffer, read);
                final int db = decibels(data);
                MAIN.post(() -> {
                    if (dataListener != null) {
                        dataListener.onData(data);
                    }
                    if (soundSizeListener != null) {
                        soundSizeListener.onSoundSize(db);
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
        } finally {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                audioRecord.release();
            }
        }
        if (file.exists() && wav) {
            writeWavHeader(file);
        }
        state = RecordHelper.RecordState.IDLE;
        if (file.exists()) {
            MAIN.post(() -> {
                if (resultListener != null) {
                    resultListener.onResult(file);
                }
            });
        }
    }

    /** Loudness of 16-bit little-endian samples: 20·log10 of their mean absolute value. */
    private static int decibels(byte[] data) {
        long sum = 0;
        int samples = data.length / 2;
        for (int i = 0; i + 1 < data.length; i += 2) {
            sum += Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
        }
        double mean = samples == 0 ? 0 : (double) sum / samples;
        return mean < 1 ? 0 : (int) (20 * Math.log10(mean));
    }

    private static void writeWavHeader(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long dataSize = raf.length() - 44;
            int byteRate = SAMPLE_RATE * 2;
            java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt((int) (dataSize + 36)).put("WAVE".getBytes());
            header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                    .putInt(byteRate).putShort((short) 2).putShort((short) 16);
            header.put("data".getBytes()).putInt((int) dataSize);
            raf.seek(0);
            raf.write(header.array());
        } catch (IOException e) {
            file.delete();
        }
    }
}
