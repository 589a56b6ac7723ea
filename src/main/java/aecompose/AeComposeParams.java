package aecompose;

import java.util.ArrayList;
import java.util.List;

/**
 * What an AE template render takes: the animation json, the background video, the colour and mask
 * videos of its effect layer, the sound (null for none), the pictures that replace the template's
 * own, and extra mask videos.
 */
public class AeComposeParams {
    private final String jsonPath;
    private final String videoBgPath;
    private final String colorPath;
    private final String maskPath;
    private final String audioPath;
    private List<String> replaceImages = new ArrayList<>();
    private List<String> picturePaths = new ArrayList<>();
    private String renderedMaskPath;
    private String configMaskPath;

    public AeComposeParams(String jsonPath, String videoBgPath, String colorPath, String maskPath, String audioPath) {
        this.jsonPath = jsonPath;
        this.videoBgPath = videoBgPath;
        this.colorPath = colorPath;
        this.maskPath = maskPath;
        this.audioPath = audioPath;
    }

    public void setReplaceImages(List<String> replaceImages) {
        this.replaceImages = replaceImages != null ? replaceImages : new ArrayList<>();
    }

    public void setPicturePaths(List<String> picturePaths) {
        this.picturePaths = picturePaths != null ? picturePaths : new ArrayList<>();
    }

    /** The two mask videos laid over the render: one rendered before, and the template config's. */
    public void setVideoPaths(String renderedMaskPath, String configMaskPath) {
        this.renderedMaskPath = renderedMaskPath;
        this.configMaskPath = configMaskPath;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    public String getVideoBgPath() {
        return videoBgPath;
    }

    public String getColorPath() {
        return colorPath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public List<String> getReplaceImages() {
        return replaceImages;
    }

    public List<String> getPicturePaths() {
        return picturePaths;
    }

    public String getRenderedMaskPath() {
        return renderedMaskPath;
    }

    public String getConfigMaskPath() {
        return configMaskPath;
    }
}
