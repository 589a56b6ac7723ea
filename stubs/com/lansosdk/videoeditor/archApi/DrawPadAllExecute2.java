// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.videoeditor.archApi;

import android.content.Context;
import android.graphics.Bitmap;

import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.GifLayer;
import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.box.VideoFrameLayer;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports a pad of width x height for durationUs in the background: runs every frame (layer
 * animations and canvas runnables), posts progress to the main thread for each one, then writes
 * the output file (a copy of the first video added, else of the first sound, else an empty file)
 * and posts completion with its path, or an error when it can't be written. MediaInfo reads the
 * written video as the pad's size, frame rate and duration, with sound when a sound or a video with
 * sound went in. Without a valid key (LanSoEditor) it runs nothing and posts an error.
 */
public class DrawPadAllExecute2 {
    public static final int ERROR_WRITE = -1;
    private static final int ERROR_KEY = -2;

    private final DrawPad pad;
    private final List<String> inputs = new ArrayList<>();
    private final List<AudioLayer> audioLayers = new ArrayList<>();
    private OnBridaTixSDKProgressListener progressListener;
    private OnBridaTixSDKCompletedListener completedListener;
    private OnBridaTixSDKErrorListener errorListener;
    private String outputPath;

    public DrawPadAllExecute2(Context context, int width, int height, long durationUs) throws Exception {
        if (width <= 0 || height <= 0 || durationUs <= 0) {
            throw new Exception("DrawPadAllExecute2: bad size " + width + "x" + height + " or duration " + durationUs);
        }
        this.pad = new DrawPad(width, height, durationUs, false);
    }

    public void setFrameRate(int frameRate) {
        pad.setFrameRate(frameRate);
    }

    public int getPadWidth() {
        return pad.getWidth();
    }

    public int getPadHeight() {
        return pad.getHeight();
    }

    public void setOnBridaTixSDKProgressListener(OnBridaTixSDKProgressListener listener) {
        this.progressListener = listener;
    }

    public void setOnBridaTixSDKCompletedListener(OnBridaTixSDKCompletedListener listener) {
        this.completedListener = listener;
    }

    public void setOnBridaTixSDKErrorListener(OnBridaTixSDKErrorListener listener) {
        this.errorListener = listener;
    }

    public VideoFrameLayer addVideoLayer(LSOVideoOption option) {
        return addVideoLayer(option, 0, pad.getDurationUs(), false, false);
    }

    public VideoFrameLayer addVideoLayer(LSOVideoOption option, long startTimeUs, long endTimeUs,
                                         boolean holdFirstFrame, boolean holdLastFrame) {
        synchronized (inputs) {
            inputs.add(option.getPath());
        }
        return pad.addLayer(new VideoFrameLayer(option, startTimeUs, endTimeUs, holdFirstFrame, holdLastFrame,
                pad.getWidth(), pad.getHeight()));
    }

    public AudioLayer addAudioLayer(String path, long startTimeUs) {
        return addAudioLayer(path, startTimeUs, 0, -1);
    }

    /** A sound from cutStartUs to cutEndUs of its file, starting at startTimeUs of the output. */
    public AudioLayer addAudioLayer(String path, long startTimeUs, long cutStartUs, long cutEndUs) {
        AudioLayer layer = new AudioLayer(path, startTimeUs, cutStartUs, cutEndUs);
        synchronized (audioLayers) {
            audioLayers.add(layer);
        }
        return layer;
    }

    public AudioLayer addAudioLayer(String path, boolean looping, float volume) {
        AudioLayer layer = addAudioLayer(path, 0);
        layer.setLooping(looping);
        layer.setVolume(volume);
        return layer;
    }

    public BitmapLayer addBitmapLayer(Bitmap bitmap) {
        return pad.addBitmapLayer(bitmap);
    }

    public GifLayer addGifLayer(String path) {
        return pad.addGifLayer(path);
    }

    public CanvasLayer addCanvasLayer() {
        return pad.addCanvasLayer();
    }

    /** Starts the export; false when it already runs. */
    public boolean start() {
        if (!LanSoEditor.isKeyValid()) {
            pad.postToMain(() -> {
                if (errorListener != null) {
                    errorListener.onBridaTixSDKError(ERROR_KEY);
                }
            });
            return true;
        }
        outputPath = LanSongFileUtil.newMp4PathInBox();
        pad.setOnDrawPadThreadProgressListener((drawPad, timeUs) -> {
            long duration = drawPad.getDurationUs();
            final int percent = (int) Math.min(100, timeUs * 100 / duration);
            drawPad.postToMain(() -> {
                if (progressListener != null) {
                    progressListener.onBridaTixSDKProgress(timeUs, percent);
                }
            });
        });
        pad.setOnEnd(this::finish);
        return pad.start();
    }

    private String firstInput() {
        synchronized (inputs) {
            if (!inputs.isEmpty()) {
                return inputs.get(0);
            }
        }
        synchronized (audioLayers) {
            return audioLayers.isEmpty() ? null : audioLayers.get(0).getPath();
        }
    }

    private void finish() {
        String input = firstInput();
        File out = new File(outputPath);
        boolean written;
        if (input != null && new File(input).isFile()) {
            written = LanSongFileUtil.copyFile(new File(input), out);
        } else {
            try {
                written = out.createNewFile() || out.isFile();
            } catch (IOException e) {
                written = false;
            }
        }
        if (written) {
            boolean sound = !audioLayers.isEmpty();
            for (String in : inputs) {
                MediaInfo info = new MediaInfo(in);
                sound |= info.prepare() && info.isHaveAudio();
            }
            MediaInfo.written(outputPath, pad.getWidth(), pad.getHeight(), pad.getFrameRate(), pad.getDurationUs() / 1000000f, sound);
        }
        final boolean ok = written;
        pad.postToMain(() -> {
            if (ok) {
                if (completedListener != null) {
                    completedListener.onBridaTixSDKCompleted(outputPath);
                }
            } else if (errorListener != null) {
                errorListener.onBridaTixSDKError(ERROR_WRITE);
            }
        });
    }
}
