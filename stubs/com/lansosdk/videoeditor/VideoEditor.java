// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.videoeditor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.lansosdk.videoeditor.oldVersion.onVideoEditorProgressListener;

import java.io.File;

/**
 * The engine's command editor. It has no codec: each job writes its output file as a copy of its
 * first input, reports 100 percent to the progress listener and returns the output. Without a valid
 * key (LanSoEditor) a job writes nothing and fails.
 */
public class VideoEditor {
    public static boolean isForceSoftWareEncoder;

    private onVideoEditorProgressListener progressListener;

    public void setOnProgressListener(onVideoEditorProgressListener listener) {
        this.progressListener = listener;
    }

    /** Copies src to dst (a new box path with src's suffix when dst is null); null on failure. */
    protected String copyJob(String src, String dst) {
        if (!LanSoEditor.isKeyValid() || src == null || !new File(src).isFile()) {
            return null;
        }
        String out = dst != null ? dst : LanSongFileUtil.createFile(LanSongFileUtil.getFileSuffix(src));
        if (!LanSongFileUtil.copyFile(new File(src), new File(out))) {
            return null;
        }
        if (progressListener != null) {
            progressListener.onProgress(this, 100);
        }
        return out;
    }

    /**
     * Runs an ffmpeg-style command: the input follows the first "-i" and the output is the last
     * argument. Returns 0 when the output was written, else -1.
     */
    public int executeVideoEditor(String[] command) {
        if (command == null || command.length < 3) {
            return -1;
        }
        String input = null;
        for (int i = 0; i < command.length - 1; i++) {
            if ("-i".equals(command[i])) {
                input = command[i + 1];
                break;
            }
        }
        return copyJob(input, command[command.length - 1]) != null ? 0 : -1;
    }

    public String executeGetVideoTrack(String videoPath) {
        return copyJob(videoPath, LanSongFileUtil.newMp4PathInBox());
    }

    /** Writes the input into a new file of the box folder with the given format as its suffix. */
    public String executeChangeFormat(String input, String format) {
        return copyJob(input, LanSongFileUtil.createFile(format));
    }

    public String executeVideoCompress(String input, float ratio) {
        return copyJob(input, LanSongFileUtil.newMp4PathInBox());
    }

    /** A frame of the video near its start, scaled to width x height; null when none is read. */
    public static Bitmap createVideoThumbnail(String videoPath, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
        if (frame == null || width <= 0 || height <= 0) {
            return frame;
        }
        return Bitmap.createScaledBitmap(frame, width, height, true);
    }
}
