/*
 * Holds the logo settings as a plain bean: every field has a getter and a setter that store values
 * as given, and only the image list is guarded against null. A fresh instance is a text logo with
 * empty text, size 40, white text and a black border colour at width 0.
 */
package logo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The watermark logo the user sets: either a text drawn with a style (size, font file, colours,
 * border, gradient, shadow) or one of the chosen images, where it stands on the video, and whether
 * it is shown. Stored as JSON by LocalData.
 */
public class LogoSetting implements Serializable {
    /**
     * False by default, so a new setting shows no logo until it is switched on.
     */
    private boolean open;
    private boolean cust;
    private boolean textType = true;
    private String text = "";
    private int textSize = 40;
    private String textFont;
    /**
     * Colours are kept as strings in the same hex form as these defaults.
     */
    private String textColor = "#FFFFFF";
    private int borderWidth;
    private String borderColor = "#000000";
    private boolean gradient;
    /**
     * Null until set, as are the shadow colour and the font; the gradient flag is stored apart
     * from these colours.
     */
    private String[] gradientColors;
    private String shadowColor;
    private int shadowRadius;
    private List<String> imgs = new ArrayList<>();
    /**
     * Both start at 0, and their setters accept any value.
     */
    private int index;
    private int position;

    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
    public boolean isCust() { return cust; }
    public void setCust(boolean cust) { this.cust = cust; }
    public boolean isTextType() { return textType; }
    public void setTextType(boolean textType) { this.textType = textType; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getTextSize() { return textSize; }
    public void setTextSize(int textSize) { this.textSize = textSize; }
    public String getTextFont() { return textFont; }
    public void setTextFont(String textFont) { this.textFont = textFont; }
    public String getTextColor() { return textColor; }
    public void setTextColor(String textColor) { this.textColor = textColor; }
    public int getBorderWidth() { return borderWidth; }
    public void setBorderWidth(int borderWidth) { this.borderWidth = borderWidth; }
    public String getBorderColor() { return borderColor; }
    public void setBorderColor(String borderColor) { this.borderColor = borderColor; }
    public boolean isGradient() { return gradient; }
    public void setGradient(boolean gradient) { this.gradient = gradient; }
    public String[] getGradientColors() { return gradientColors; }
    public void setGradientColors(String[] gradientColors) { this.gradientColors = gradientColors; }
    public String getShadowColor() { return shadowColor; }
    public void setShadowColor(String shadowColor) { this.shadowColor = shadowColor; }
    public int getShadowRadius() { return shadowRadius; }
    public void setShadowRadius(int shadowRadius) { this.shadowRadius = shadowRadius; }
    /**
     * Replaces a null list, which setImgs can leave, with a new empty one kept in the field, so
     * callers may add to it.
     */
    public List<String> getImgs() { if (imgs == null) imgs = new ArrayList<>(); return imgs; }
    /**
     * Keeps the given list itself, not a copy.
     */
    public void setImgs(List<String> imgs) { this.imgs = imgs; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
}
