package com.valnero.animation.data;

/**
 * A "3D" video effect: a video shown through a second, black-and-white mask video of the same
 * length (white shows the video, black lets the captions behind show through).
 */
public class Video3D {

    private String videoPath;
    private String maskVideoPath;

    public Video3D(String videoPath, String maskVideoPath) {
        this.videoPath = videoPath;
        this.maskVideoPath = maskVideoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getMaskVideoPath() {
        return maskVideoPath;
    }

    public void setMaskVideoPath(String maskVideoPath) {
        this.maskVideoPath = maskVideoPath;
    }
}
