// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// An audio of one or more sounds: it plays on the stand-in clock and exports a copy of its first sound.
package com.vecore;

import android.content.Context;

import com.vecore.exception.InvalidArgumentException;
import com.vecore.listener.ExportListener;
import com.vecore.models.AudioConfig;
import com.vecore.models.AudioWavePointInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class VirtualAudio extends BaseVirtual implements PlayerControl {
    private final Context context;
    private final List<Music> musics = new ArrayList<>();
    private final Playback playback = new Playback();
    private PlayerListener listener;
    private Exporter exporter;

    public VirtualAudio(Context context) {
        this.context = context;
        playback.setListener(new Playback.Listener() {
            @Override
            public void onPrepared() {
                if (listener != null) {
                    listener.onPlayerPrepared();
                }
            }

            @Override
            public void onPosition(float seconds) {
                if (listener != null) {
                    listener.onGetCurrentPosition(seconds);
                }
            }

            @Override
            public void onCompletion() {
                if (listener != null) {
                    listener.onPlayerCompletion();
                }
            }
        });
    }

    public void addMusic(Music music) throws InvalidArgumentException {
        addMusic(music, false);
    }

    public void addMusic(Music music, boolean replace) throws InvalidArgumentException {
        if (music == null) {
            throw new InvalidArgumentException("music is null");
        }
        if (replace) {
            musics.clear();
        }
        musics.add(music);
    }

    public Music addMusic(String path) throws InvalidArgumentException {
        Music music = new Music(path);
        musics.add(music);
        return music;
    }

    /** The end of the last sound on the timeline (or its own length where it sets no timeline). */
    private float length() {
        float d = 0;
        for (Music m : musics) {
            d = Math.max(d, m.getTimelineEnd() > 0 ? m.getTimelineEnd() : m.getTimelineStart() + m.getDuration());
        }
        return d;
    }

    /** Prepares the player with the sounds added. */
    public void build() {
        playback.prepare(length());
    }

    @Override
    public void start() { playback.start(); }

    @Override
    public void pause() { playback.pause(); }

    @Override
    public void stop() { playback.stop(); }

    @Override
    public void seekTo(float seconds) { playback.seekTo(seconds); }

    @Override
    public float getDuration() { return playback.isPrepared() ? playback.getDuration() : length(); }

    @Override
    public float getCurrentPosition() { return playback.getPosition(); }

    @Override
    public boolean isPlaying() { return playback.isPlaying(); }

    @Override
    public void setOnPlaybackListener(PlayerListener listener) { this.listener = listener; }

    /** Stops and empties the audio. */
    public void reset() {
        playback.reset();
        musics.clear();
    }

    public void cleanUp() {
        cancelExport();
        reset();
        listener = null;
    }

    /** Writes the audio to the path: a copy of its first sound. */
    public void export(Context context, String path, AudioConfig config, ExportListener listener) {
        exporter = new Exporter(context);
        exporter.run(musics.isEmpty() ? null : musics.get(0).getMusicPath(), path, (int) (length() * 1000), listener);
    }

    public void cancelExport() {
        if (exporter != null) {
            exporter.cancel();
        }
    }

    /**
     * The loudest sample of each channel in each step (seconds) of a 16-bit PCM WAV file, from start, count steps;
     * null for other files, which only the engine's decoder reads.
     */
    public static AudioWavePointInfo getWavePointInfo(String path, float start, float step, int count) {
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[44];
            in.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))
                    || le16(head, 20) != 1 || le16(head, 34) != 16) {
                return null;
            }
            int channels = le16(head, 22);
            int rate = le16(head, 24) | (le16(head, 26) << 16);
            int frameBytes = channels * 2;
            int framesPerStep = Math.max(1, (int) (rate * step));
            AudioWavePointInfo info = new AudioWavePointInfo();
            byte[] buf = new byte[framesPerStep * frameBytes];
            in.seek(44 + (long) (start * rate) * frameBytes);
            for (int i = 0; i < count; i++) {
                int n = in.read(buf);
                if (n <= 0) {
                    break;
                }
                int left = 0, right = 0;
                for (int f = 0; f + frameBytes <= n; f += frameBytes) {
                    left = Math.max(left, Math.abs((short) le16(buf, f)));
                    right = Math.max(right, Math.abs((short) le16(buf, f + (channels > 1 ? 2 : 0))));
                }
                info.getWavePoints().add(new AudioWavePointInfo.AudioWavePoint(start + i * step, left, right));
            }
            return info;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static int le16(byte[] b, int at) {
        return (b[at] & 0xff) | ((b[at + 1] & 0xff) << 8);
    }
}
