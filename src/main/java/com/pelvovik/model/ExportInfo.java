package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vecore.models.VideoConfig;

/**
 * The export settings of the editor: the short side of a video (480, 720, 1080) and of a GIF
 * (240, 320, 640), the frame rate, whether a GIF is made and the video type of the export menu.
 */
public class ExportInfo implements Parcelable {

    private int minSide = 720;
    private int minGIFSide = 320;
    private int fps = 30;
    private boolean gifMode;
    private int videoType;

    public ExportInfo() {
    }

    public int getMinSide() {
        return minSide;
    }

    public void setMinSide(int minSide) {
        this.minSide = minSide;
    }

    public int getMinGIFSide() {
        return minGIFSide;
    }

    public void setMinGIFSide(int minGIFSide) {
        this.minGIFSide = minGIFSide;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public boolean isGIFMode() {
        return gifMode;
    }

    public void setGIFMode(boolean gifMode) {
        this.gifMode = gifMode;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    /** The video's short side as shown on the size button, e.g. "720P". */
    public String getResolution() {
        return minSide + "P";
    }

    /**
     * The engine config for a GIF or a video of aspect ratio asp (width / height): its short side
     * is the chosen one, at the chosen frame rate, on the background colour.
     */
    public VideoConfig getVideoConfig(boolean gif, float asp, int backgroundColor) {
        int side = gif ? minGIFSide : minSide;
        VideoConfig config = new VideoConfig();
        if (asp > 0) {
            if (asp >= 1) {
                config.setVideoSize(Math.round(side * asp), side);
            } else {
                config.setVideoSize(side, Math.round(side / asp));
            }
        }
        config.setAspectRatio(side, asp);
        config.setVideoFrameRate(fps);
        config.setBackgroundColor(backgroundColor);
        return config;
    }

    protected ExportInfo(Parcel in) {
        minSide = in.readInt();
        minGIFSide = in.readInt();
        fps = in.readInt();
        gifMode = in.readByte() != 0;
        videoType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minSide);
        dest.writeInt(minGIFSide);
        dest.writeInt(fps);
        dest.writeByte((byte) (gifMode ? 1 : 0));
        dest.writeInt(videoType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExportInfo> CREATOR = new Creator<ExportInfo>() {
        @Override
        public ExportInfo createFromParcel(Parcel in) {
            return new ExportInfo(in);
        }

        @Override
        public ExportInfo[] newArray(int size) {
            return new ExportInfo[size];
        }
    };
}
