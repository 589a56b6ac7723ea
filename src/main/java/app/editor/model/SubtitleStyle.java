/*
 * Per-character subtitle style holding text, a time window and drawing attributes such as font,
 * shadow, border, gradient, glow and spacing. The Subtitle constructor derives one style from a
 * whole subtitle by splitting its duration evenly over the subtitle's text length and placing this
 * style at slot index. copy and clone each build a new instance but carry different sets of
 * fields, and toString dumps the object as JSON through Gson.
 */
package app.editor.model;

import com.dalmeren.subtitles.entity.Subtitle;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * @Description: 字幕样式。
 */
public class SubtitleStyle implements Serializable, Cloneable {
    /**
     * Static fields are shared by every instance and skipped by Gson and by Java serialization, so
     * the transient modifier changes nothing here.
     */
    public static final transient int DEFAULT_DURATION = 2000;
    /**
     * Initial font color of every new style until a setter or the Subtitle constructor replaces
     * it.
     */
    public static final transient String DEFAULT_COLOR = "#FEE231";

    private String text = "";

    private int index; //index
    private int size = 15; //font size
    private String color = DEFAULT_COLOR; //font color
    private String typeface; //typeface
    private long startTimeMs = 0; //start time ms
    /**
     * Stays -1 unless it is set or computed from a subtitle with non-empty text, so a negative end
     * marks a style whose window was never derived.
     */
    private long endTimeMs = -1; //end time ms

    private boolean bold;//bold
    private boolean slant;//slant
    private boolean underlined;//underlined
    private boolean solid;//solid
    private int shadowOffsetX = 5;//shadow offset x
    private int shadowOffsetY = 5;//shadow offset y
    private float shadowRadius = 0;//shadow radius
    private String shadowColor;//shadow color like "#FF8010"
    private int borderWidth;//border width
    private String borderColor;//border color
    private boolean gradient;//gradient
    private String[] gradientColors; //gradient colors
    private float[] gradientPosition; //gradient positions
    private boolean glow;//glow
    private int spacingX;//spacing x
    private int spacingY;//spacing y

    /**
     * The selection flag appears in the Gson output, but neither copy nor the Subtitle constructor
     * sets it, so new styles start unselected.
     */
    private boolean isSelect = false;

    ///////////////////////////////////Setter/Getter///////////////////////////////////////////

    public String getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public String getColor() {
        return color;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    public String[] getGradientColors() {
        return gradientColors;
    }

    public float[] getGradientPosition() {
        return gradientPosition;
    }

    public int getIndex() {
        return index;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public int getShadowOffsetX() {
        return shadowOffsetX;
    }

    public int getShadowOffsetY() {
        return shadowOffsetY;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public int getSize() {
        return size;
    }

    public int getSpacingX() {
        return spacingX;
    }

    public int getSpacingY() {
        return spacingY;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public String getText() {
        return text;
    }

    public String getTypeface() {
        return typeface;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isGlow() {
        return glow;
    }

    public boolean isGradient() {
        return gradient;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public boolean isSlant() {
        return slant;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEndTimeMs(long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    public void setGlow(boolean glow) {
        this.glow = glow;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public void setGradientColors(String[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    public void setGradientPosition(float[] gradientPosition) {
        this.gradientPosition = gradientPosition;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowOffsetX(int shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    public void setShadowOffsetY(int shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSlant(boolean slant) {
        this.slant = slant;
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
    }

    public void setSpacingX(int spacingX) {
        this.spacingX = spacingX;
    }

    public void setSpacingY(int spacingY) {
        this.spacingY = spacingY;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    /**
     * Builds a fresh style carrying size, the bold, underline and slant flags, the gradient
     * fields, color, typeface, shadow, text and border. Index, times, solid, glow, spacing and
     * selection stay at field defaults (start 0, end -1, spacing 0). The gradient arrays are
     * passed by reference, so the copy and the original share them.
     */
    public SubtitleStyle copy(){
        SubtitleStyle style = new SubtitleStyle();
        style.setSize(this.getSize());
        style.setBold(this.isBold());
        style.setUnderlined(this.isUnderlined());
        style.setSlant(this.isSlant());
        style.setGradient(this.isGradient());
        style.setGradientColors(this.getGradientColors());
        style.setGradientPosition(this.getGradientPosition());
        style.setColor(this.getColor());
        style.setTypeface(this.getTypeface());
        style.setShadowRadius(this.getShadowRadius());
        style.setShadowOffsetX(this.getShadowOffsetX());
        style.setShadowOffsetY(this.getShadowOffsetY());
        style.setShadowColor(this.getShadowColor());
        style.setText(this.getText());
        style.setBorderWidth(this.getBorderWidth());
        style.setBorderColor(this.getBorderColor());
        return style;
    }

    /**
     * Object.clone gives a shallow field-for-field copy, so unlike copy it keeps index and timing,
     * but it still shares the gradient arrays. If the exception is caught, null is returned.
     */
    @Override
    public Object clone() {
        SubtitleStyle style = null;
        try{
            style = (SubtitleStyle) super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return style;
    }

    /**
     * Creates a Gson instance on each call and serializes every non-static, non-transient field,
     * including isSelect.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public SubtitleStyle() {
    }

    /**
     * Copies font and effect settings from the subtitle, then gives this style an equal share of
     * the subtitle's time based on its text length.
     */
    public SubtitleStyle(int index, Subtitle subtitle,String text) {
        this.index = index;
        this.text =text;

        size = subtitle.getSize();
        color = subtitle.getColor();
        typeface = subtitle.getTypeface();

        // Prevents division by zero: with empty subtitle text, start stays 0 and end stays -1.
        // subtitle.getText() must not be null, or length() throws.
        if (subtitle.getText().length() > 0) {
            // Integer division truncates. A 1000 to 4000 ms subtitle with text "abc" gives 1000 ms
            // per character, so index 1 spans 2000 to 3000. Over 0 to 1000 ms the share is 333, so
            // index 2 spans 666 to 999. The divisor comes from the subtitle's text, not the text
            // argument.
            long duration = (subtitle.getEndTimeMs() - subtitle.getStartTimeMs()) / subtitle.getText().length();//每个字的时长
            this.startTimeMs = subtitle.getStartTimeMs() + duration * index;
            this.endTimeMs = subtitle.getStartTimeMs() + duration * (index + 1);
        }

        bold = subtitle.isBold();
        slant = subtitle.isSlant();
        underlined = subtitle.isUnderlined();
        solid = subtitle.isSolid();

        shadowOffsetX = subtitle.getShadowOffsetX();
        shadowOffsetY = subtitle.getShadowOffsetY();
        shadowRadius = subtitle.getShadowRadius();
        shadowColor = subtitle.getShadowColor();
        borderWidth = subtitle.getBorderWidth();
        borderColor = subtitle.getBorderColor();
        // isGradient reports false until setGradient(true) is called, even though the gradient
        // colors and positions are copied from the subtitle.
        gradient = false;
        gradientColors = subtitle.getGradientColors();
        gradientPosition = subtitle.getGradientPosition();
        glow = subtitle.isGlow();
        // Spacing is fixed at 10 in both directions rather than taken from the subtitle.
        spacingX = 10;
        spacingY = 10;
    }
}
