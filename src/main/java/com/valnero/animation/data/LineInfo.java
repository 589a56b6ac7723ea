/*
 * Holds the style, timing, layout and per-word data of one caption line, plus static helpers that
 * turn compact style strings into field values on a given instance. The border and shadow setters
 * also push their value into each WordInfo in the current word list, so per-word styling follows
 * line-level edits. setTextWordStyle parses a dash-separated style value and picks one of four
 * render modes; each mode sets a different group of fields. onAlignIndexChange turns the current
 * alignment indices and scale into stored offsets. Instances are serialized with Java
 * serialization, printed as JSON through Gson, and copied with clone.
 */
package com.valnero.animation.data;

import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.valnero.animation.captions.titleAnimation.TitleAnimation;
import com.valnero.animation.utils.EditTextUtils;
import com.valnero.animation.utils.UID;
import com.valnero.animation.widget.handdraw.GestureInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Java serialization of an instance also writes its non-transient object fields, such as
 * TitleAnimation, GestureInfo and the word and key-frame lists, so those types must be
 * Serializable as well.
 */
public class LineInfo implements Serializable, Cloneable {

    /**
     * Render mode values stored in renderMode; setTextWordStyle reads them from the first
     * dash-separated field of a style value.
     */
    public static final int RENDER_MODE_NORMAL = 0;
    public static final int RENDER_MODE_GRADIENT = 1;
    public static final int RENDER_MODE_LINE_POSITION = 2;
    public static final int RENDER_MODE_WORD = 3;

    private long beginTime;
    private long duration;
    /**
     * End hold time in milliseconds, kept apart from beginTime and duration.
     */
    private long endPauseTimeMs; //结束暂留
    private String str;
    private String fontName;
    private String fontPath;
    private String textColor;
    private int textSize;
    private boolean bold;
    private boolean slant;
    private boolean underlined;
    private boolean gradient;
    /**
     * Stop positions for the gradient colors; only the line-position render mode fills this, with
     * one float per comma-separated entry.
     */
    private float[] gradientPosition;
    private String[] gradientColors;
    private String id;
    private String borderColor;
    private float borderWidth;
    private int shadowOffsetX;
    private int shadowOffsetY;
    private float shadowRadius;
    private boolean preludeShowCaption;
    private String centerLineColor;
    private String[] karaokeColors;

    private int subLineMaxWidth;
    private float multiLineShowHeight = 600.0f;
    private boolean karaoke;

    private boolean vertical;


    //字动画样式
    private TitleAnimation titleAnimation = new TitleAnimation();
    //是否是字编辑的模式生成的字幕
    private boolean isTitle;

    //行间距
    private float lineMargin = 0f;
    //字间距
    private float wordMargin = 0;

    /**
     * Stays -1 until setTextWordStyle stores the style type it was given.
     */
    private int textWordStyleId = -1;

    //String型的字符样式特效
    private String textWordStyleValue = "";

    /**
     * One of the RENDER_MODE_* values, though setTextWordStyle stores whatever integer it parses,
     * so other values can appear.
     */
    private int renderMode;

    //是否是外语字幕
    private boolean mIsForeign;

    /**
     * Text color the catch-all branch of setTextWordStyle resets to before its own cases run.
     */
    public static final String DEFAULT_COLOR = "#FEE231";

    public static final float BORDER_WIDTH_RATIO = 30.0f;

    public static final int DEFAULT_SHADOW_RADIUS = 5;

    private String shadowColor = "#FFFFFF";

    /**
     * Per-word styling for word render mode; it can be null after the line-position mode runs,
     * which is why every setter that walks it checks for null first.
     */
    private ArrayList<WordInfo> mWordInfos = new ArrayList<>();


    //遮罩资源
    private String mask;
    //背景图模板
    private String backgroundTemplate;

    private int animationType = 0;
    private ParticleInfo particleInfo;

    private SubtitlePopInfo subtitlePopInfo;
    /**
     * Stays null until the first addKeyFrameData call, and is kept sorted by the elements' natural
     * order.
     */
    private ArrayList<LineInfoKeyFrameData> keyFrameDatas;
    //表情相关
    private String emojiColor;
    private float emojiBorderWidth;
    private String emojiBorderColor;
    private String emojiPath;

    private int jumpIconSize = 50;

    /**
     * onAlignIndexChange reads 0, 1 and 2 as start, middle and end; 1 is the default, which puts
     * the caption at the midpoint.
     */
    private int alignX = 1;
    private int alignY = 1;
    /**
     * onAlignIndexChange divides the drawn rectangle by this value, so it must not be zero there.
     */
    private float scale = 1f;
    private float offsetX, offsetY;
    private int rotateDegree = 0;
    private float gestureSize = 0.5f;
    /**
     * A stored 0 is turned back into 1.0 by the getter.
     */
    private float circleAnimationPeriod = 1.0f;

    /**
     * Static form of the instance setter, for callers that hold the LineInfo as an argument.
     */
    public static void setEmojiBorderColor(LineInfo lineInfo, String emojiBorderColor) {
        lineInfo.setEmojiBorderColor(emojiBorderColor);
    }

    public static void setEmojiBorderWidth(LineInfo lineInfo, float emojiBorderWidth) {
        lineInfo.setEmojiBorderWidth(emojiBorderWidth);
    }

    /**
     * Works out offsetX and offsetY so the caption's unscaled centre sits at the point chosen by
     * alignX and alignY. The horizontal reference space is 600 units wide, and the vertical one is
     * 600 scaled by lyricsHeight / lyricsWidth, so lyricsWidth must not be zero. A null rect or
     * lineInfo leaves everything unchanged.
     */
    public static void onAlignIndexChange(RectF rect, LineInfo lineInfo, int lyricsWidth, int lyricsHeight) {
        if (rect == null) {
            return;
        }
        if (lineInfo == null) {
            return;
        }
        final int alignX = lineInfo.getAlignX();
        final int alignY = lineInfo.getAlignY();
        final float scale = lineInfo.getScale();

        // rect is the drawn size at the current scale; halving w / scale gives the half-width
        // before scaling. Example: a 100x40 rect centred at (350, 200) with scale 2 becomes a
        // 50x20 rect with the same centre.
        float w = rect.width();
        float h = rect.height();
        float width = w / scale / 2;
        float height = h / scale / 2;
        RectF rectF = new RectF(rect.centerX() - width, rect.centerY() - height, rect.centerX() + width, rect.centerY() + height);

        // An alignment outside 0 to 2 matches no branch and leaves the target at 0.
        float x = 0f, y = 0f;
        // Horizontal target: 0 puts the left edge at 0, 1 puts the centre at 300, and 2 puts the
        // right edge at 600. Using the 50-wide example with alignX 0 gives x = 25, so offsetX =
        // 350 - 25 = 325.
        if (alignX == 0) {
            x = rectF.width() / 2;
        } else if (alignX == 1) {
            x = 300f;
        } else if (alignX == 2) {
            x = 600f - rectF.width() / 2;
        }
        // Vertical target uses the same three choices, scaled by the height-to-width ratio.
        // Example: with lyrics size 1080x1920 and alignY 1, y = 1920 * 300 / 1080 ≈ 533.3, so a
        // centre y of 200 gives offsetY ≈ -333.3.
        if (alignY == 0) {
            y = rectF.height() / 2;
        } else if (alignY == 1) {
            y = lyricsHeight * 300f / lyricsWidth;
        } else if (alignY == 2) {
            y = lyricsHeight * 600f / lyricsWidth - rectF.height() / 2;
        }
        // The offset is the gap between where the centre is and where the alignment puts it.
        float offsetX = rectF.centerX() - x;
        float offsetY = rectF.centerY() - y;
        lineInfo.setOffsetX(offsetX);
        lineInfo.setOffsetY(offsetY);
    }

    /**
     * Switches the line to a plain single color taken from the first comma-separated entry, for
     * example "#FF0000,#00FF00" gives "#FF0000". An empty or null string falls back to "#000000".
     */
    public static void setColorType(String textType, LineInfo lineInfo) {
        String[] colors = new String[]{"#000000"};
        if (TextUtils.isEmpty(textType)) {
            //  判空
        } else {
            colors = textType.split(",");
        }
        // Splitting a string of only commas, such as ",", yields an empty array, and this guard
        // leaves the line untouched in that case.
        if (colors == null || colors.length == 0) {
            return;
        }
        lineInfo.setRenderMode(RENDER_MODE_NORMAL);
        lineInfo.setGradient(false);
        lineInfo.setTextColor(colors[0]);
    }

    /**
     * Accepts either a "g_" value, stored whole as the text color without being split, or a "#"
     * color list handled by setColorType. Any other prefix, null or empty input changes nothing.
     */
    public static void setMultiColorType(String textType, LineInfo lineInfo) {
        if (TextUtils.isEmpty(textType)) {
            return;
        }
        if (textType.startsWith("g_")) {
            lineInfo.setRenderMode(RENDER_MODE_NORMAL);
            lineInfo.setGradient(false);
            lineInfo.setTextColor(textType);
        } else if (textType.startsWith("#")) {
            setColorType(textType, lineInfo);
        }
    }

    /**
     * Turns on gradient mode only when the input holds exactly two comma-separated colors. For
     * example, "#FF0000,#0000FF" is used, while one or three colors, null or empty leave the line
     * as it was.
     */
    public static void setTextGradientColors(String textType, LineInfo lineInfo) {
        if (TextUtils.isEmpty(textType)) {
            return;
        }
        String[] colors = textType.split(",");
        //  参数判空
        if (colors.length == 0 || colors.length != 2) {
            return;
        }
        lineInfo.setRenderMode(RENDER_MODE_GRADIENT);
        lineInfo.setGradient(true);
        lineInfo.setGradientColors(colors);
    }

    /**
     * A null or empty shadow color is replaced by "#FFFFFF", and the value is passed down to each
     * word through setShadowColor.
     */
    public static void setTextShaderColor(String shaderColor, LineInfo lineInfo) {
        lineInfo.setShadowColor(shaderColor == null || TextUtils.isEmpty(shaderColor) ? "#FFFFFF" : shaderColor);
    }

    /**
     * styleValue must look like "mode-colors" or, for the line-position mode,
     * "mode-colors-positions". A non-numeric first field throws NumberFormatException, and a
     * missing field that the chosen mode reads throws ArrayIndexOutOfBoundsException. Before
     * parsing, it stores textType and styleValue as given.
     */
    public static void setTextWordStyle(LineInfo lineInfo, int textType, String styleValue) {
        lineInfo.setTextWordStyleId(textType);
        lineInfo.setTextWordStyleValue(styleValue);
        //RenderMode-Colors-gradientPosition(渐变色)
        //枚举：RenderMode-Colors(逐字单独颜色，无描边)
        String[] xxs = styleValue.split("-");
        // The parsed mode is stored as-is; any value other than 1, 2 or 3 takes the last branch.
        int renderMode = Integer.parseInt(xxs[0]);
        lineInfo.setRenderMode(renderMode);

        //逐字颜色
        if (renderMode == LineInfo.RENDER_MODE_WORD) {
            //字特效的逐字颜色
            String[] colors = xxs[1].split(",");
            //字幕分词
            ArrayList<WordInfo> wordInfos = new ArrayList<>();
            // Builds a fresh word list from the current text, so setStr must run before this call
            // for the words to match the caption.
            ArrayList<String> xxList = EditTextUtils.splitStrWidthEmoji(lineInfo.getStr());
            for (int i = 0; i < xxList.size(); i++) {
                String word = EditTextUtils.getWord(xxList, i);
                WordInfo wordInfo = new WordInfo();
                wordInfo.setText(word);
                wordInfo.setTypeface(lineInfo.getFontPath());
                wordInfo.setSize(lineInfo.getTextSize());
                wordInfo.setGradient(false);
                // Colors are reused in a cycle. Example: five words and two colors give colors 0,
                // 1, 0, 1, 0.
                wordInfo.setColor(colors[i % colors.length]);
                wordInfo.setGlow(false);
                wordInfo.setBorderWidth(0);
                wordInfo.setShadowOffsetX(0);
                wordInfo.setShadowOffsetY(0);
                wordInfo.setShadowRadius(0);

                // textType 1 to 3 give each word a 1-wide white border, and 4 gives a glow with a
                // fixed shadow; other types keep the zeroed border and shadow set above.
                switch (textType) {
                    case 1:
                        wordInfo.setBorderWidth(1f);
                        wordInfo.setBorderColor("#FFFFFF");
                        break;
                    case 2:
                    case 3:
                        wordInfo.setBorderWidth(1f);
                        wordInfo.setBorderColor("#FFFFFF");
                        break;
                    case 4: {
                        wordInfo.setGlow(true);
                        wordInfo.setShadowColor("#89FFF0");
                        wordInfo.setShadowOffsetX(0);
                        wordInfo.setShadowOffsetY(2);
                        wordInfo.setShadowRadius(2f);
                        break;
                    }
                }

                wordInfos.add(wordInfo);
            }
            // The new list replaces the old one only after it is fully built, so the line-level
            // setters above it never touch these words.
            lineInfo.setWordInfos(wordInfos);
        } else if (renderMode == LineInfo.RENDER_MODE_LINE_POSITION) {
            //逐行渐变
            //枚举：RenderMode-Colors-dist(渐变点位)
            String[] colors = xxs[1].split(",");
            // Parses one float stop per entry; the count is not checked against the number of
            // colors.
            String[] dist = xxs[2].split(",");
            float[] distF = new float[dist.length];
            for (int i = 0; i < dist.length; i++) {
                distF[i] = Float.parseFloat(dist[i]);
            }
            // These two calls run while the old word list is still attached, so they also reach
            // those words before the list is dropped a few lines later.
            lineInfo.setBorderWidth(0f);
            lineInfo.setShadowRadius(0f);
            lineInfo.setGradient(true);
            lineInfo.setGradientColors(colors);
            lineInfo.setGradientPosition(distF);
            lineInfo.setWordInfos(null);

            // textType 6 to 14 set border and shadow colors and a shadow with offset (0, 2) and
            // radius 2. Any other type keeps the zero border width and zero shadow radius set
            // above.
            switch (textType) {
                case 6: {
                    lineInfo.setBorderWidth(1f);
                    lineInfo.setBorderColor("#001070");
                    lineInfo.setShadowColor("#9CBDFF");
                    lineInfo.setBorderWidth(0);
                    lineInfo.setShadowOffsetX(0);
                    lineInfo.setShadowOffsetY(2);
                    lineInfo.setShadowRadius(2f);
                }
                break;
                case 7: {
                    lineInfo.setBorderWidth(1f);
                    lineInfo.setBorderColor("#082167");
                    lineInfo.setShadowColor("#808601FF");
                    lineInfo.setBorderWidth(0);
                    lineInfo.setShadowOffsetX(0);
                    lineInfo.setShadowOffsetY(2);
                    lineInfo.setShadowRadius(2f);
                }
                break;
                case 8: {
                    lineInfo.setBorderWidth(1f);
                    lineInfo.setBorderColor("#084E4F");
                    lineInfo.setShadowColor("#21F552");
                    lineInfo.setBorderWidth(0);
                    lineInfo.setShadowOffsetX(0);
                    lineInfo.setShadowOffsetY(2);
                    lineInfo.setShadowRadius(2f);
                }
                break;
                case 9:
                {
                    lineInfo.setBorderWidth(1f);
                    lineInfo.setBorderColor("#BA0CA4");
                    lineInfo.setShadowColor("#80FFACAC");
                    lineInfo.setBorderWidth(0);
                    lineInfo.setShadowOffsetX(0);
                    lineInfo.setShadowOffsetY(2);
                    lineInfo.setShadowRadius(2f);
                }
                break;
                case 10:
                {
                    lineInfo.setBorderWidth(1f);
                    lineInfo.setBorderColor("#A46C3A");
                    lineInfo.setShadowColor("#80FFB195");
                    lineInfo.setBorderWidth(0);
                    lineInfo.setShadowOffsetX(0);
                    lineInfo.setShadowOffsetY(2);
                    lineInfo.setShadowRadius(2f);
                }
                break;
                case 11:
                {
                    lineInfo.setBorderWidth(1f);
                    lineInfo.setBorderColor("#FFFFFF");
                    lineInfo.setShadowColor("#2990F6");
                    lineInfo.setBorderWidth(0);
                    lineInfo.setShadowOffsetX(0);
                    lineInfo.setShadowOffsetY(2);
                    lineInfo.setShadowRadius(2f);

                }
                break;
                case 12:
                {
                    lineInfo.setBorderWidth(1f);
                    lineInfo.setBorderColor("#E8FF84");
                    lineInfo.setShadowColor("#8000C681");
                    lineInfo.setBorderWidth(0);
                    lineInfo.setShadowOffsetX(0);
                    lineInfo.setShadowOffsetY(2);
                    lineInfo.setShadowRadius(2f);
                }
                break;
                case 13:
                {
                    lineInfo.setBorderWidth(1f);
                    lineInfo.setBorderColor("#FFFFFF");
                    lineInfo.setShadowColor("#89FFF0");
                    lineInfo.setBorderWidth(0);
                    lineInfo.setShadowOffsetX(0);
                    lineInfo.setShadowOffsetY(2);
                    lineInfo.setShadowRadius(2f);
                }
                break;
                case 14:
                {
                    lineInfo.setBorderWidth(1f);
                    lineInfo.setBorderColor("#FFFFFF");
                    lineInfo.setShadowColor("#000000");
                    lineInfo.setBorderWidth(0);
                    lineInfo.setShadowOffsetX(0);
                    lineInfo.setShadowOffsetY(2);
                    lineInfo.setShadowRadius(2f);

                }
                break;
            }

        } else if (renderMode == LineInfo.RENDER_MODE_GRADIENT) {
            //渐变颜色
            String[] colors = xxs[1].split(",");
            // Gradient mode only sets the flag and the colors; border, shadow, text color and the
            // word list keep their earlier values.
            lineInfo.setGradient(true);
            lineInfo.setGradientColors(colors);
        } else {
            // Base look for the plain mode and for any unknown mode. The shadow offset (0, 2) and
            // radius 2 set here stay in place for types 15 to 17, while the default case clears
            // them again.
            lineInfo.setGradient(false);
            lineInfo.setBorderWidth(0);
            lineInfo.setTextColor(DEFAULT_COLOR);
            lineInfo.setShadowOffsetX(0);
            lineInfo.setShadowOffsetY(2);
            lineInfo.setShadowRadius(2f);

            switch (textType) {
                case 15: {
                    lineInfo.setTextColor("#F90000");
                    lineInfo.setBorderWidth(1f);
                    lineInfo.setBorderColor("#2C0202");
                    lineInfo.setShadowColor("#FFE807");
                }
                break;
                case 16: {
                    lineInfo.setBorderWidth(1f);
                    lineInfo.setBorderColor("#000000");
                    lineInfo.setShadowColor("#FF8D00");
                }
                break;
                case 17: {
                    lineInfo.setTextColor("#FFFFFF");
                    lineInfo.setBorderWidth(1f);
                    lineInfo.setBorderColor("#000000");
                    lineInfo.setShadowColor("#00FF3B");
                }
                break;
                // Every textType other than 15, 16 and 17 ends with no shadow and no border,
                // keeping DEFAULT_COLOR as the text color.
                default: {
                    lineInfo.setShadowOffsetX(0);
                    lineInfo.setShadowOffsetY(0);
                    lineInfo.setShadowRadius(0);
                    lineInfo.setGradient(false);
                    lineInfo.setBorderWidth(0);
                }
                break;
            }
        }

    }

    /**
     * Creates the list on first use, then re-sorts after each insert, so LineInfoKeyFrameData must
     * be Comparable and the list stays in order.
     */
    public void addKeyFrameData(LineInfoKeyFrameData keyFrameData) {
        if (keyFrameDatas == null) {
            keyFrameDatas = new ArrayList<>();
        }
        keyFrameDatas.add(keyFrameData);
        Collections.sort(keyFrameDatas);
    }

    /**
     * Removes the first element equal to the argument; it does nothing when the list was never
     * created.
     */
    public void removeKeyFrameData(LineInfoKeyFrameData keyFrameData) {
        if (keyFrameDatas != null) {
            keyFrameDatas.remove(keyFrameData);
        }
    }

    public int getAlignX() {
        return alignX;
    }

    public void setAlignX(int alignX) {
        this.alignX = alignX;
    }

    public int getAlignY() {
        return alignY;
    }

    public void setAlignY(int alignY) {
        this.alignY = alignY;
    }

    public int getAnimationType() {
        return animationType;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    /**
     * One index drives the layout's main axis: horizontal captions store it as alignX and vertical
     * ones as alignY.
     */
    public void setCaptionAlignIndex(int alignIndex) {
        if (!isVertical()) {
            setAlignX(alignIndex);
        } else {
            setAlignY(alignIndex);
        }
    }

    public String getBackgroundTemplate() {
        return backgroundTemplate;
    }

    public void setBackgroundTemplate(String backgroundTemplate) {
        this.backgroundTemplate = backgroundTemplate;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public String getBorderColor() {
        return borderColor;
    }

    /**
     * An empty or null color also sets borderWidth to 0. That zero is written to the field
     * directly, so the words keep their own width while still getting the new color.
     */
    public void setBorderColor(String borderColor) {
        if (TextUtils.isEmpty(borderColor)) {
            this.borderWidth = 0;
        }
        this.borderColor = borderColor;
        if (mWordInfos != null) {
            for (WordInfo wordInfo : mWordInfos) {
                wordInfo.setBorderColor(borderColor);
            }
        }
    }

    public float getBorderWidth() {

        return borderWidth;
    }

    /**
     * Each word in the current list gets the same width, overriding any per-word width set earlier
     * by setTextWordStyle.
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        if (mWordInfos != null) {
            for (WordInfo wordInfo : mWordInfos) {
                wordInfo.setBorderWidth(borderWidth);
            }
        }
    }

    public String getCenterLineColor() {
        return centerLineColor;
    }

    public void setCenterLineColor(String centerLineColor) {
        this.centerLineColor = centerLineColor;
    }

    /**
     * Writes 1.0 back into the field when the stored period is 0, so later reads and serialization
     * see 1.0.
     */
    public float getCircleAnimationPeriod() {
        if (circleAnimationPeriod == 0) {
            circleAnimationPeriod = 1.0f;
        }
        return circleAnimationPeriod;
    }

    public void setCircleAnimationPeriod(float circleAnimationPeriod) {
        this.circleAnimationPeriod = circleAnimationPeriod;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getEmojiBorderColor() {
        return emojiBorderColor;
    }

    public void setEmojiBorderColor(String emojiBorderColor) {
        this.emojiBorderColor = emojiBorderColor;
    }

    public float getEmojiBorderWidth() {
        return emojiBorderWidth;
    }

    public void setEmojiBorderWidth(float emojiBorderWidth) {
        this.emojiBorderWidth = emojiBorderWidth;
    }

    public String getEmojiColor() {
        return emojiColor;
    }

    public void setEmojiColor(String emojiColor) {
        this.emojiColor = emojiColor;
    }

    public String getEmojiPath() {
        return emojiPath;
    }

    public void setEmojiPath(String emojiPath) {
        this.emojiPath = emojiPath;
    }

    public long getEndPauseTimeMs() {
        return endPauseTimeMs;
    }

    public void setEndPauseTimeMs(long endPauseTimeMs) {
        this.endPauseTimeMs = endPauseTimeMs;
    }

    public String getFontName() {

        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public GestureInfo getGestureInfo() {
        return gestureInfo;
    }

    public void setGestureInfo(GestureInfo gestureInfo) {
        this.gestureInfo = gestureInfo;
    }

    public float getGestureSize() {
        return gestureSize;
    }

    public void setGestureSize(float gestureSize) {
        this.gestureSize = gestureSize;
    }

    public String[] getGradientColors() {
        return gradientColors;
    }

    public void setGradientColors(String[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    public float[] getGradientPosition() {
        return gradientPosition;
    }

    public void setGradientPosition(float[] gradientPosition) {
        this.gradientPosition = gradientPosition;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getJumpIconSize() {
        return jumpIconSize;
    }

    public void setJumpIconSize(int jumpIconSize) {
        this.jumpIconSize = jumpIconSize;
    }

    public String[] getKaraokeColors() {
        return karaokeColors;
    }

    public void setKaraokeColors(String[] karaokeColors) {
        this.karaokeColors = karaokeColors;
    }

    /**
     * Returns the live list, which may be null; changes made through it skip the sorting done by
     * addKeyFrameData.
     */
    public ArrayList<LineInfoKeyFrameData> getKeyFrameDatas() {
        return keyFrameDatas;
    }

    public void setKeyFrameDatas(ArrayList<LineInfoKeyFrameData> keyFrameDatas) {
        this.keyFrameDatas = keyFrameDatas;
    }

    public float getLineMargin() {
        return lineMargin;
    }

    public void setLineMargin(float lineMargin) {
        this.lineMargin = lineMargin;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public float getMultiLineShowHeight() {
        return multiLineShowHeight;
    }

    public void setMultiLineShowHeight(float multiLineShowHeight) {
        this.multiLineShowHeight = multiLineShowHeight;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public ParticleInfo getParticleInfo() {
        return particleInfo;
    }

    public void setParticleInfo(ParticleInfo particleInfo) {
        this.particleInfo = particleInfo;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Returns "#FFFFFF" for a null or empty field without changing the field itself.
     */
    public String getShadowColor() {
        if (TextUtils.isEmpty(shadowColor)) {
            return "#FFFFFF";
        }
        return shadowColor;
    }

    /**
     * Unlike the static setTextShaderColor, this stores null or empty as given, and the getter
     * hides it.
     */
    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
        if (mWordInfos != null) {
            for (WordInfo wordInfo : mWordInfos) {
                wordInfo.setShadowColor(shadowColor);
            }
        }
    }

    public int getShadowOffsetX() {
        return shadowOffsetX;
    }

    public void setShadowOffsetX(int shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
        if (mWordInfos != null) {
            for (WordInfo wordInfo : mWordInfos) {
                wordInfo.setShadowOffsetX(shadowOffsetX);
            }
        }
    }

    public int getShadowOffsetY() {
        return shadowOffsetY;
    }

    public void setShadowOffsetY(int shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
        if (mWordInfos != null) {
            for (WordInfo wordInfo : mWordInfos) {
                wordInfo.setShadowOffsetY(shadowOffsetY);
            }
        }
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        if (mWordInfos != null) {
            for (WordInfo wordInfo : mWordInfos) {
                wordInfo.setShadowRadius(shadowRadius);
            }
        }
    }

    public boolean isSlant() {
        return slant;
    }

    public void setSlant(boolean slant) {
        this.slant = slant;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public int getSubLineMaxWidth() {
        return subLineMaxWidth;
    }

    public void setSubLineMaxWidth(int subLineMaxWidth) {
        this.subLineMaxWidth = subLineMaxWidth;
    }

    public SubtitlePopInfo getSubtitlePopInfo() {
        return subtitlePopInfo;
    }

    public void setSubtitlePopInfo(SubtitlePopInfo subtitlePopInfo) {
        this.subtitlePopInfo = subtitlePopInfo;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextWordStyleId() {
        return textWordStyleId;
    }

    public void setTextWordStyleId(int textWordStyleId) {
        this.textWordStyleId = textWordStyleId;
    }

    public String getTextWordStyleValue() {
        return textWordStyleValue;
    }

    public void setTextWordStyleValue(String styleValue) {
        this.textWordStyleValue = styleValue;
    }

    public TitleAnimation getTitleAnimation() {
        return titleAnimation;
    }

    public void setTitleAnimation(TitleAnimation titleAnimation) {
        this.titleAnimation = titleAnimation;
    }

    /**
     * Returns the live list, or null; edits through it change this line's words directly.
     */
    public ArrayList<WordInfo> getWordInfos() {
        return mWordInfos;
    }

    /**
     * Replaces the list without copying field values into it, so new words keep whatever border
     * and shadow they already had.
     */
    public void setWordInfos(ArrayList<WordInfo> wordInfos) {
        mWordInfos = wordInfos;
    }

    public float getWordMargin() {
        return wordMargin;
    }

    public void setWordMargin(float wordMargin) {
        this.wordMargin = wordMargin;
    }

    public ArrayList<WordProgress> getWordProgressRange() {
        return wordProgressRange;
    }

    public void setWordProgressRange(ArrayList<WordProgress> wordProgressRange) {
        this.wordProgressRange = wordProgressRange;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isForeign() {
        return mIsForeign;
    }

    public void setIsForeign(boolean mIsForeign) {
        this.mIsForeign = mIsForeign;
    }

    public boolean isGradient() {
        return gradient;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public boolean isKaraoke() {
        return karaoke;
    }

    public void setKaraoke(boolean karaoke) {
        this.karaoke = karaoke;
    }

    public boolean isPreludeShowCaption() {
        return preludeShowCaption;
    }

    public void setPreludeShowCaption(boolean preludeShowCaption) {
        this.preludeShowCaption = preludeShowCaption;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setTitle(boolean title) {
        isTitle = title;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    private ArrayList<WordProgress> wordProgressRange;

    private boolean selected;
    private GestureInfo gestureInfo;

    /**
     * Gson writes every non-transient field, including nested word, key-frame and animation
     * objects.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Assigns a fresh id; a clone copies the id, so a copy keeps the original's id until this is
     * called.
     */
    public void updateId() {
        id = "sid_" + UID.next();
    }

    /**
     * The instance setter already writes the width to each word; the loop then writes the same
     * value to the list again.
     */
    public static void setBorderWidth(LineInfo lineInfo, float borderWidth) {
        lineInfo.setBorderWidth(borderWidth);
        ArrayList<WordInfo> wordInfos = lineInfo.getWordInfos();
        if (wordInfos != null) {
            for (WordInfo wordInfo : wordInfos) {
                wordInfo.setBorderWidth(borderWidth);
            }
        }
    }

    /**
     * An empty color also zeroes the line's border width through the instance setter; the words
     * get the color but keep their width.
     */
    public static void setBorderColor(LineInfo lineInfo, String borderColor) {
        lineInfo.setBorderColor(borderColor);
        ArrayList<WordInfo> wordInfos = lineInfo.getWordInfos();
        if (wordInfos != null) {
            for (WordInfo wordInfo : wordInfos) {
                wordInfo.setBorderColor(borderColor);
            }
        }
    }

    /**
     * Object.clone copies fields one level deep, so the copy shares its word list, key-frame list,
     * arrays, TitleAnimation and other object fields with the source. Because the class implements
     * Cloneable, super.clone does not throw here.
     */
    @NonNull
    @Override
    public LineInfo clone() {
        try {
            return (LineInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // skip
        }
        return null;
    }

}
