// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models.caption;

/** The style and text of a caption: font, colours, outline, shadow, alignment, spacing, animation. */
public class CaptionItem {
    private String textContent;
    private String hintContent;
    private String fontFile;
    private boolean bold, italic, underline;
    private boolean mask;
    private int textColor = 0xffffffff;
    private boolean outline;
    private int outlineColor;
    private float outlineWidth;
    private boolean shadow;
    private int shadowColor;
    private float shadowRadius, shadowDistance, shadowAngle, shadowAlpha = 1f;
    private float angle;
    private float alpha = 1f;
    private int backgroundColor;
    private int alignmentHor, alignmentVer;
    private float lineSpacing, wordKerning;
    private int ktvColor;
    private int[] animation;
    private boolean animationLoop;

    public String getTextContent() { return textContent; }
    public void setTextContent(String text) { textContent = text; }
    public String getHintContent() { return hintContent; }
    public void setHintContent(String hint) { hintContent = hint; }
    public String getFontFile() { return fontFile; }
    public void setFontFile(String fontFile) { this.fontFile = fontFile; }
    public boolean isBold() { return bold; }
    public void setBold(boolean bold) { this.bold = bold; }
    public boolean isItalic() { return italic; }
    public void setItalic(boolean italic) { this.italic = italic; }
    public boolean isUnderline() { return underline; }
    public void setUnderline(boolean underline) { this.underline = underline; }
    /** true: the text is drawn as a mask (a cut-out shape) instead of as a caption. */
    public void setMask(boolean mask) { this.mask = mask; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; }
    public boolean isOutline() { return outline; }
    public void setOutline(boolean outline) { this.outline = outline; }
    public int getOutlineColor() { return outlineColor; }
    public void setOutlineColor(int color) { outlineColor = color; }
    public float getOutlineWidth() { return outlineWidth; }
    public void setOutlineWidth(float width) { outlineWidth = width; }
    public boolean isShadow() { return shadow; }
    public void setShadow(boolean shadow) { this.shadow = shadow; }
    public void setShadow(int color, float radius, float distance, float angle) {
        shadow = true;
        shadowColor = color;
        shadowRadius = radius;
        shadowDistance = distance;
        shadowAngle = angle;
    }
    public int getShadowColor() { return shadowColor; }
    public float getShadowRadius() { return shadowRadius; }
    public float getShadowDistance() { return shadowDistance; }
    public float getShadowAngle() { return shadowAngle; }
    public float getShadowAlpha() { return shadowAlpha; }
    public void setShadowAlpha(float alpha) { shadowAlpha = alpha; }
    public float getAngle() { return angle; }
    public void setAngle(float angle) { this.angle = angle; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public int getAlignmentHor() { return alignmentHor; }
    public int getAlignmentVer() { return alignmentVer; }
    public void setAlignment(int hor, int ver) {
        alignmentHor = hor;
        alignmentVer = ver;
    }
    public float getLineSpacing() { return lineSpacing; }
    public void setLineSpacing(float spacing) { lineSpacing = spacing; }
    public float getWordKerning() { return wordKerning; }
    public void setWordKerning(float kerning) { wordKerning = kerning; }
    public int getKtvColor() { return ktvColor; }
    public void setKtvColor(int color) { ktvColor = color; }
    /** Sets the in (1) or out (2) animation: its id, and its duration in milliseconds. */
    public void setAnimation(int type, int animId, int durationMs, int delayMs, boolean loop) {
        animation = new int[]{type, animId, durationMs, delayMs};
        animationLoop = loop;
    }
    /** The same with the animation panel's durations in seconds. */
    public void setAnimation(int type, int animId, float duration, float cycleDuration, boolean loop) {
        setAnimation(type, animId, Math.round(duration * 1000), Math.round(cycleDuration * 1000), loop);
    }
    public int[] getAnimation() { return animation; }

    /** The stand-in draws nothing: a refresh has no work to do. */
    public void refreshEffect() {
    }
}
