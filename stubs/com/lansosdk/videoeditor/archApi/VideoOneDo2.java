// Stand-in for the video engine com.lansosdk (not served by any registry): a plain replacement, no GL drawing.
package com.lansosdk.videoeditor.archApi;

import android.content.Context;

import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.box.VideoOneDoRunnable;
import com.lansosdk.videoeditor.MediaInfo;

/**
 * One job on one video (cut, resize). It has no codec: the output file in the box folder is a
 * copy of the input, with progress, then completion or error, on the main thread.
 */
public class VideoOneDo2 {
    private final String inputPath;
    private final MediaInfo info;
    private int padWidth;
    private int padHeight;
    private long cutStartUs;
    private long cutEndUs;
    private OnBridaTixSDKProgressListener progressListener;
    private OnBridaTixSDKCompletedListener completedListener;
    private OnBridaTixSDKErrorListener errorListener;

    public VideoOneDo2(Context context, String path) throws Exception {
        this.info = new MediaInfo(path);
        if (!info.prepare()) {
            throw new Exception("VideoOneDo2: can't read " + path);
        }
        this.inputPath = path;
        this.padWidth = info.getWidth();
        this.padHeight = info.getHeight();
        this.cutEndUs = info.getDurationUs();
    }

    public void setDrawPadSize(int width, int height) {
        this.padWidth = width;
        this.padHeight = height;
    }

    public int getDrawPadWidth() {
        return padWidth;
    }

    public int getDrawPadHeight() {
        return padHeight;
    }

    public void setCutDuration(long startUs, long endUs) {
        this.cutStartUs = startUs;
        this.cutEndUs = endUs;
    }

    public void setOnVideoOneDoProgressListener(OnBridaTixSDKProgressListener listener) {
        this.progressListener = listener;
    }

    public void setOnVideoOneDoCompletedListener(OnBridaTixSDKCompletedListener listener) {
        this.completedListener = listener;
    }

    public void setOnVideoOneDoErrorListener(OnBridaTixSDKErrorListener listener) {
        this.errorListener = listener;
    }

    public void start() {
        VideoOneDoRunnable runnable = new VideoOneDoRunnable(inputPath, LanSongFileUtil.newMp4PathInBox(),
                Math.max(0, cutEndUs - cutStartUs));
        runnable.setListeners(progressListener, completedListener, errorListener);
        runnable.start();
    }
}
