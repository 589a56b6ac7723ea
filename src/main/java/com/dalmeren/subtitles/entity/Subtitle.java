/*
 * Holds one subtitle or title line (text, timing, style, per-letter styles, transform and effect
 * data) and moves it to and from the LineInfo model of the animation package. Static helpers build
 * lines from speech recognition results and lyric text, copy style between Subtitle objects and
 * into the list from av.getSubtitles(), apply style switches and menu presets, and turn alignment
 * settings plus a measured box into offsets. subLetters is the shared per-letter state: several
 * setters write their value into every letter, so the order in which line-level setters and letter
 * rebuilding run decides which values the letters keep. Key frames, letters, gesture, particle and
 * pop info are duplicated with copy() or clone() when passed between objects, while
 * Subtitle-to-Subtitle copies hand arrays such as gradientColors over as the same array.
 */
package com.dalmeren.subtitles.entity;

import lyric.LrcLine;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.Keep;

import util.IdGenerator;
import textutil.EditTextHelper;
import app.util.JsonUtils;

import com.dalmeren.common.FileManager;
import com.google.gson.Gson;
import com.valnero.animation.captions.titleAnimation.TitleAnimation;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.LineInfoKeyFrameData;
import com.valnero.animation.data.ParticleInfo;
import com.valnero.animation.data.SubtitlePopInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.data.WordProgress;
import com.valnero.animation.widget.LinesDrawArea;
import com.valnero.animation.widget.handdraw.GestureInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.editor.model.MenuAction;
import app.editor.model.SubtitleStyle;

/**
 * 字幕数据
 */
@Keep
public class Subtitle implements Serializable, Cloneable {

    /**
     * Color given to lines built from speech or lyrics, and the value restored when setTextStyle
     * or setTextWordStyle resets a line.
     */
    public static final transient String DEFAULT_COLOR = "#FEE231";
    /**
     * Also set explicitly by create, convertToSubtitle, audioConvertText2LineInfos and
     * lyric2LineInfos, and read as the starting size of every new Subtitle.
     */
    public static final int DEFAULT_SIZE = 36;
    /**
     * Length given to a new line by create: a line made at 10000 ms ends at 12000 ms.
     */
    public static final transient int DEFAULT_DURATION = 2000;
    /**
     * Used as the starting shadowOffsetX and shadowOffsetY below, while shadowRadius itself starts
     * at 0.
     */
    public static final transient int DEFAULT_SHADOW_RADIUS = 5;


    /**
     * Compared with String.equals against LineInfo ids and against other subtitles' ids in
     * setAllLineInfos and setSubtitles, and used as the lookup key in onAlignIndexChange, so it
     * must be non-null wherever those run.
     */
    private String id;//字幕id
    private long snippetId;
    private String text = "";
    private int type;// 0-字幕 1-标题
    private boolean isforeign;//是否是多语言
    private String foreign = "";//多语言
    private int size = DEFAULT_SIZE;// 显示字体大小
    private String color = DEFAULT_COLOR;
    private boolean gradient;//是否渐变
    private String[] gradientColors;//渐变颜色值

    private long startTimeMs = 0;
    /**
     * With both times left at their defaults, subtitle2LineInfo computes a duration of -1 - 0 =
     * -1.
     */
    private long endTimeMs = -1;
    private int shadowOffsetX = DEFAULT_SHADOW_RADIUS;//阴影偏移
    private int shadowOffsetY = DEFAULT_SHADOW_RADIUS;//阴影偏移
    private float shadowRadius = 0;//阴影半径
    private String shadowColor = "#FFFFFF";//阴影颜色
    private int borderWidth;//描边宽度
    private String borderColor = "";//描边颜色
    private boolean isSelect = false;//字幕是否被选择
    private String typeface;//字体
    private int effectType;//效果类型

    private String emojiColor = "#FF4950";//emoji替换符号颜色
    private String emojiBorderColor;//emoji替换符号描边颜色
    private float emojiBorderWidth;//emoji替换符号描边宽度
    private float multiLineShowHeight = 600;//多行字幕留出的空间

    /**
     * Per-letter styles. setSize, setShadowRadius, setShadowColor, setBorderWidth, setBorderColor,
     * setTypeface, setSlant, setUnderlined and setSolid write their value into every entry; color,
     * bold, gradient, glow and the shadow offsets are stored on the line only.
     */
    private List<SubtitleStyle> subLetters = new ArrayList<>();//字母结构
    /**
     * subtitle2LineInfo passes this same instance to LineInfo.setTitleAnimation, and
     * lineInfo2Subtitle does not read it back, so a Subtitle built from a LineInfo keeps this
     * default.
     */
    private TitleAnimation titleAnimation = new TitleAnimation();//标题动画
    private float wordMargin = 0;//字之间的间距
    private float lineMargin = 0.2f;//行之间的间距
    /**
     * setTextWordStyle also uses RENDER_MODE_GRADIENT for a plain gradient and
     * RENDER_MODE_LINE_POSITION for a gradient with stop positions.
     */
    private int renderMode = LineInfo.RENDER_MODE_NORMAL;//渲染模式，RENDER_MODE_WORD 为分字编辑

    private boolean karaoke;
    private String[] karaokeColors;

    private String mask;
    private boolean vertical;//是否竖着展示字幕

    private boolean slant;//倾斜
    private boolean underlined;//下划线
    private boolean solid;//实心

    private boolean bold;//加粗
    private SubtitlePopInfo subtitlePopInfo;// 单词弹出
    /**
     * Stop positions parsed from the third dash-separated part of a menu value in
     * setTextWordStyle; they are stored next to gradientColors without any check that the two
     * lengths match.
     */
    private float[] gradientPosition;
    private long endPauseTimeMs;//结束暂停时长
    private boolean glow;
    /**
     * Null means no per-word progress. The conversion methods keep null as null, and setSubtitles
     * resets it to null on each target it copies into.
     */
    private ArrayList<WordProgress> wordProgressRange;
    private String titleTemplateId;
    /**
     * Null until addKeyFrameData or setKeyFrameDatas creates it. addKeyFrameData keeps it sorted,
     * and every copying method fills a new list with copy() of each entry.
     */
    private ArrayList<LineInfoKeyFrameData> keyFrameDatas;// 关键帧数据
    private int jumpIconSize = 50;
    /**
     * alignX and alignY take 0, 1 or 2 to pick the anchor in onAlignIndexChange; any other value
     * leaves that anchor coordinate at 0.
     */
    private int alignX = 1;
    private int alignY = 1;
    private float scale = 1;// 缩放大小
    private int rotateDegree = 0;// 旋转角度
    /**
     * Written by onAlignIndexChange as the unscaled box center minus the chosen anchor point.
     */
    private float offsetX;
    private float offsetY;
    private float gestureSize = 0.5f;// 手写手势笔大小
    private GestureInfo gestureInfo = null;//手写手势
    /**
     * Starts non-null, but setParticleInfo and the conversions can store null, which is why every
     * copy of it is null-checked first.
     */
    private ParticleInfo particleInfo = new ParticleInfo(-1, "");//粒子特效
    private boolean preludeShowCaption;//前奏出现时出现歌词



    /**
     * Each Subtitle made this way gets a fresh generated id with the sid_ prefix, the same form
     * updateId writes.
     */
    public Subtitle() {
        id = "sid_" + IdGenerator.generate();
    }

    /**
     * Keeps the given id as is, with no prefix and no null check; a null id makes the
     * getId().equals comparisons in setAllLineInfos and setSubtitles throw NullPointerException
     * when this object is the one passed in.
     */
    public Subtitle(String id) {
        this.id = id;
    }

    /**
     * 将语音识别结果转换为原生画板数据，只保留开始时间不晚于start的字幕
     */
    public static ArrayList<LineInfo> audioConvertText2LineInfos(List<AudioConvertText> audioConvertTexts, long start) {
        // Null or empty input returns an empty list; otherwise one LineInfo is built per kept
        // entry with the default font, size and color.
        ArrayList<LineInfo> arrayList = new ArrayList<>();
        if (audioConvertTexts != null && !audioConvertTexts.isEmpty()) {
            for (AudioConvertText audioConvertText : audioConvertTexts) {
                long startTime = audioConvertText.getStartTime();
                long endTime = audioConvertText.getEndTime();
                // Only entries starting at or before start are kept: with start 5000, an entry at
                // 4000 is kept and one at 6000 is skipped. Kept times are not shifted.
                if (startTime > start) {
                    continue;
                }
                LineInfo subtitle = new LineInfo();
                // Ids come from LineInfo.updateId, not from the recognition entry.
                subtitle.updateId();
                subtitle.setStr(audioConvertText.getWord());
                subtitle.setFontPath(FileManager.get().getDefaultFontPath());
                subtitle.setTextSize(DEFAULT_SIZE);
                subtitle.setSubLineMaxWidth(600);
                subtitle.setTextColor(DEFAULT_COLOR);
                subtitle.setBeginTime(startTime);
                // Duration is end minus start: an entry from 1200 to 3400 gets 2200.
                subtitle.setDuration(endTime - startTime);
                arrayList.add(subtitle);
            }
        }
        return arrayList;
    }

    /**
     * 将语音识别结果转换为字幕数据
     */
    public static List<Subtitle> convertToSubtitle(List<AudioConvertText> audioConvertTexts) {
        // Each entry becomes a Subtitle of type 0 with a fresh id from the constructor; unlike
        // audioConvertText2LineInfos, no entries are dropped by time.
        List<Subtitle> subtitles = new ArrayList<>();
        if (audioConvertTexts != null && !audioConvertTexts.isEmpty()) {
            for (AudioConvertText audioConvertText : audioConvertTexts) {
                Subtitle subtitle = new Subtitle();
                subtitle.setText(audioConvertText.getWord());
                subtitle.setSize(DEFAULT_SIZE);
                subtitle.setColor(DEFAULT_COLOR);
                subtitle.setType(0);
                subtitle.setVertical(false);
                subtitle.setStartTimeMs(audioConvertText.getStartTime());
                subtitle.setEndTimeMs(audioConvertText.getEndTime());
                subtitles.add(subtitle);
            }
        }
        return subtitles;
    }


    public static Subtitle create(long timeMs) {
        Subtitle subtitle = new Subtitle();
        subtitle.setStartTimeMs(timeMs);
        // End time is timeMs + DEFAULT_DURATION, so create(10000) ends at 12000.
        subtitle.setEndTimeMs(timeMs + DEFAULT_DURATION);
        subtitle.setSize(DEFAULT_SIZE);
        return subtitle;
    }

    /**
     * Builds a new Subtitle mirroring a LineInfo field by field. The result takes the LineInfo's
     * id, so both stay linked in later id lookups such as setAllLineInfos and setSubtitles.
     */
    public static Subtitle lineInfo2Subtitle(Context context, LineInfo lineInfo) {
        Subtitle subtitle = new Subtitle();
        subtitle.setRenderMode(lineInfo.getRenderMode());
        subtitle.setId(lineInfo.getId());
        subtitle.setText(lineInfo.getStr());
        subtitle.setIsforeign(lineInfo.isForeign());
        subtitle.setColor(lineInfo.getTextColor());
        subtitle.setTypeface(lineInfo.getFontPath());
        subtitle.setStartTimeMs(lineInfo.getBeginTime());
        // The stored end time is derived: begin 1000 plus duration 2500 gives endTimeMs 3500, and
        // subtitle2LineInfo reverses it by subtraction.
        subtitle.setEndTimeMs(lineInfo.getBeginTime() + lineInfo.getDuration());
        subtitle.setSize(lineInfo.getTextSize());
        subtitle.setBold(lineInfo.isBold());
        subtitle.setSlant(lineInfo.isSlant());
        subtitle.setUnderlined(lineInfo.isUnderlined());
        subtitle.setGradient(lineInfo.isGradient());
        subtitle.setGradientColors(lineInfo.getGradientColors());
        subtitle.setGradientPosition(lineInfo.getGradientPosition());
        // Border width is truncated to int, so 2.7 becomes 2 and a round trip through
        // subtitle2LineInfo brings back 2.
        subtitle.setBorderWidth((int) lineInfo.getBorderWidth());
        subtitle.setBorderColor(lineInfo.getBorderColor());
        subtitle.setShadowOffsetX(lineInfo.getShadowOffsetX());
        subtitle.setShadowOffsetY(lineInfo.getShadowOffsetY());
        subtitle.setShadowRadius(lineInfo.getShadowRadius());
        subtitle.setShadowColor(lineInfo.getShadowColor());
        subtitle.setKaraoke(lineInfo.isKaraoke());
        subtitle.setKaraokeColors(lineInfo.getKaraokeColors());
        // mask is set here from the background template and set again further down from getMask;
        // the later call decides what is stored.
        subtitle.setMask(lineInfo.getBackgroundTemplate());
        subtitle.setVertical(lineInfo.isVertical());
        subtitle.setEmojiColor(lineInfo.getEmojiColor());
        subtitle.setEmojiBorderColor(lineInfo.getEmojiBorderColor());
        subtitle.setEmojiBorderWidth(lineInfo.getEmojiBorderWidth());
        subtitle.setMultiLineShowHeight(lineInfo.getMultiLineShowHeight());
        // Only a title line maps to type 1; every other line becomes type 0.
        subtitle.setType(lineInfo.isTitle() ? 1 : 0);
        subtitle.setPreludeShowCaption(lineInfo.isPreludeShowCaption());
        subtitle.setWordMargin(lineInfo.getWordMargin());
        subtitle.setLineMargin(lineInfo.getLineMargin());


        // A null word list on the source is replaced with an empty one, so this call also writes
        // to the LineInfo passed in.
        ArrayList<WordInfo> wordInfos = lineInfo.getWordInfos();
        if (wordInfos == null) {
            wordInfos = new ArrayList<>();
            lineInfo.setWordInfos(wordInfos);
        }
        // Letters are rebuilt after the line-level setters above, because those setters write into
        // every letter and would otherwise overwrite the per-word values copied below.
        List<SubtitleStyle> subLetters = subtitle.getSubLetters();
        if (subLetters == null) {
            subLetters = new ArrayList<>();
            subtitle.setSubLetters(subLetters);
        } else {
            subLetters.clear();
        }
        // One SubtitleStyle per WordInfo in the same order; border width is truncated to int as
        // for the line.
        for (WordInfo wordInfo : wordInfos) {
            SubtitleStyle subtitleStyle = new SubtitleStyle();
            subtitleStyle.setText(wordInfo.getText());
            subtitleStyle.setSize(wordInfo.getSize());
            subtitleStyle.setColor(wordInfo.getColor());
            subtitleStyle.setTypeface(wordInfo.getTypeface());
            subtitleStyle.setStartTimeMs(wordInfo.getStartTimeMs());
            subtitleStyle.setEndTimeMs(wordInfo.getEndTimeMs());
            subtitleStyle.setBold(wordInfo.isBold());
            subtitleStyle.setSlant(wordInfo.isSlant());
            subtitleStyle.setUnderlined(wordInfo.isUnderlined());
            subtitleStyle.setSolid(wordInfo.isSolid());
            subtitleStyle.setShadowOffsetX(wordInfo.getShadowOffsetX());
            subtitleStyle.setShadowOffsetY(wordInfo.getShadowOffsetY());
            subtitleStyle.setShadowRadius(wordInfo.getShadowRadius());
            subtitleStyle.setShadowColor(wordInfo.getShadowColor());
            subtitleStyle.setBorderWidth((int) wordInfo.getBorderWidth());
            subtitleStyle.setBorderColor(wordInfo.getBorderColor());
            subtitleStyle.setGradient(wordInfo.isGradient());
            subtitleStyle.setGradientColors(wordInfo.getGradientColors());
            subtitleStyle.setGlow(wordInfo.isGlow());
            subtitleStyle.setSpacingX(wordInfo.getSpacingX());
            subtitleStyle.setSpacingY(wordInfo.getSpacingY());
            subtitleStyle.setSelect(wordInfo.isSelect());
            subtitleStyle.setGradientPosition(wordInfo.getGradientPosition());
            subLetters.add(subtitleStyle);
        }

        // A null progress list stays null; otherwise each entry is wrapped in a new WordProgress
        // with the same text and range, so the two lists are separate objects.
        ArrayList<WordProgress> wordProgressRange = lineInfo.getWordProgressRange();
        if (wordProgressRange != null) {
            if (subtitle.getWordProgressRange() == null) {
                subtitle.setWordProgressRange(new ArrayList<>());
            }
            for (WordProgress item : lineInfo.getWordProgressRange()) {
                subtitle.getWordProgressRange().add(new WordProgress(item.getText(), item.getProgressRange()));
            }
        } else {
            subtitle.setWordProgressRange(null);
        }

        // Key frames are copied one by one with copy(), so adding to or removing from one side's
        // list later does not change the other side's list.
        if (lineInfo.getKeyFrameDatas() != null) {
            ArrayList<LineInfoKeyFrameData> keyFrameDatas = new ArrayList<>();
            for (LineInfoKeyFrameData keyFrameData : lineInfo.getKeyFrameDatas()) {
                keyFrameDatas.add(keyFrameData.copy());
            }
            subtitle.setKeyFrameDatas(keyFrameDatas);
        } else {
            subtitle.setKeyFrameDatas(null);
        }

        subtitle.setJumpIconSize(lineInfo.getJumpIconSize());
        subtitle.setScale(lineInfo.getScale());
        subtitle.setRotateDegree(lineInfo.getRotateDegree());
        subtitle.setOffsetX(lineInfo.getOffsetX());
        subtitle.setOffsetY(lineInfo.getOffsetY());
        subtitle.setAlignX(lineInfo.getAlignX());
        subtitle.setAlignY(lineInfo.getAlignY());
        subtitle.setMask(lineInfo.getMask());
        subtitle.setGestureSize(lineInfo.getGestureSize());
        // Gesture, particle and pop info are duplicated with copy or clone when present; null
        // stays null.
        subtitle.setGestureInfo(lineInfo.getGestureInfo() == null ? null : lineInfo.getGestureInfo().copy());
        subtitle.setParticleInfo(lineInfo.getParticleInfo() == null ? null : lineInfo.getParticleInfo().clone());
        // The LineInfo's animation type becomes effectType; subtitle2LineInfo maps it back with
        // setAnimationType.
        subtitle.setEffectType(lineInfo.getAnimationType());
        subtitle.setSubtitlePopInfo(lineInfo.getSubtitlePopInfo() == null ? null : lineInfo.getSubtitlePopInfo().clone());
        subtitle.setEndPauseTimeMs(lineInfo.getEndPauseTimeMs());
        return subtitle;
    }

    /**
     * Fills a fresh LineInfo through the three-argument overload.
     */
    public static LineInfo subtitle2LineInfo(Context context, Subtitle subtitle) {
        LineInfo lineInfo = new LineInfo();
        subtitle2LineInfo(context, lineInfo, subtitle);
        return lineInfo;
    }

    /**
     * Overwrites an existing LineInfo from a Subtitle and returns that same object, so callers
     * such as setTextWordStyle can refresh LineInfo objects they already hold.
     */
    public static LineInfo subtitle2LineInfo(Context context, LineInfo lineInfo, Subtitle subtitle) {
        lineInfo.setRenderMode(subtitle.getRenderMode());
        lineInfo.setId(subtitle.getId());
        lineInfo.setStr(subtitle.getText());
        lineInfo.setAnimationType(subtitle.getEffectType());
        lineInfo.setIsForeign(subtitle.isforeign());
        lineInfo.setTextColor(subtitle.getColor());
        lineInfo.setFontPath(subtitle.getTypeface());
        lineInfo.setBeginTime(subtitle.getStartTimeMs());
        // Duration is end minus start: 1000 to 3500 gives 2500, and the defaults 0 and -1 give -1.
        lineInfo.setDuration(subtitle.getEndTimeMs() - subtitle.getStartTimeMs());
        lineInfo.setTextSize(subtitle.getSize());
        lineInfo.setBold(subtitle.isBold());
        lineInfo.setSlant(subtitle.isSlant());
        lineInfo.setUnderlined(subtitle.isUnderlined());
        lineInfo.setGradient(subtitle.isGradient());
        lineInfo.setGradientColors(subtitle.getGradientColors());
        lineInfo.setGradientPosition(subtitle.getGradientPosition());
        lineInfo.setBorderWidth(subtitle.getBorderWidth());
        lineInfo.setBorderColor(subtitle.getBorderColor());
        lineInfo.setShadowOffsetX(subtitle.getShadowOffsetX());
        lineInfo.setShadowOffsetY(subtitle.getShadowOffsetY());
        lineInfo.setShadowRadius(subtitle.getShadowRadius());
        lineInfo.setShadowColor(subtitle.getShadowColor());
        lineInfo.setKaraoke(subtitle.isKaraoke());
        lineInfo.setKaraokeColors(subtitle.getKaraokeColors());
        // The mask goes to the background template here and to setMask again below, matching the
        // two reads in lineInfo2Subtitle.
        lineInfo.setBackgroundTemplate(subtitle.getMask());
        lineInfo.setVertical(subtitle.isVertical());
        lineInfo.setEmojiColor(subtitle.getEmojiColor());
        lineInfo.setEmojiBorderColor(subtitle.getEmojiBorderColor());
        lineInfo.setEmojiBorderWidth(subtitle.getEmojiBorderWidth());
        lineInfo.setMultiLineShowHeight(subtitle.getMultiLineShowHeight());
        // Only type 1 marks a title; type 0 or any other value gives a normal line.
        lineInfo.setTitle(subtitle.getType() == 1);
        lineInfo.setWordMargin(subtitle.getWordMargin());
        lineInfo.setLineMargin(subtitle.getLineMargin());
        lineInfo.setPreludeShowCaption(subtitle.isPreludeShowCaption());


        // The LineInfo's existing word list is reused and cleared rather than replaced, then
        // refilled from subLetters in order.
        ArrayList<WordInfo> wordInfos = lineInfo.getWordInfos();
        if (wordInfos == null) {
            wordInfos = new ArrayList<>();
            lineInfo.setWordInfos(wordInfos);
        } else {
            wordInfos.clear();
        }
        // A null letter list on the Subtitle is replaced by an empty one, so this call also writes
        // to the Subtitle.
        List<SubtitleStyle> subLetters = subtitle.getSubLetters();
        if (subLetters == null) {
            subLetters = new ArrayList<>();
            subtitle.setSubLetters(subLetters);
        }
        for (SubtitleStyle subtitleStyle : subLetters) {
            WordInfo wordInfo = new WordInfo();
            wordInfo.setText(subtitleStyle.getText());
            wordInfo.setSize(subtitleStyle.getSize());
            wordInfo.setColor(subtitleStyle.getColor());
            wordInfo.setTypeface(subtitleStyle.getTypeface());
            wordInfo.setStartTimeMs(subtitleStyle.getStartTimeMs());
            wordInfo.setEndTimeMs(subtitleStyle.getEndTimeMs());
            wordInfo.setBold(subtitleStyle.isBold());
            wordInfo.setSlant(subtitleStyle.isSlant());
            wordInfo.setUnderlined(subtitleStyle.isUnderlined());
            wordInfo.setSolid(subtitleStyle.isSolid());
            wordInfo.setShadowOffsetX(subtitleStyle.getShadowOffsetX());
            wordInfo.setShadowOffsetY(subtitleStyle.getShadowOffsetY());
            wordInfo.setShadowRadius(subtitleStyle.getShadowRadius());
            wordInfo.setShadowColor(subtitleStyle.getShadowColor());
            wordInfo.setBorderWidth(subtitleStyle.getBorderWidth());
            wordInfo.setBorderColor(subtitleStyle.getBorderColor());
            wordInfo.setGradient(subtitleStyle.isGradient());
            wordInfo.setGradientColors(subtitleStyle.getGradientColors());
            wordInfo.setGlow(subtitleStyle.isGlow());
            wordInfo.setSpacingX(subtitleStyle.getSpacingX());
            wordInfo.setSpacingY(subtitleStyle.getSpacingY());
            wordInfo.setSelect(subtitleStyle.isSelect());
            wordInfo.setGradientPosition(subtitleStyle.getGradientPosition());
            wordInfos.add(wordInfo);
        }

        // Any progress list the LineInfo already holds is cleared before the entries are added.
        // A null list on the Subtitle sets null on the LineInfo.
        ArrayList<WordProgress> wordProgressRange = subtitle.getWordProgressRange();
        if (wordProgressRange != null) {
            if (lineInfo.getWordProgressRange() == null) {
                lineInfo.setWordProgressRange(new ArrayList<>());
            } else {
                lineInfo.getWordProgressRange().clear();
            }
            for (WordProgress item : subtitle.getWordProgressRange()) {
                lineInfo.getWordProgressRange().add(new WordProgress(item.getText(), item.getProgressRange()));
            }
        } else {
            lineInfo.setWordProgressRange(null);
        }

        // The same TitleAnimation instance is handed over, so later changes to it through either
        // object are seen by both.
        lineInfo.setTitleAnimation(subtitle.getTitleAnimation());

        // Key frames go over as a new list of copy() results; a null list clears the LineInfo's
        // key frames.
        if (subtitle.getKeyFrameDatas() != null) {
            ArrayList<LineInfoKeyFrameData> keyFrameDatas = new ArrayList<>();
            for (LineInfoKeyFrameData keyFrameData : subtitle.getKeyFrameDatas()) {
                keyFrameDatas.add(keyFrameData.copy());
            }
            lineInfo.setKeyFrameDatas(keyFrameDatas);
        } else {
            lineInfo.setKeyFrameDatas(null);
        }

        lineInfo.setJumpIconSize(subtitle.getJumpIconSize());
        lineInfo.setScale(subtitle.getScale());
        lineInfo.setRotateDegree(subtitle.getRotateDegree());
        lineInfo.setOffsetX(subtitle.getOffsetX());
        lineInfo.setOffsetY(subtitle.getOffsetY());
        lineInfo.setAlignX(subtitle.getAlignX());
        lineInfo.setAlignY(subtitle.getAlignY());
        lineInfo.setMask(subtitle.getMask());
        lineInfo.setGestureSize(subtitle.getGestureSize());
        // Each nested effect object is duplicated when present; null is passed on as null.
        lineInfo.setGestureInfo(subtitle.getGestureInfo() == null ? null : subtitle.getGestureInfo().copy());
        lineInfo.setParticleInfo(subtitle.getParticleInfo() == null ? null : subtitle.getParticleInfo().clone());
        lineInfo.setSubtitlePopInfo(subtitle.getSubtitlePopInfo() == null ? null : subtitle.getSubtitlePopInfo().clone());
        lineInfo.setEndPauseTimeMs(subtitle.getEndPauseTimeMs());
        return lineInfo;
    }

    /**
     * Turns lyric text with bracketed tags into LineInfo lines that overlap the window startTimeMs
     * to startTimeMs + duration, and returns begin times relative to startTimeMs. Null or empty
     * text gives an empty list.
     */
    public static ArrayList<LineInfo> lyric2LineInfos(String lyrics, long startTimeMs, long duration) {
        ArrayList<LineInfo> arrayList = new ArrayList<>();
        if (!TextUtils.isEmpty(lyrics)) {
            List<LrcLine> lines = new ArrayList<>();
            // Splitting on "[" drops the bracket, so it is put back before parseLine. One piece
            // may yield several LrcLine entries, and pieces that parse to null or nothing are
            // skipped.
            String[] split = lyrics.split("\\[");
            for (String line : split) {
                List<LrcLine> lrcLines = LrcLine.parseLine("[" + line);
                if (lrcLines == null || lrcLines.isEmpty()) {
                    continue;
                }
                lines.addAll(lrcLines);
            }

            if (!lines.isEmpty()) {
                // Lines are taken in parsed order and not sorted; each ends where the next one
                // starts, and the last ends at startTimeMs + duration.
                for (int i = 0; i < lines.size(); i++) {
                    LrcLine lrcLine = lines.get(i);
                    long start = lrcLine.timeMs;
                    long end = startTimeMs + duration;
                    int nextIndex = i + 1;
                    LrcLine nextLrcLine = null;
                    if (nextIndex >= 0 && nextIndex < lines.size()) {
                        nextLrcLine = lines.get(nextIndex);
                    }
                    if (nextLrcLine != null) {
                        end = nextLrcLine.timeMs;
                    }
                    // Lines starting after the window end or ending before its start are dropped.
                    // With a window of 3000 to 7000 and parsed lines at 1000 and 5000, both are
                    // kept: the first spans 1000 to 5000, the second 5000 to 7000.
                    if (start > startTimeMs + duration) {
                        continue;
                    }
                    if (end < startTimeMs) {
                        continue;
                    }
                    LineInfo subtitle = new LineInfo();
                    subtitle.setStr(lrcLine.content);
                    subtitle.updateId();
                    subtitle.setFontPath(FileManager.get().getDefaultFontPath());
                    subtitle.setTextSize(DEFAULT_SIZE);
                    subtitle.setSubLineMaxWidth(600);
                    subtitle.setTextColor(DEFAULT_COLOR);
                    subtitle.setBeginTime(start);
                    subtitle.setDuration(end - start);
                    arrayList.add(subtitle);
                }
            }
        }

        // Begin times become relative to startTimeMs while durations stay: the two lines above get
        // begin times -2000 and 2000 with durations 4000 and 2000. A line that started before the
        // window keeps a negative begin time.
        for (int i = 0; i < arrayList.size(); i++) {
            LineInfo lineInfo = arrayList.get(i);
            lineInfo.setBeginTime(lineInfo.getBeginTime() - startTimeMs);
        }
        return arrayList;
    }

    /**
     * Recomputes offsets for every Subtitle that has a measured box in any LinesDrawArea, through
     * the per-line overload below. A null or empty area list does nothing.
     */
    public static void onAlignIndexChange(ArrayList<LinesDrawArea> linesDrawAreas, List<Subtitle> subtitles, int totalCount, int index) {
        if (linesDrawAreas == null || linesDrawAreas.isEmpty()) {
            return;
        }
        HashMap<String, RectF> lineIdAreaMap = new HashMap<>();
        // All areas' id-to-box maps are merged into one; if two areas hold the same id, the box
        // from the later area wins.
        for (LinesDrawArea linesDrawArea : linesDrawAreas) {
            if (linesDrawArea.getLineIdAreaMap() == null) {
                continue;
            }
            for (String lineId : linesDrawArea.getLineIdAreaMap().keySet()) {
                RectF rectF = linesDrawArea.getLineIdAreaMap().get(lineId);
                lineIdAreaMap.put(lineId, rectF);
            }
        }

        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                Subtitle subtitle = subtitles.get(i);
                // Subtitles with no box are left untouched; an id mapped to a null box is also
                // skipped by the overload's early return.
                if (lineIdAreaMap.containsKey(subtitle.getId())) {
                    RectF rectF = lineIdAreaMap.get(subtitle.getId());
                    onAlignIndexChange(rectF, subtitle, totalCount, index);
                }
            }
        }
    }

    /**
     * Sets offsetX and offsetY from the measured box, the alignX and alignY anchors and the line's
     * position index among totalCount lines. A null box or null subtitle returns without change.
     */
    public static void onAlignIndexChange(RectF rectF, Subtitle subtitle, int totalCount, int index) {
        if (rectF == null) {
            return;
        }
        if (subtitle == null) {
            return;
        }
        int alignX = subtitle.getAlignX();
        int alignY = subtitle.getAlignY();

        // The measured box is scaled, so its half-size is divided by scale to recover the unscaled
        // box around the same center. Example: a 200x100 box centered at (400, 250) with scale 2
        // becomes 100x50, spanning 350 to 450 and 225 to 275. A scale of 0 gives infinite sizes.
        float scale = subtitle.getScale();
        float w = rectF.width() / scale / 2;
        float h = rectF.height() / scale / 2;
        RectF oriRectF = new RectF(rectF.centerX() - w, rectF.centerY() - h, rectF.centerX() + w, rectF.centerY() + h);
        float x = 0;
        float y = 0;
        // Horizontal anchor: 0 uses half the width, 1 uses 300, 2 uses 600 minus half the width.
        // With the box above and alignX 0, x is 50.
        if (alignX == 0) {
            x = oriRectF.width() / 2;
        } else if (alignX == 1) {
            x = 300.0F;
        } else if (alignX == 2) {
            x = 600.0F - oriRectF.width() / 2;
        }
        // Vertical anchors 1 and 2 scale with index / totalCount: alignY 2 with index 1 and
        // totalCount 2 gives 1 * 600 / 2 - 25 = 275. totalCount 0 is not rejected, and the float
        // division gives an infinite or NaN anchor.
        if (alignY == 0) {
            y = oriRectF.height() / 2;
        } else if (alignY == 1) {
            y = index * 300.0F / totalCount;
        } else if (alignY == 2) {
            y = index * 600.0F / totalCount - oriRectF.height() / 2;
        }
        // Offsets are center minus anchor: 400 - 50 = 350 and 250 - 275 = -25 in the example.
        float offsetX = oriRectF.centerX() - x;
        float offsetY = oriRectF.centerY() - y;
        subtitle.setOffsetX(offsetX);
        subtitle.setOffsetY(offsetY);
    }

    /**
     * Same computation as the Subtitle overload, written to the LineInfo instead; a change to one
     * formula needs the same change in the other to keep the two models aligned.
     */
    public static void onAlignIndexChange(RectF rectF, LineInfo lineInfo, int totalCount, int index) {
        if (rectF == null) {
            return;
        }
        if (lineInfo == null) {
            return;
        }
        int alignX = lineInfo.getAlignX();
        int alignY = lineInfo.getAlignY();

        float scale = lineInfo.getScale();
        float w = rectF.width() / scale / 2;
        float h = rectF.height() / scale / 2;
        RectF oriRectF = new RectF(rectF.centerX() - w, rectF.centerY() - h, rectF.centerX() + w, rectF.centerY() + h);
        float x = 0;
        float y = 0;
        if (alignX == 0) {
            x = oriRectF.width() / 2;
        } else if (alignX == 1) {
            x = 300.0F;
        } else if (alignX == 2) {
            x = 600.0F - oriRectF.width() / 2;
        }
        if (alignY == 0) {
            y = oriRectF.height() / 2;
        } else if (alignY == 1) {
            y = index * 300.0F / totalCount;
        } else if (alignY == 2) {
            y = index * 600.0F / totalCount - oriRectF.height() / 2;
        }
        float offsetX = oriRectF.centerX() - x;
        float offsetY = oriRectF.centerY() - y;
        lineInfo.setOffsetX(offsetX);
        lineInfo.setOffsetY(offsetY);
    }

    /**
     * Pushes render mode, border, shadow, size, color, gradient and font onto every LineInfo in
     * the list. A null list does nothing, but subtitle and its id must be non-null.
     */
    public static void setAllLineInfos(ArrayList<LineInfo> lineInfos, Subtitle subtitle) {
        if (lineInfos != null) {
            for (int i = 0; i < lineInfos.size(); i++) {
                LineInfo lineInfo1 = lineInfos.get(i);
                lineInfo1.setRenderMode(subtitle.getRenderMode());
                lineInfo1.setBorderColor(subtitle.getBorderColor());
                lineInfo1.setBorderWidth(subtitle.getBorderWidth());
                lineInfo1.setShadowRadius(subtitle.getShadowRadius());
                lineInfo1.setShadowOffsetX(subtitle.getShadowOffsetX());
                lineInfo1.setShadowOffsetY(subtitle.getShadowOffsetY());
                lineInfo1.setShadowColor(subtitle.getShadowColor());
                lineInfo1.setTextSize(subtitle.getSize());
                lineInfo1.setTextColor(subtitle.getColor());
                lineInfo1.setGradient(subtitle.isGradient());
                lineInfo1.setGradientColors(subtitle.getGradientColors());
                lineInfo1.setFontPath(subtitle.getTypeface());
                // Text, timing and cleared word progress reach only the LineInfo whose id matches;
                // the others keep their own text and times.
                if (subtitle.getId().equals(lineInfo1.getId())) {
                    lineInfo1.setStr(subtitle.getText());
                    lineInfo1.setBeginTime(subtitle.getStartTimeMs());
                    lineInfo1.setDuration(subtitle.getEndTimeMs() - subtitle.getStartTimeMs());
                    lineInfo1.setWordProgressRange(null);
                }
            }
        }
    }

    /**
     * Copies style, text, timing, render mode, letters, key frames and transform data from source
     * into target while target keeps its own id. Fields such as bold, slant, underline, vertical,
     * glow and titleAnimation are not copied.
     */
    public static void setSubtitles(Subtitle source, Subtitle target) {
        target.setBorderColor(source.getBorderColor());
        target.setBorderWidth(source.getBorderWidth());
        target.setShadowOffsetX(source.getShadowOffsetX());
        target.setShadowOffsetY(source.getShadowOffsetY());
        target.setShadowRadius(source.getShadowRadius());
        target.setShadowColor(source.getShadowColor());
        // setSize and the border, shadow and typeface setters also write into target's current
        // letters; those letters are replaced by copies of source's below, so the copies decide
        // the final per-letter values.
        target.setSize(source.getSize());
        target.setColor(source.getColor());
        target.setGradient(source.isGradient());
        target.setGradientColors(source.getGradientColors());
        target.setTypeface(source.getTypeface());
        target.setText(source.getText());
        target.setEffectType(source.getEffectType());
        target.setStartTimeMs(source.getStartTimeMs());
        target.setEndTimeMs(source.getEndTimeMs());
        target.setRenderMode(source.getRenderMode());

        // source must have a non-null letter list. Each letter goes through copy() into a new
        // list, so the two subtitles do not share the same list.
        List<SubtitleStyle> styleList = source.getSubLetters();
        ArrayList<SubtitleStyle> clones = new ArrayList<>();
        for (SubtitleStyle subtitleStyle : styleList) {
            clones.add(subtitleStyle.copy());
        }
        target.setSubLetters(clones);
        // Target's word progress is dropped rather than copied from source.
        target.setWordProgressRange(null);

        if (source.getKeyFrameDatas() != null) {
            ArrayList<LineInfoKeyFrameData> keyFrameDatas = new ArrayList<>();
            for (int i = 0; i < source.getKeyFrameDatas().size(); i++) {
                LineInfoKeyFrameData lineInfoKeyFrameData = source.getKeyFrameDatas().get(i);
                keyFrameDatas.add(lineInfoKeyFrameData.copy());
            }
            target.setKeyFrameDatas(keyFrameDatas);
        } else {
            target.setKeyFrameDatas(null);
        }
        target.setJumpIconSize(source.getJumpIconSize());

        target.setScale(source.getScale());
        target.setRotateDegree(source.getRotateDegree());
        target.setOffsetX(source.getOffsetX());
        target.setOffsetY(source.getOffsetY());
        target.setAlignX(source.getAlignX());
        target.setAlignY(source.getAlignY());
        target.setMask(source.getMask());
        target.setGestureSize(source.getGestureSize());
        target.setGestureInfo(source.getGestureInfo() == null ? null : source.getGestureInfo().copy());
        target.setParticleInfo(source.getParticleInfo() == null ? null : source.getParticleInfo().clone());
        target.setSubtitlePopInfo(source.getSubtitlePopInfo() == null ? null : source.getSubtitlePopInfo().clone());
        target.setEndPauseTimeMs(source.getEndPauseTimeMs());
    }

    /**
     * Applies one style switch: 0 resets, 1 sets border width 1 or 0, 2 bold, 3 slant, 4 shadow
     * radius 5 or 0, 5 underline, 6 vertical layout. Any other index changes nothing on the line.
     */
    public static void setTextStyle(Subtitle subtitle, int styleIndex, boolean isChecked) {
        if (styleIndex == 0) {// 清除格式数据
            subtitle.setBorderWidth(0);
            subtitle.setColor(DEFAULT_COLOR);
            subtitle.setBold(false);
            subtitle.setSlant(false);
            subtitle.setShadowRadius(0);
            subtitle.setUnderlined(false);
            subtitle.setVertical(false);
        } else {
            if (styleIndex == 1) {
                subtitle.setBorderWidth(isChecked ? 1 : 0);
            } else if (styleIndex == 2) {
                subtitle.setBold(isChecked);
            } else if (styleIndex == 3) {
                subtitle.setSlant(isChecked);
            } else if (styleIndex == 4) {
                subtitle.setShadowRadius(isChecked ? 5 : 0);
            } else if (styleIndex == 5) {
                subtitle.setUnderlined(isChecked);
            } else if (styleIndex == 6) {//竖排
                subtitle.setVertical(isChecked);
            }
        }
        // The letter loop repeats border, slant, shadow and underline, which the setters above
        // already pushed into every letter, and is the only path by which bold and color reach
        // letters. Index 6 has no per-letter effect, and reset also marks each letter solid.
        if (subtitle.getSubLetters() != null) {
            for (SubtitleStyle style : subtitle.getSubLetters()) {
                if (styleIndex == 0) {
                    style.setBorderWidth(0);
                    style.setBold(false);
                    style.setColor(DEFAULT_COLOR);
                    style.setSolid(true);
                    style.setSlant(false);
                    style.setShadowRadius(0);
                    style.setUnderlined(false);
                } else {
                    if (styleIndex == 1) {
                        style.setBorderWidth(isChecked ? 1 : 0);
                    } else if (styleIndex == 2) {
                        style.setBold(isChecked);
                    } else if (styleIndex == 3) {
                        style.setSlant(isChecked);
                    } else if (styleIndex == 4) {
                        style.setShadowRadius(isChecked ? 5 : 0);
                    } else if (styleIndex == 5) {
                        style.setUnderlined(isChecked);
                    }
                }
            }
        }
    }

    /**
     * LineInfo form of the same switch, reaching each WordInfo instead of each SubtitleStyle. Its
     * reset branch leaves bold unchanged on the line and its words and does not touch solid.
     */
    public static void setTextStyle(LineInfo lineInfo, int styleIndex, boolean isChecked) {
        if (styleIndex == 0) {// 清除格式数据
            lineInfo.setBorderWidth(0);
            lineInfo.setTextColor(DEFAULT_COLOR);
            lineInfo.setSlant(false);
            lineInfo.setShadowRadius(0);
            lineInfo.setUnderlined(false);
            lineInfo.setVertical(false);
        } else {
            if (styleIndex == 1) {
                lineInfo.setBorderWidth(isChecked ? 1 : 0);
            } else if (styleIndex == 2) {
                lineInfo.setBold(isChecked);
            } else if (styleIndex == 3) {
                lineInfo.setSlant(isChecked);
            } else if (styleIndex == 4) {
                lineInfo.setShadowRadius(isChecked ? 5 : 0);
            } else if (styleIndex == 5) {
                lineInfo.setUnderlined(isChecked);
            } else if (styleIndex == 6) {//竖排
                lineInfo.setVertical(isChecked);
            }
        }
        if (lineInfo.getWordInfos() != null) {
            for (WordInfo wordInfo : lineInfo.getWordInfos()) {
                if (styleIndex == 0) {
                    wordInfo.setBorderWidth(0);
                    wordInfo.setColor(DEFAULT_COLOR);
                    wordInfo.setSlant(false);
                    wordInfo.setShadowRadius(0);
                    wordInfo.setUnderlined(false);
                } else {
                    if (styleIndex == 1) {
                        wordInfo.setBorderWidth(isChecked ? 1 : 0);
                    } else if (styleIndex == 2) {
                        wordInfo.setBold(isChecked);
                    } else if (styleIndex == 3) {
                        wordInfo.setSlant(isChecked);
                    } else if (styleIndex == 4) {
                        wordInfo.setShadowRadius(isChecked ? 5 : 0);
                    } else if (styleIndex == 5) {
                        wordInfo.setUnderlined(isChecked);
                    }
                }
            }
        }
    }

    /**
     * Applies a menu word style to each subtitle from av.getSubtitles(), then refreshes the
     * LineInfo at the same position. lineInfos is paired by index, not by id, so it must hold at
     * least as many entries in the same order, or get(i) throws IndexOutOfBoundsException.
     */
    public static void setTextWordStyle(Context context, AV av, MenuAction action, ArrayList<LineInfo> lineInfos) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles == null) {
            return;
        }
        for (int i = 0; i < subtitles.size(); i++) {
            Subtitle subtitle = subtitles.get(i);
            setTextWordStyle(subtitle, action);
            // The refresh follows the style change so the LineInfo reflects the updated Subtitle,
            // including its rebuilt letters.
            LineInfo lineInfo = lineInfos.get(i);
            subtitle2LineInfo(context, lineInfo, subtitle);
        }
    }

    /**
     * Reads action.getValue() as dash-separated parts: the first is an integer mode stored as
     * renderMode, the rest carry comma-separated colors and, for mode 2, stop positions;
     * action.getId() picks a preset. A non-numeric first part throws NumberFormatException and a
     * missing part throws ArrayIndexOutOfBoundsException.
     */
    public static void setTextWordStyle(Subtitle subtitle, MenuAction action) {
        int id = action.getId();
        String value = action.getValue();
        String[] split = value.split("-");
        int index = Integer.parseInt(split[0]);
        // Mode 3: the text is split into letters and each gets the line size, no gradient, glow,
        // border or shadow, and a color cycled from the list. With the value 3-#111111,#222222,
        // letters 0, 2 and 4 take the first color and letters 1 and 3 the second.
        if (index == 3) {
            String split1 = split[1];
            String[] colors = split1.split(",");
            subtitle.setRenderMode(index);
            // splitLetter does nothing for empty text, so the loop then restyles whatever letters
            // were already there.
            subtitle.splitLetter();
            for (int i = 0; i < subtitle.getSubLetters().size(); i++) {
                subtitle.getSubLetters().get(i).setSize(subtitle.getSize());
                subtitle.getSubLetters().get(i).setGradient(false);
                subtitle.getSubLetters().get(i).setColor(colors[i % colors.length]);
                subtitle.getSubLetters().get(i).setGlow(false);
                subtitle.getSubLetters().get(i).setBorderWidth(0);
                subtitle.getSubLetters().get(i).setShadowOffsetX(0);
                subtitle.getSubLetters().get(i).setShadowOffsetY(0);
                subtitle.getSubLetters().get(i).setShadowRadius(0);
                // Ids 1 to 3 add border width 1 with a fixed border color; id 4 adds glow with a
                // shadow at offset (0, 2) radius 2; other ids keep the plain letters set just
                // above.
                if (id == 1 || id == 2 || id == 3) {
                    subtitle.getSubLetters().get(i).setBorderWidth(1);
                    subtitle.getSubLetters().get(i).setBorderColor("#FFFFFF");
                } else if (id == 4) {
                    subtitle.getSubLetters().get(i).setGlow(true);
                    subtitle.getSubLetters().get(i).setShadowColor("#89FFF0");
                    subtitle.getSubLetters().get(i).setShadowOffsetX(0);
                    subtitle.getSubLetters().get(i).setShadowOffsetY(2);
                    subtitle.getSubLetters().get(i).setShadowRadius(2);
                }
            }
        } else if (index == 2) {
            String split1 = split[1];
            String[] colors = split1.split(",");
            String split2 = split[2];
            String[] varArray = split2.split(",");
            float[] positions = new float[varArray.length];
            for (int j = 0; j < varArray.length; j++) {
                positions[j] = Float.parseFloat(varArray[j]);
            }
            subtitle.setRenderMode(index);
            subtitle.setGradient(true);
            subtitle.setGradientColors(colors);
            subtitle.setGradientPosition(positions);
            subtitle.setBorderWidth(0);
            subtitle.setGlow(false);
            subtitle.setShadowRadius(0);
            subtitle.setShadowOffsetX(0);
            subtitle.setShadowOffsetY(0);
            // Ids 6 to 14 share border width 1, glow and a shadow at offset (0, 2) radius 2; they
            // differ only in border and shadow color.
            if (id == 6) {
                subtitle.setBorderWidth(1);
                subtitle.setBorderColor("#001070");
                subtitle.setGlow(true);
                subtitle.setShadowColor("#9CBDFF");
                subtitle.setShadowOffsetX(0);
                subtitle.setShadowOffsetY(2);
                subtitle.setShadowRadius(2);
            } else if (id == 7) {
                subtitle.setBorderWidth(1);
                subtitle.setBorderColor("#082167");
                subtitle.setGlow(true);
                subtitle.setShadowColor("#808601FF");
                subtitle.setShadowOffsetX(0);
                subtitle.setShadowOffsetY(2);
                subtitle.setShadowRadius(2);
            } else if (id == 8) {
                subtitle.setBorderWidth(1);
                subtitle.setBorderColor("#084E4F");
                subtitle.setGlow(true);
                subtitle.setShadowColor("#21F552");
                subtitle.setShadowOffsetX(0);
                subtitle.setShadowOffsetY(2);
                subtitle.setShadowRadius(2);
            } else if (id == 9) {
                subtitle.setBorderWidth(1);
                subtitle.setBorderColor("#BA0CA4");
                subtitle.setGlow(true);
                subtitle.setShadowColor("#80FFACAC");
                subtitle.setShadowOffsetX(0);
                subtitle.setShadowOffsetY(2);
                subtitle.setShadowRadius(2);
            } else if (id == 10) {
                subtitle.setBorderWidth(1);
                subtitle.setBorderColor("#A46C3A");
                subtitle.setGlow(true);
                subtitle.setShadowColor("#80FFB195");
                subtitle.setShadowOffsetX(0);
                subtitle.setShadowOffsetY(2);
                subtitle.setShadowRadius(2);
            } else if (id == 11) {
                subtitle.setBorderWidth(1);
                subtitle.setBorderColor("#FFFFFF");
                subtitle.setGlow(true);
                subtitle.setShadowColor("#2990F6");
                subtitle.setShadowOffsetX(0);
                subtitle.setShadowOffsetY(2);
                subtitle.setShadowRadius(2);
            } else if (id == 12) {
                subtitle.setBorderWidth(1);
                subtitle.setBorderColor("#E8FF84");
                subtitle.setGlow(true);
                subtitle.setShadowColor("#8000C681");
                subtitle.setShadowOffsetX(0);
                subtitle.setShadowOffsetY(2);
                subtitle.setShadowRadius(2);
            } else if (id == 13) {
                subtitle.setBorderWidth(1);
                subtitle.setBorderColor("#FFFFFF");
                subtitle.setGlow(true);
                subtitle.setShadowColor("#89FFF0");
                subtitle.setShadowOffsetX(0);
                subtitle.setShadowOffsetY(2);
                subtitle.setShadowRadius(2);
            } else if (id == 14) {
                subtitle.setBorderWidth(1);
                subtitle.setBorderColor("#FFFFFF");
                subtitle.setGlow(true);
                subtitle.setShadowColor("#000000");
                subtitle.setShadowOffsetX(0);
                subtitle.setShadowOffsetY(2);
                subtitle.setShadowRadius(2);
            }
        } else if (index == 1) {
            String split1 = split[1];
            String[] colors = split1.split(",");
            subtitle.setRenderMode(index);
            subtitle.setGradient(true);
            subtitle.setGradientColors(colors);
        } else {
            // Clearing letters first means the per-letter writes in the setters below reach an
            // empty list. subLetters must be non-null here.
            subtitle.getSubLetters().clear();
            subtitle.setRenderMode(index);
            subtitle.setGradient(false);
            subtitle.setGlow(false);
            subtitle.setBorderWidth(0);
            subtitle.setColor(Subtitle.DEFAULT_COLOR);
            subtitle.setShadowOffsetX(0);
            subtitle.setShadowOffsetY(2);
            subtitle.setShadowRadius(2);
            if (id == 15) {
                subtitle.setColor("#F90000");
                subtitle.setBorderWidth(1);
                subtitle.setBorderColor("#2C0202");
                subtitle.setGlow(true);
                subtitle.setShadowColor("#FFE807");
            } else if (id == 16) {
                subtitle.setColor("#FFFFFF");
                subtitle.setBorderWidth(1);
                subtitle.setBorderColor("#000000");
                subtitle.setGlow(true);
                subtitle.setShadowColor("#FF8D00");
            } else if (id == 17) {
                subtitle.setColor("#FFFFFF");
                subtitle.setBorderWidth(1);
                subtitle.setBorderColor("#000000");
                subtitle.setGlow(true);
                subtitle.setShadowColor("#00FF3B");
            } else {
                subtitle.setShadowOffsetX(0);
                subtitle.setShadowOffsetY(0);
                subtitle.setShadowRadius(0);
                subtitle.setGradient(false);
                subtitle.setGlow(false);
                subtitle.setBorderWidth(0);
            }
        }
    }

    /**
     * Copies a Subtitle's edits into entries of av.getSubtitles(). With isAllAction false only the
     * first entry with the same id changes; with true every entry takes the shared style, while
     * text, timing, transform, gesture, particle and effect go only to the matching one. A null
     * list does nothing.
     */
    public static void setSubtitles(AV av, Subtitle subtitle, boolean isAllAction) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            if (!isAllAction) {
                for (int i = 0; i < subtitles.size(); i++) {
                    if (subtitle.getId().equals(subtitles.get(i).getId())) {
                        av.getSubtitles().get(i).setBorderColor(subtitle.getBorderColor());
                        av.getSubtitles().get(i).setBorderWidth(subtitle.getBorderWidth());
                        av.getSubtitles().get(i).setShadowOffsetX(subtitle.getShadowOffsetX());
                        av.getSubtitles().get(i).setShadowOffsetY(subtitle.getShadowOffsetY());
                        av.getSubtitles().get(i).setShadowRadius(subtitle.getShadowRadius());
                        av.getSubtitles().get(i).setShadowColor(subtitle.getShadowColor());
                        av.getSubtitles().get(i).setSize(subtitle.getSize());
                        av.getSubtitles().get(i).setColor(subtitle.getColor());
                        av.getSubtitles().get(i).setGradient(subtitle.isGradient());
                        av.getSubtitles().get(i).setGradientColors(subtitle.getGradientColors());
                        av.getSubtitles().get(i).setTypeface(subtitle.getTypeface());
                        av.getSubtitles().get(i).setText(subtitle.getText());
                        av.getSubtitles().get(i).setStartTimeMs(subtitle.getStartTimeMs());
                        av.getSubtitles().get(i).setEndTimeMs(subtitle.getEndTimeMs());
                        av.getSubtitles().get(i).setRenderMode(subtitle.getRenderMode());

                        // subtitle must have a non-null letter list; the matching entry gets a new
                        // list of copy() results, and no other entry's letters change.
                        List<SubtitleStyle> styleList = subtitle.getSubLetters();
                        ArrayList<SubtitleStyle> clones = new ArrayList<>();
                        for (SubtitleStyle subtitleStyle : styleList) {
                            clones.add(subtitleStyle.copy());
                        }
                        av.getSubtitles().get(i).setSubLetters(clones);
                        av.getSubtitles().get(i).setWordProgressRange(null);

                        if (subtitle.getKeyFrameDatas() != null) {
                            ArrayList<LineInfoKeyFrameData> keyFrameDatas = new ArrayList<>();
                            for (LineInfoKeyFrameData keyFrameData : subtitle.getKeyFrameDatas()) {
                                keyFrameDatas.add(keyFrameData.copy());
                            }
                            av.getSubtitles().get(i).setKeyFrameDatas(keyFrameDatas);
                        } else {
                            av.getSubtitles().get(i).setKeyFrameDatas(null);
                        }
                        av.getSubtitles().get(i).setJumpIconSize(subtitle.getJumpIconSize());
                        av.getSubtitles().get(i).setScale(subtitle.getScale());
                        av.getSubtitles().get(i).setRotateDegree(subtitle.getRotateDegree());
                        av.getSubtitles().get(i).setOffsetX(subtitle.getOffsetX());
                        av.getSubtitles().get(i).setOffsetY(subtitle.getOffsetY());
                        av.getSubtitles().get(i).setAlignX(subtitle.getAlignX());
                        av.getSubtitles().get(i).setAlignY(subtitle.getAlignY());
                        av.getSubtitles().get(i).setMask(subtitle.getMask());

                        av.getSubtitles().get(i).setGestureSize(subtitle.getGestureSize());
                        av.getSubtitles().get(i).setGestureInfo(subtitle.getGestureInfo() == null ? null : subtitle.getGestureInfo().copy());
                        av.getSubtitles().get(i).setParticleInfo(subtitle.getParticleInfo() == null ? null : subtitle.getParticleInfo().clone());
                        av.getSubtitles().get(i).setEffectType(subtitle.getEffectType());
                        av.getSubtitles().get(i).setEndPauseTimeMs(subtitle.getEndPauseTimeMs());
                        // break stops at the first id match, so a later entry with the same id
                        // stays unchanged.
                        break;
                    }
                }
            } else {
                // Style fields go to every entry first; the id checks below then limit text,
                // timing and transform to the matching entry.
                for (int i = 0; i < subtitles.size(); i++) {
                    av.getSubtitles().get(i).setRenderMode(subtitle.getRenderMode());
                    av.getSubtitles().get(i).setBorderColor(subtitle.getBorderColor());
                    av.getSubtitles().get(i).setBorderWidth(subtitle.getBorderWidth());
                    av.getSubtitles().get(i).setShadowRadius(subtitle.getShadowRadius());
                    av.getSubtitles().get(i).setShadowOffsetX(subtitle.getShadowOffsetX());
                    av.getSubtitles().get(i).setShadowOffsetY(subtitle.getShadowOffsetY());
                    av.getSubtitles().get(i).setShadowColor(subtitle.getShadowColor());
                    av.getSubtitles().get(i).setSize(subtitle.getSize());
                    av.getSubtitles().get(i).setColor(subtitle.getColor());
                    av.getSubtitles().get(i).setGradient(subtitle.isGradient());
                    av.getSubtitles().get(i).setGradientColors(subtitle.getGradientColors());
                    av.getSubtitles().get(i).setTypeface(subtitle.getTypeface());
                    // Only the matching entry takes text and timing, and its word progress is
                    // dropped.
                    if (subtitle.getId().equals(subtitles.get(i).getId())) {
                        av.getSubtitles().get(i).setText(subtitle.getText());
                        av.getSubtitles().get(i).setStartTimeMs(subtitle.getStartTimeMs());
                        av.getSubtitles().get(i).setEndTimeMs(subtitle.getEndTimeMs());
                        av.getSubtitles().get(i).setWordProgressRange(null);
                    }

                    // Every entry, matching or not, gets its own freshly copied key frame list, or
                    // null when subtitle has none.
                    if (subtitle.getKeyFrameDatas() != null) {
                        ArrayList<LineInfoKeyFrameData> keyFrameDatas = new ArrayList<>();
                        for (LineInfoKeyFrameData keyFrameData : subtitle.getKeyFrameDatas()) {
                            keyFrameDatas.add(keyFrameData.copy());
                        }
                        av.getSubtitles().get(i).setKeyFrameDatas(keyFrameDatas);
                    } else {
                        av.getSubtitles().get(i).setKeyFrameDatas(null);
                    }

                    if (subtitle.getId().equals(subtitles.get(i).getId())) {
                        av.getSubtitles().get(i).setJumpIconSize(subtitle.getJumpIconSize());
                        av.getSubtitles().get(i).setScale(subtitle.getScale());
                        av.getSubtitles().get(i).setRotateDegree(subtitle.getRotateDegree());
                        av.getSubtitles().get(i).setOffsetX(subtitle.getOffsetX());
                        av.getSubtitles().get(i).setOffsetY(subtitle.getOffsetY());
                        av.getSubtitles().get(i).setAlignX(subtitle.getAlignX());
                        av.getSubtitles().get(i).setAlignY(subtitle.getAlignY());
                        av.getSubtitles().get(i).setMask(subtitle.getMask());
                        av.getSubtitles().get(i).setGestureSize(subtitle.getGestureSize());
                        av.getSubtitles().get(i).setGestureInfo(subtitle.getGestureInfo() == null ? null : subtitle.getGestureInfo().copy());
                        av.getSubtitles().get(i).setParticleInfo(subtitle.getParticleInfo() == null ? null : subtitle.getParticleInfo().clone());
                        av.getSubtitles().get(i).setEffectType(subtitle.getEffectType());
                    }
                    // End pause time is applied to every entry, not only the matching one.
                    av.getSubtitles().get(i).setEndPauseTimeMs(subtitle.getEndPauseTimeMs());
                }
            }

        }
    }

    /**
     * Writes the field directly instead of calling setTypeface, so existing letters keep their own
     * typeface.
     */
    public void setDefaultFont() {
        typeface = FileManager.get().getDefaultFontPath();
    }

    /**
     * Creates the list on first use and re-sorts after each add, so the list stays in
     * LineInfoKeyFrameData's natural order and an entry added out of order moves to its place.
     */
    public void addKeyFrameData(LineInfoKeyFrameData keyFrameData) {
        if (this.keyFrameDatas == null) {
            this.keyFrameDatas = new ArrayList<>();
        }
        this.keyFrameDatas.add(keyFrameData);
        Collections.sort(this.keyFrameDatas);
    }

    /**
     * Removes the first entry equal to the argument; a missing entry or a null list does nothing,
     * and a list emptied this way stays non-null.
     */
    public void removeKeyFrameData(LineInfoKeyFrameData keyFrameData) {
        if (this.keyFrameDatas != null) {
            this.keyFrameDatas.remove(keyFrameData);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Replaces the id with a fresh one in the constructor's sid_ form, for example on a clone,
     * which otherwise keeps this object's id.
     */
    public void updateId() {
        this.id = "sid_" + IdGenerator.generate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getForeign() {
        return foreign;
    }

    public void setForeign(String foreign) {
        this.foreign = foreign;
    }

    public boolean isforeign() {
        return isforeign;
    }

    public void setIsforeign(boolean isforeign) {
        this.isforeign = isforeign;
    }

    public int getSize() {
        return size;
    }

    /**
     * Also sets every letter's size, overwriting any per-letter size.
     */
    public void setSize(int size) {
        this.size = size;
        if (subLetters != null) {
            for (int i = 0; i < subLetters.size(); i++) {
                subLetters.get(i).setSize(size);
            }
        }
    }

    public String getColor() {
        return color;
    }

    /**
     * Unlike setSize, this leaves letter colors untouched.
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * True when time lies strictly within 500 ms either side of startTimeMs: with a start of 2000,
     * 1501 and 2499 are close, 1500 and 2500 are not. The end time plays no part.
     */
    public boolean isTooClose(long time) {
        if (time > startTimeMs - 500 && time < startTimeMs + 500) {
            return true;
        }
        return false;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public void setStartTimeMs(long startTimeMs) {
        this.startTimeMs = startTimeMs;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    public void setEndTimeMs(long endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    /**
     * 整体平移开始和结束时间，时长不变
     */
    public void setTimeOffset(long offset) {
        // Duration is read before startTimeMs moves, so the end follows: start 1000, end 3000 and
        // offset 500 give 1500 and 3500. A negative offset moves the line earlier, and nothing
        // clamps it at 0.
        long duration = endTimeMs - startTimeMs;
        startTimeMs = startTimeMs + offset;
        endTimeMs = startTimeMs + duration;
    }

    public int getShadowOffsetX() {
        return shadowOffsetX;
    }

    /**
     * Shadow offsets stay on the line only; letters keep their own offsets.
     */
    public void setShadowOffsetX(int shadowOffsetX) {
        this.shadowOffsetX = shadowOffsetX;
    }

    public int getShadowOffsetY() {
        return shadowOffsetY;
    }

    public void setShadowOffsetY(int shadowOffsetY) {
        this.shadowOffsetY = shadowOffsetY;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    /**
     * Writes the radius into every letter as well, as setShadowColor and the border setters below
     * also do for their values.
     */
    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        if (subLetters != null) {
            for (int i = 0; i < subLetters.size(); i++) {
                subLetters.get(i).setShadowRadius(shadowRadius);
            }
        }
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
        if (subLetters != null) {
            for (int i = 0; i < subLetters.size(); i++) {
                subLetters.get(i).setShadowColor(shadowColor);
            }
        }
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        if (subLetters != null) {
            for (int i = 0; i < subLetters.size(); i++) {
                subLetters.get(i).setBorderWidth(borderWidth);
            }
        }
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
        if (subLetters != null) {
            for (int i = 0; i < subLetters.size(); i++) {
                subLetters.get(i).setBorderColor(borderColor);
            }
        }
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getTypeface() {
        return typeface;
    }

    /**
     * The typeface is pushed into every letter; setDefaultFont bypasses this.
     */
    public void setTypeface(String typeface) {
        this.typeface = typeface;
        if (subLetters != null) {
            for (int i = 0; i < subLetters.size(); i++) {
                subLetters.get(i).setTypeface(typeface);
            }
        }
    }

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public String getEmojiColor() {
        return emojiColor;
    }

    public void setEmojiColor(String emojiColor) {
        this.emojiColor = emojiColor;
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

    public float getMultiLineShowHeight() {
        return multiLineShowHeight;
    }

    public void setMultiLineShowHeight(float multiLineShowHeight) {
        this.multiLineShowHeight = multiLineShowHeight;
    }


    /**
     * Returns the live list, not a copy, so changes made through it show up in this Subtitle.
     */
    public List<SubtitleStyle> getSubLetters() {
        return subLetters;
    }

    /**
     * Stores the given list as is. A null list makes the cascading setters skip letters, but makes
     * splitLetter with non-empty text and several setTextWordStyle paths throw
     * NullPointerException.
     */
    public void setSubLetters(List<SubtitleStyle> subLetters) {
        this.subLetters = subLetters;
    }

    /**
     * Rebuilds letters from text with EditTextHelper.splitToLetters, one SubtitleStyle per piece
     * given its index and this subtitle; the previous entries are discarded. Empty or null text
     * leaves the current letters as they are.
     */
    public void splitLetter() {
        if (!TextUtils.isEmpty(text)) {
            subLetters.clear();
            ArrayList<String> letters = EditTextHelper.splitToLetters(text);
            for (int i = 0; i < letters.size(); i++) {
                subLetters.add(new SubtitleStyle(i, this, EditTextHelper.getLetter(letters, i)));
            }
        }
    }

    /**
     * Serializes the whole object with Gson, which skips the static constants; clone depends on
     * this output.
     */
    @Override
    public String toString() {
        Gson gSon = new Gson();
        return gSon.toJson(this);
    }

    public TitleAnimation getTitleAnimation() {
        return titleAnimation;
    }

    public void setTitleAnimation(TitleAnimation titleAnimation) {
        this.titleAnimation = titleAnimation;
    }


    public int getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    /**
     * RENDER_MODE_WORD is the per-letter mode set by setTextWordStyle.
     */
    public boolean isWordEdit() {
        return getRenderMode() == LineInfo.RENDER_MODE_WORD;
    }


    public boolean isKaraoke() {
        return karaoke;
    }

    public void setKaraoke(boolean karaoke) {
        this.karaoke = karaoke;
    }

    public String[] getKaraokeColors() {
        return karaokeColors;
    }

    public void setKaraokeColors(String[] karaokeColors) {
        this.karaokeColors = karaokeColors;
    }

    public boolean isGradient() {
        return gradient;
    }

    /**
     * Stored on the line only; letters keep their own gradient flag.
     */
    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public String[] getGradientColors() {
        return gradientColors;
    }

    public void setGradientColors(String[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public boolean isVertical() {
        return vertical;
    }

    /**
     * Decides whether setCaptionAlignIndex writes alignX or alignY.
     */
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public boolean isSlant() {
        return slant;
    }

    public void setSlant(boolean slant) {
        this.slant = slant;
        if (subLetters != null) {
            for (int i = 0; i < subLetters.size(); i++) {
                subLetters.get(i).setSlant(slant);
            }
        }
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
        if (subLetters != null) {
            for (int i = 0; i < subLetters.size(); i++) {
                subLetters.get(i).setUnderlined(underlined);
            }
        }
    }

    public boolean isSolid() {
        return solid;
    }

    public void setSolid(boolean solid) {
        this.solid = solid;
        if (subLetters != null) {
            for (int i = 0; i < subLetters.size(); i++) {
                subLetters.get(i).setSolid(solid);
            }
        }
    }

    public float getWordMargin() {
        return wordMargin;
    }

    public void setWordMargin(float wordMargin) {
        this.wordMargin = wordMargin;
    }

    public float getLineMargin() {
        return lineMargin;
    }

    public void setLineMargin(float lineMargin) {
        this.lineMargin = lineMargin;
    }

    public boolean isBold() {
        return bold;
    }

    /**
     * Stored on the line only; setTextStyle pushes bold into the letters itself.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SubtitlePopInfo getSubtitlePopInfo() {
        return subtitlePopInfo;
    }

    public void setSubtitlePopInfo(SubtitlePopInfo subtitlePopInfo) {
        this.subtitlePopInfo = subtitlePopInfo;
    }

    public float[] getGradientPosition() {
        return gradientPosition;
    }

    public void setGradientPosition(float[] gradientPosition) {
        this.gradientPosition = gradientPosition;
    }

    public long getEndPauseTimeMs() {
        return endPauseTimeMs;
    }

    public void setEndPauseTimeMs(long endPauseTimeMs) {
        this.endPauseTimeMs = endPauseTimeMs;
    }

    public long getSnippetId() {
        return snippetId;
    }

    public void setSnippetId(long snippetId) {
        this.snippetId = snippetId;
    }

    public boolean isGlow() {
        return glow;
    }

    public void setGlow(boolean glow) {
        this.glow = glow;
    }

    public ArrayList<WordProgress> getWordProgressRange() {
        return wordProgressRange;
    }

    public void setWordProgressRange(ArrayList<WordProgress> wordProgressRange) {
        this.wordProgressRange = wordProgressRange;
    }

    public String getTitleTemplateId() {
        return titleTemplateId;
    }

    public void setTitleTemplateId(String titleTemplateId) {
        this.titleTemplateId = titleTemplateId;
    }

    public ArrayList<LineInfoKeyFrameData> getKeyFrameDatas() {
        return keyFrameDatas;
    }

    public void setKeyFrameDatas(ArrayList<LineInfoKeyFrameData> keyFrameDatas) {
        this.keyFrameDatas = keyFrameDatas;
    }

    public float getScale() {
        return scale;
    }

    /**
     * onAlignIndexChange divides the measured box by this value to get the unscaled size.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public int getJumpIconSize() {
        return jumpIconSize;
    }

    public void setJumpIconSize(int jumpIconSize) {
        this.jumpIconSize = jumpIconSize;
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

    public float getGestureSize() {
        return gestureSize;
    }

    public void setGestureSize(float gestureSize) {
        this.gestureSize = gestureSize;
    }

    public GestureInfo getGestureInfo() {
        return gestureInfo;
    }

    public void setGestureInfo(GestureInfo gestureInfo) {
        this.gestureInfo = gestureInfo;
    }

    public ParticleInfo getParticleInfo() {
        return particleInfo;
    }

    public void setParticleInfo(ParticleInfo particleInfo) {
        this.particleInfo = particleInfo;
    }

    /**
     * 设置字幕对齐方式：横排时设置水平对齐，竖排时设置垂直对齐
     */
    public void setCaptionAlignIndex(int index) {
        // Only stores the index; offsetX and offsetY are recomputed when onAlignIndexChange runs
        // and reads the new value.
        if (!isVertical()) {
            setAlignX(index);
        } else {
            setAlignY(index);
        }
    }

    public boolean isPreludeShowCaption() {
        return preludeShowCaption;
    }

    public void setPreludeShowCaption(boolean preludeShowCaption) {
        this.preludeShowCaption = preludeShowCaption;
    }

    /**
     * Deep copy through JSON: the toString output is parsed back into a new Subtitle, so nested
     * lists and objects are rebuilt rather than shared. The JSON includes id, so the copy keeps
     * this id until updateId is called on it.
     */
    @Override
    public Object clone() {
        // 通过JSON序列化复制
        String jsonStr = this.toString();
        return JsonUtils.fromJson(jsonStr, Subtitle.class);
    }

}
