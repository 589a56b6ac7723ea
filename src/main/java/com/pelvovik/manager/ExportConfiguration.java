package com.pelvovik.manager;

import com.vecore.BaseVirtual;

/**
 * How the editor exports: the video's shorter side, bit rate and frame rate, the watermark and
 * trailer, where the file is saved, and whether the host shows its own export guide.
 */
public class ExportConfiguration {

    public static final int DEFAULT_VIDEO_MIN_SIDE = 720;
    public static final int DEFAULT_VIDEO_FRAME_RATE = 30;
    /**
     * Megabits a second.
     */
    public static final double DEFAULT_VIDEO_BITRATE = 4;

    private int videoMinSide = DEFAULT_VIDEO_MIN_SIDE;
    private double videoBitRate = DEFAULT_VIDEO_BITRATE;
    private int videoFrameRate = DEFAULT_VIDEO_FRAME_RATE;
    private boolean watermark;
    private boolean useCustomExportGuide;
    private boolean exportDialog = true;
    private String artist;
    private String relative_path_audio;
    public String saveDir;
    public boolean saveToAlbum = true;
    public String trailerPath;
    public float trailerDuration;
    public float trailerFadeDuration;

    public int getVideoMinSide() {
        return videoMinSide;
    }

    /**
     * Fills size with the output for this aspect ratio (width / height): the shorter side is the
     * minimum side and the longer one follows the ratio, both even for the encoder.
     */
    public void getVideoOutputSize(float aspectRatio, BaseVirtual.Size size) {
        if (aspectRatio <= 0) {
            aspectRatio = 1;
        }
        int width;
        int height;
        if (aspectRatio >= 1) {
            height = videoMinSide;
            width = Math.round(videoMinSide * aspectRatio);
        } else {
            width = videoMinSide;
            height = Math.round(videoMinSide / aspectRatio);
        }
        size.width = width - width % 2;
        size.height = height - height % 2;
    }

    public int getVideoBitRateBps() {
        return (int) (videoBitRate * 1000 * 1000);
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public void setExportVideoFrameRate(int frameRate) {
        videoFrameRate = frameRate;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public boolean isUseCustomExportGuide() {
        return useCustomExportGuide;
    }

    public boolean isExportDialog() {
        return exportDialog;
    }

    public String getArtist() {
        return artist;
    }

    public String getRelative_path_audio() {
        return relative_path_audio;
    }
}
