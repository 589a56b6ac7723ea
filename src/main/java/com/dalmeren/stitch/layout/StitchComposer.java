/*
 * Turns a set of placed videos into one argument list for the video editor and runs it. The inputs
 * are the videos in rect order, then one background input at index rects.length. The filter graph
 * scales the background to the output size and overlays each scaled video at its rect in turn, so
 * a later rect is drawn over an earlier one. It mixes the sound of every video that has audio at
 * its own volume. It cuts the output at the longest prepared video and encodes it as H.264 in
 * yuv420p.
 */
package com.dalmeren.stitch.layout;

import android.text.TextUtils;

import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.lansosdk.videoeditor.oldVersion.onVideoEditorProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.PhotoRectInfo;

/**
 * Renders the stitched video: each video scaled to its rect and overlaid on a width x height
 * background (a colour or an image), its sound mixed at its volume, as long as the longest video.
 */
public class StitchComposer {
    /**
     * Indexed like the rects; an input past the end of this array is mixed at volume 1.
     */
    private float[] volumes = new float[0];
    private onVideoEditorProgressListener progressListener;

    public void setVolumes(float[] volumes) {
        this.volumes = volumes == null ? new float[0] : volumes.clone();
    }

    public void setProgressListener(onVideoEditorProgressListener listener) {
        this.progressListener = listener;
    }

    /** Returns the output path, or "" when the render failed. */
    public String stitch(int width, int height, String background, PhotoRectInfo... rects) {
        // The output path is always the last argument, and stitch reads it back from there.
        String[] command = buildCommand(width, height, background, rects, LanSongFileUtil.newMp4PathInBox());
        VideoEditor editor = new VideoEditor();
        editor.setOnProgressListener(progressListener);
        String output = command[command.length - 1];
        // Success needs both exit code 0 and an output file on disk; anything else gives "".
        return editor.executeVideoEditor(command) == 0 && new File(output).isFile() ? output : "";
    }

    String[] buildCommand(int width, int height, String background, PhotoRectInfo[] rects, String output) {
        List<String> cmd = new ArrayList<>();
        cmd.add("-y");
        float duration = 0;
        List<Integer> withAudio = new ArrayList<>();
        for (int i = 0; i < rects.length; i++) {
            cmd.add("-i");
            cmd.add(rects[i].path);
            MediaInfo info = new MediaInfo(rects[i].path);
            // A video that fails to prepare stays an input, but it adds neither duration nor
            // audio.
            if (info.prepare()) {
                duration = Math.max(duration, info.vDuration);
                if (info.isHaveAudio()) {
                    withAudio.add(i);
                }
            }
        }
        int bgIndex = rects.length;
        // A value that is not empty and does not start with '#' is taken as an image and looped.
        // Otherwise it becomes a colour source: "#000000" gives "000000", and empty gives black.
        if (!TextUtils.isEmpty(background) && !background.startsWith("#")) {
            cmd.add("-loop");
            cmd.add("1");
            cmd.add("-i");
            cmd.add(background);
        } else {
            String color = TextUtils.isEmpty(background) ? "000000" : background.substring(1);
            cmd.add("-f");
            cmd.add("lavfi");
            cmd.add("-i");
            cmd.add(String.format(Locale.US, "color=c=0x%s:s=%dx%d", color, even(width), even(height)));
        }
        StringBuilder filter = new StringBuilder();
        // For two rects on 720x1280 the graph reads
        // [2:v]scale=720:1280,setsar=1[bg0];[0:v]...[v0];[bg0][v0]overlay=x:y[bg1];[1:v]...[v1];[bg1][v1]overlay=x:y[bg2].
        // The last label, [bg2], is the video output.
        filter.append(String.format(Locale.US, "[%d:v]scale=%d:%d,setsar=1[bg0];", bgIndex, even(width), even(height)));
        for (int i = 0; i < rects.length; i++) {
            PhotoRectInfo r = rects[i];
            filter.append(String.format(Locale.US, "[%d:v]scale=%d:%d,setsar=1[v%d];", i, even(r.width), even(r.height), i));
            filter.append(String.format(Locale.US, "[bg%d][v%d]overlay=%d:%d[bg%d];", i, i, r.x, r.y, i + 1));
        }
        String videoOut = "[bg" + rects.length + "]";
        String audioOut = null;
        if (!withAudio.isEmpty()) {
            for (int i : withAudio) {
                float volume = i < volumes.length ? volumes[i] : 1f;
                // Labels exist only for inputs with audio. A volume of 0.5 is written as
                // volume=0.50.
                filter.append(String.format(Locale.US, "[%d:a]volume=%.2f[a%d];", i, volume, i));
            }
            for (int i : withAudio) {
                filter.append("[a").append(i).append(']');
            }
            // amix takes the labels in input order and runs as long as the longest of them.
            filter.append(String.format(Locale.US, "amix=inputs=%d:duration=longest[aout];", withAudio.size()));
            audioOut = "[aout]";
        }
        // Drops the trailing ';'. The background step always adds one, so the builder is never
        // empty here.
        filter.setLength(filter.length() - 1);
        cmd.add("-filter_complex");
        cmd.add(filter.toString());
        cmd.add("-map");
        cmd.add(videoOut);
        if (audioOut != null) {
            cmd.add("-map");
            cmd.add(audioOut);
        }
        // With no prepared input the duration stays 0 and no -t limit is added.
        if (duration > 0) {
            cmd.add("-t");
            cmd.add(String.format(Locale.US, "%.3f", duration));
        }
        cmd.add("-c:v");
        cmd.add("libx264");
        cmd.add("-pix_fmt");
        cmd.add("yuv420p");
        cmd.add(output);
        return cmd.toArray(new String[0]);
    }

    /**
     * Sizes are rounded down to even, with a floor of 2. For example, 721 gives 720 and 1 gives 2.
     */
    private static int even(int value) {
        return Math.max(2, value & ~1);
    }
}
