package app.audio;

/** The audio a scene is cut from: the file and its length in milliseconds. */
public class ClipAudioInfo {

    private String sourcePath;
    private int duration;

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
