package matting;

import com.vecore.models.MattingStrokeObject;

/**
 * What the keying (matting) panels ask of the matting screen: the cut-out colour and effect,
 * the background, the frame proportion, the edge, alpha and offset adjustments, and the sound.
 */
public interface MattingEditor {
    void setProportion(float aspect);

    void pauseVideo();

    void setBgColor(int color);

    void setColor(int color);

    boolean isColorShifting();

    void setLine(float value);

    void setAlpha(float value);

    void setOffsetX(float value);

    void setOffsetY(float value);

    String getPath();

    void useOriginalBg();

    void openStraw(boolean open);

    void openSwatches(boolean open);

    void setBgImage(int position, String path);

    void setMattingEffect(int position, MattingStrokeObject strokeObject, boolean enabled);

    /** The video's own sound, 0 to 100. */
    void setVideoVolume(int volume);

    /** The added music's level, 0 to 100. */
    void setAudioVolume(int volume);

    /** Opens the music choice. */
    void chooseMusic();

    /** Opens the music choice to replace the music added. */
    void replaceMusic();
}
