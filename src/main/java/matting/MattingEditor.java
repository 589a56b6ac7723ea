package matting;

import com.vecore.models.MattingStrokeObject;

/**
 * What the keying (matting) panels ask of the matting screen: the cut-out colour and effect,
 * the background, the frame proportion, and the edge, alpha and offset adjustments.
 */
public interface MattingEditor {
    void setProportion(int proportion);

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
}
