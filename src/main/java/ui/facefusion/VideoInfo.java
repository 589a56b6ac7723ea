/*
 * Serializable holder for a video URL and an int state, with plain getters and setters. The state
 * defaults to 0 and its values are not defined here.
 */
package ui.facefusion;

import java.io.Serializable;

public class VideoInfo implements Serializable {


    private String videoUrl;

    private int state;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
