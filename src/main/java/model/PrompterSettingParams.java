package model;

import java.io.Serializable;

/**
 * The teleprompter's display settings handed to its settings dialog: font size, scroll speed and
 * text colour (hex without '#'). The screens name them differently (textSize, animationSpeed,
 * fontColor); those names read and write the same values.
 */
public class PrompterSettingParams implements Serializable {
    private int fontSize = 20;
    private int speed = 1;
    private String color;

    public int getFontSize() { return fontSize; }
    public void setFontSize(int fontSize) { this.fontSize = fontSize; }
    public int getTextSize() { return fontSize; }
    public void setTextSize(int textSize) { this.fontSize = textSize; }
    public int getSpeed() { return speed; }
    public void setSpeed(int speed) { this.speed = speed; }
    public int getAnimationSpeed() { return speed; }
    public void setAnimationSpeed(int speed) { this.speed = speed; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getFontColor() { return color; }
    public void setFontColor(String color) { this.color = color; }
}
