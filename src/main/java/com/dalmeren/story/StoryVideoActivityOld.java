/*
 * Runs the editor screen for a story video project: it loads or creates an AV project, derives
 * render lines from its subtitles and titles, and drives a DrawPadViewPlayer preview. Two parallel
 * models are kept: av's Subtitle objects, which are saved as drafts and cache, and the LineInfo
 * lists that the player renders, so most edits write to both. Menu panels slide in and report each
 * change as an action code plus a value through SettingChangedListener callbacks. Each handler
 * either re-initialises captions in place or calls refreshPreview, which reads the shared fields
 * (lineInfos, titleLineInfos, videoBackground, rongTu, audioConfig, scaleRatio), so those must be
 * updated before it runs. Results from subtitle editing, speech recognition and single-caption
 * editing arrive in onActivityResult, and saving composes a video at a size picked in a dialog.
 */
package com.dalmeren.story;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import utils.BitmapFileUtils;
import util.ColorParser;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalmeren.util.CommUtil;
import utils.IdUtils;
import app.util.JsonUtils;
import app.util.Logger;
import utils.PermissionUtils;
import util.PinyinConverter;
import app.resource.ResourceUtils;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.data.CacheData;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.RequestCode;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.subtitles.SubtitleEditActivity;
import com.dalmeren.subtitles.TextEditActivity2;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AVBackground;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingColorView;
import com.dalmeren.subtitles.subviews.SettingEffectView;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.subtitles.subviews.SettingScaleFragment;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.subtitles.subviews.SettingTitleView;
import com.dalmeren.text.view.CropLansoPicLayerDialog;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.view.VerticalSeekBar;
import com.dalmeren.view.VideoProgressBar;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.ColorBackground;
import com.valnero.animation.data.EditInfo;
import com.valnero.animation.data.FilterBackground;
import com.valnero.animation.data.GifBackground;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.LogoInfo;
import com.valnero.animation.data.MvBackground;
import com.valnero.animation.data.ParticleInfo;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.widget.DrawPadViewPlayer;
import com.valnero.animation.widget.LinesDrawArea;
import com.valnero.animation.widget.handdraw.GestureInfo;

import app.editor.model.FontItem;
import app.editor.model.MenuAction;
import app.editor.model.SubtitleStyle;
import app.editor.model.TranslateData;
import app.editor.model.TranslateParams;
import app.editor.model.TranslateResponse;
import app.util2.ToastUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import callback.AudioExtractCallback;
import callback.SettingChangedListener;

import pl.droidsonroids.gif.GifDrawable;

import logo.LogoSetting;

import videoedit.VideoUtils;

/**
 * The Subtitle lists in av are the saved state, and lineInfos and titleLineInfos are derived
 * render copies; rebuildLineInfos throws away any direct edits to lineInfos, so a style change
 * that writes only to lineInfos is lost on the next rebuild.
 */
public class StoryVideoActivityOld extends BaseActivity {

    /**
     * Renders the live preview, reports caption drags and edits through EditListener, and also
     * performs final composition in composeVideo.
     */
    DrawPadViewPlayer drawPadViewPlayer;
    VideoProgressBar videoProgressBar;
    /**
     * Shifts the video frame vertically inside the player; its 0–100 progress is mapped to a y
     * offset in the listener set up in initViews.
     */
    VerticalSeekBar verticalSeekBar;

    TextView textMenu;
    TextView musicMenu;
    TextView backgroundMenu;
    TextView colorMenu;
    TextView effectMenu;
    TextView titleMenu;
    /**
     * The bottom bar of menu buttons, hidden while a panel is open in menuLayout and shown again
     * by hideMenuContentLayout.
     */
    LinearLayout menuParentLayout;
    /**
     * Container that holds at most the currently open settings panel; it is emptied by
     * clearMenuLayout after each slide-out.
     */
    FrameLayout menuLayout;

    /**
     * The project being edited; onActivityResult replaces the reference for request 1, so no other
     * object may hold on to an older AV and expect later edits.
     */
    private AV av;
    /**
     * Render-side background built from av.getBackground() by buildVideoBackground and passed to
     * restartVideo; cropBackground also writes its crop straight into it.
     */
    private VideoBackground videoBackground;
    /**
     * Render-side cut-out image built from av.getRongTuBackground(); null when none is set.
     */
    private RongTu rongTu;
    /**
     * Original-track volume plus optional music range; created lazily in applyMusic or initViews
     * and handed to restartVideo.
     */
    private AudioConfig audioConfig;
    /**
     * Created once in initViews and reused each time the title editor opens, so the panel keeps
     * its state between openings.
     */
    private SettingTitleView settingTitleView;

    /**
     * Placeholder texts used for the two default titles of a new project.
     */
    private final String titleHint = "点击修改标题";
    private final String descriptionHint = "点击修改描述";
    /**
     * One LineInfo per entry of av.getSubtitles(), in the same order as at the last rebuild; the
     * color appliers pair them by index, so the two lists must stay the same length and order.
     */
    private ArrayList<LineInfo> lineInfos = new ArrayList<>();
    /**
     * Render lines for av.getTitles(), kept apart from subtitle lines and passed to the player as
     * a second list.
     */
    private ArrayList<LineInfo> titleLineInfos = new ArrayList<>();
    /**
     * Chooses what the text menu does: edit existing subtitles, or extract audio and start
     * recognition.
     */
    private boolean hasSubtitles = false;
    /**
     * Canvas aspect value passed to the player; stays 0 until initViews copies av.getScaleRatio(),
     * and the scale panel changes it.
     */
    private float scaleRatio = 0;

    /**
     * Shared listener for the color, background, music and effect panels. Before acting on a code,
     * it records the panel's selection into av.getUiMenuMap(), which those panels receive again
     * when they are reopened.
     */
    private SettingChangedListener settingChangedListener = new SettingChangedListener() {

        @Override
        public void onSettingChanged(int action, Object value) {
            Logger.d("devlog", "SettingChangedListener=>action:" + action);
            // A String value, as for the font code 2, matches neither check, so no menu selection
            // is recorded for it.
            if (value instanceof MenuAction) {
                MenuAction menuAction = (MenuAction) value;
                av.getUiMenuMap().put(menuAction.menuName, menuAction.menuIndex);
            } else if (value instanceof FontItem) {
                FontItem fontItem = (FontItem) value;
                av.getUiMenuMap().put(fontItem.menuName, fontItem.menuIndex);
            }
            // Text-styling codes end with initCaption to redraw captions in place, while
            // background and music codes call refreshPreview because they change what restartVideo
            // receives.
            switch (action) {
                case -1: // 菜单返回
                    hideMenuContentLayout();
                    break;
                case 0: // 菜单关闭
                    // While a permission request is pending, the close action finishes that
                    // request instead of closing the panel.
                    if (PermissionUtils.isPending(activity)) {
                        PermissionUtils.handlePending(activity);
                    } else {
                        hideMenuContentLayout();
                    }
                    break;
                // The value is a comma-separated list of colors that applyColorSpec spreads across
                // subtitles in turn.
                case 1: { // 文字指定多种颜色
                    MenuAction menuAction = (MenuAction) value;
                    applyColorSpec(menuAction.getValue());
                    drawPadViewPlayer.initCaption();
                    break;
                }
                case 2: { // 更改字体
                    // For this code the value is the font path as a plain String, not a
                    // MenuAction.
                    String fontName = (String) value;
                    setTypeface(fontName);
                    drawPadViewPlayer.initCaption();
                    break;
                }
                case 3: { // 文字渐变
                    MenuAction menuAction = (MenuAction) value;
                    applyGradient(menuAction.getValue());
                    drawPadViewPlayer.initCaption();
                    break;
                }
                case 4: { // 字体蒙版
                    MenuAction menuAction = (MenuAction) value;
                    applyMask(menuAction.getValue());
                    drawPadViewPlayer.initCaption();
                    break;
                }
                // The background codes map onto the types used by buildVideoBackground: 7→1, 8→2,
                // 10 and 12→4, 22→5 and 41→6, while 11 uses type 3, which setBackground routes to
                // the cut-out background instead.
                case 7: { // 更改背景
                    MenuAction menuAction = (MenuAction) value;
                    setBackground(1, menuAction.getValue());
                    refreshPreview(false);
                    break;
                }
                case 8: { // 更改背景
                    MenuAction menuAction = (MenuAction) value;
                    setBackground(2, menuAction.getValue());
                    refreshPreview(false);
                    break;
                }
                case 10: { // 更改背景
                    MenuAction menuAction = (MenuAction) value;
                    setBackground(4, menuAction.getValue());
                    refreshPreview(false);
                    break;
                }
                case 11: { // 更改抠图背景
                    MenuAction menuAction = (MenuAction) value;
                    setBackground(3, menuAction.getValue());
                    refreshPreview(false);
                    break;
                }
                case 12: { // 更改背景
                    MenuAction menuAction = (MenuAction) value;
                    setBackground(4, menuAction.getValue());
                    refreshPreview(false);
                    break;
                }
                case 15: { // 特效配色
                    MenuAction menuAction = (MenuAction) value;
                    applyEffectAction(menuAction.getAction(), menuAction.getValue());
                    break;
                }
                // An empty value removes the foreign lines, id 21 builds pinyin locally, and any
                // other value is taken as the target language for the asynchronous translate
                // request.
                case 16: { // 双语字幕
                    MenuAction menuAction = (MenuAction) value;
                    Logger.d("devlog", "action=====>" + menuAction.getId() + " " + menuAction.getValue());
                    if (TextUtils.isEmpty(menuAction.getValue())) {
                        applyBilingualSubtitles("");
                        break;
                    }
                    if (menuAction.getId() == 21) { // 拼音
                        applyPinyinSubtitles(getSubtitlesText());
                    } else {
                        translateSubtitles(menuAction.getValue(), getSubtitlesText());
                    }
                    break;
                }
                case 17: { // 文字特效
                    MenuAction menuAction = (MenuAction) value;
                    // The value must be numeric, or Integer.parseInt throws; effects 130 and 131
                    // open the emoji color and border panel for the first line, and 132 opens the
                    // hand-draw gesture setup.
                    int effect = Integer.parseInt(menuAction.getValue());
                    setTextEffect(Integer.parseInt(menuAction.getValue()));
                    if (effect == 130) { // 卡拉ok变色
                        if (lineInfos != null && lineInfos.size() > 0) {
                            setChangeColor(lineInfos, lineInfos.get(0), "卡拉ok变色", "卡拉ok描边");
                        }
                        break;
                    }
                    if (effect == 131) { // 当前行变色
                        if (lineInfos != null && lineInfos.size() > 0) {
                            setChangeColor(lineInfos, lineInfos.get(0), "当前行变色", "当前行描边");
                        }
                        break;
                    }
                    if (effect == 132) { // 手绘手势
                        if (lineInfos != null && lineInfos.size() > 0) {
                            // This listener object is passed on, so the gesture setup can report
                            // back with the same action codes.
                            setHandDrawGesture(lineInfos.get(0), this);
                        }
                    }
                    break;
                }
                case 18: { // 表情
                    MenuAction menuAction = (MenuAction) value;
                    setTextEmoji(menuAction.getValue());
                    break;
                }
                case 19: { // 字体样式
                    MenuAction menuAction = (MenuAction) value;
                    applyTextStyle(Integer.parseInt(menuAction.getValue()), menuAction.isSelected());
                    break;
                }
                case 22: { // 更改背景
                    MenuAction menuAction = (MenuAction) value;
                    setBackground(5, menuAction.getValue());
                    refreshPreview(true);
                    break;
                }
                case 34: { // 文字样式
                    MenuAction menuAction = (MenuAction) value;
                    // Word styling is delegated with lineInfos passed too, so the helper can
                    // update both models at once.
                    Subtitle.setTextWordStyle(StoryVideoActivityOld.this, av, menuAction, lineInfos);
                    drawPadViewPlayer.initCaption();
                    break;
                }
                case 35: { // 音乐
                    // The music panel sends a Bundle holding a "volume" float and a serializable
                    // "music" entry; a null Bundle changes nothing.
                    Bundle bundle = (Bundle) value;
                    if (bundle != null) {
                        float volume = bundle.getFloat("volume");
                        Music music = (Music) bundle.getSerializable("music");
                        applyMusic(volume, music);
                    }
                    break;
                }
                case 41: { // 更改背景
                    MenuAction menuAction = (MenuAction) value;
                    setBackground(6, menuAction.getValue());
                    refreshPreview(true);
                    break;
                }
                case 45: { // 文字跳动表情大小
                    MenuAction menuAction = (MenuAction) value;
                    setJumpIconSize(Integer.parseInt(menuAction.getValue()));
                    break;
                }
                case 47: { // 对齐方式
                    // Each subtitle gets the new align index, Subtitle.onAlignIndexChange
                    // recomputes offsets from the player's draw areas and canvas size, and the
                    // resulting per-id offsets are sent to the player so the on-screen captions
                    // match the stored ones.
                    int alignIndex = Integer.parseInt(((MenuAction) value).getValue());
                    ArrayList<LinesDrawArea> drawAreas = drawPadViewPlayer.getDrawArea();
                    if (av.getSubtitles() != null && av.getSubtitles().size() > 0) {
                        for (Subtitle subtitle : av.getSubtitles()) {
                            subtitle.setCaptionAlignIndex(alignIndex);
                        }
                    }
                    Subtitle.onAlignIndexChange(drawAreas, av.getSubtitles(), drawPadViewPlayer.getCanvasWidth(), drawPadViewPlayer.getCanvasHeight());
                    // Keyed by subtitle id so the player can look up each caption's new x and y
                    // offset.
                    HashMap<String, float[]> offsetXYMap = new HashMap<>();
                    for (Subtitle subtitle : av.getSubtitles()) {
                        offsetXYMap.put(subtitle.getId(), new float[]{subtitle.getOffsetX(), subtitle.getOffsetY()});
                    }
                    drawPadViewPlayer.setCaptionAlignIndex(alignIndex, offsetXYMap);
                    break;
                }
                case 48: { // 字间距
                    // The spacing is stored on every subtitle and sent to the player; lineInfos
                    // are not changed here.
                    float sspacing = Float.parseFloat(((MenuAction) value).getValue());
                    if (av.getSubtitles() != null) {
                        for (Subtitle subtitle : av.getSubtitles()) {
                            subtitle.setWordMargin(sspacing);
                        }
                    }
                    drawPadViewPlayer.setWordMargin(sspacing);
                    break;
                }
                case 51: { // 手势
                    // A null gesture clears the gesture from every subtitle and line.
                    GestureInfo gestureInfo = (GestureInfo) value;

                    if (av.getSubtitles() != null) {
                        for (Subtitle subtitle : av.getSubtitles()) {
                            // Each subtitle and line receives its own copy() result rather than
                            // one shared GestureInfo instance.
                            subtitle.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                        }
                    }
                    if (lineInfos != null) {
                        for (LineInfo lineInfo : lineInfos) {
                            lineInfo.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                        }
                    }

                    // A gesture with id 0 or more needs a handwriting effect, so effect 41 is
                    // forced unless the current effect already counts as handwriting.
                    if (gestureInfo != null && gestureInfo.getId() >= 0) {
                        if (!CaptionAnimationStyles.isHandWriteAnimation(av.getTextEffect())) {
                            setTextEffect(41);
                        }
                    }
                    break;
                }
                case 52: { // 手势大小
                    // The value must be a boxed Float here; casting Object to float throws
                    // ClassCastException for any other type.
                    float size = (float) value;
                    if (av.getSubtitles() != null) {
                        for (Subtitle subtitle : av.getSubtitles()) {
                            subtitle.setGestureSize(size);
                        }
                    }
                    if (lineInfos != null) {
                        for (LineInfo lineInfo : lineInfos) {
                            lineInfo.setGestureSize(size);
                        }
                    }
                    break;
                }
                case 62: { // 行间距
                    float hSpacing = Float.parseFloat(((MenuAction) value).getValue());
                    if (av.getSubtitles() != null) {
                        for (Subtitle subtitle : av.getSubtitles()) {
                            subtitle.setLineMargin(hSpacing);
                        }
                    }
                    drawPadViewPlayer.setLineMargin(hSpacing);
                    break;
                }
                case 63: { // 表情颜色
                    // Only action 0 carries a color; action -1 and any other action send the empty
                    // string instead.
                    String color = "";
                    MenuAction menuAction = (MenuAction) value;
                    if (menuAction.getAction() != -1) {
                        if (menuAction.getAction() == 0) {
                            color = menuAction.getValue();
                        }
                    }
                    for (Subtitle subtitle : av.getSubtitles()) {
                        subtitle.setEmojiColor(color);
                    }
                    if (drawPadViewPlayer != null) {
                        drawPadViewPlayer.setEmojiColor(color);
                    }
                    break;
                }
                case 73: { // 文字颜色
                    MenuAction menuAction = (MenuAction) value;
                    applyTextColor(menuAction.getValue());
                    drawPadViewPlayer.initCaption();
                    break;
                }
                case 75: { // 粒子
                    // applyParticle treats a null action or id 0 as removal, while any positive id
                    // also switches the text effect to 41.
                    MenuAction menuAction = (MenuAction) value;
                    applyParticle(menuAction);
                    if (menuAction != null && menuAction.getId() > 0) {
                        setTextEffect(41);
                    }
                    break;
                }
                case 76: { // 粒子数量
                    // Count, speed and direction change only on subtitles and lines that already
                    // have a ParticleInfo; others stay without one.
                    float count = (float) value;
                    if (av.getSubtitles() != null) {
                        for (Subtitle subtitle : av.getSubtitles()) {
                            if (subtitle.getParticleInfo() != null) {
                                subtitle.getParticleInfo().setParticleCount(count);
                            }
                        }
                    }
                    if (lineInfos != null) {
                        for (LineInfo lineInfo : lineInfos) {
                            if (lineInfo.getParticleInfo() != null) {
                                lineInfo.getParticleInfo().setParticleCount(count);
                            }
                        }
                    }
                    break;
                }
                case 77: { // 粒子速度
                    float speed = (float) value;
                    if (av.getSubtitles() != null) {
                        for (Subtitle subtitle : av.getSubtitles()) {
                            if (subtitle.getParticleInfo() != null) {
                                subtitle.getParticleInfo().setParticleSpeed(speed);
                            }
                        }
                    }
                    if (lineInfos != null) {
                        for (LineInfo lineInfo : lineInfos) {
                            if (lineInfo.getParticleInfo() != null) {
                                lineInfo.getParticleInfo().setParticleSpeed(speed);
                            }
                        }
                    }
                    break;
                }
                case 78: { // 粒子方向
                    float direction = (float) value;
                    if (av.getSubtitles() != null) {
                        for (Subtitle subtitle : av.getSubtitles()) {
                            if (subtitle.getParticleInfo() != null) {
                                subtitle.getParticleInfo().setParticleDirection(direction);
                            }
                        }
                    }
                    if (lineInfos != null) {
                        for (LineInfo lineInfo : lineInfos) {
                            if (lineInfo.getParticleInfo() != null) {
                                lineInfo.getParticleInfo().setParticleDirection(direction);
                            }
                        }
                    }
                    break;
                }
                case 179: { // 结尾停顿时长
                    // The pause length arrives as a float and is truncated to whole milliseconds,
                    // for example 1500.9 becomes 1500.
                    float duration = (float) value;
                    if (av.getSubtitles() != null) {
                        for (Subtitle subtitle : av.getSubtitles()) {
                            subtitle.setEndPauseTimeMs((long) duration);
                        }
                    }
                    if (lineInfos != null) {
                        for (LineInfo lineInfo : lineInfos) {
                            lineInfo.setEndPauseTimeMs((long) duration);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Used by buildVideoBackground to pull the video track out of a type-5 background file.
     */
    private VideoEditor videoEditor = new VideoEditor();

    /**
     * Adds two type-1 title subtitles that span the whole project duration, so av's duration must
     * already be set. Both use alignX 1; the first uses alignY 0 with offsetY 20 and size 20, the
     * second alignY 2 with offsetY -20. Only new, non-draft projects call this.
     */
    private void addDefaultTitles() {
        Subtitle subtitle = new Subtitle();
        subtitle.setId("tid_" + IdUtils.newId());
        subtitle.setType(1);
        subtitle.setStartTimeMs(0);
        subtitle.setEndTimeMs(av.getDuration());
        subtitle.setText(titleHint);
        subtitle.setSize(20);
        subtitle.setShadowRadius(0);
        subtitle.setAlignX(1);
        subtitle.setAlignY(0);
        subtitle.setOffsetY(20);
        av.getTitles().add(subtitle);

        Subtitle subtitle2 = new Subtitle();
        subtitle2.setId("tid_" + IdUtils.newId());
        subtitle2.setType(1);
        subtitle2.setStartTimeMs(0);
        subtitle2.setEndTimeMs(av.getDuration());
        subtitle2.setText(descriptionHint);
        subtitle2.setShadowRadius(0);
        subtitle2.setAlignX(1);
        subtitle2.setAlignY(2);
        subtitle2.setOffsetY(-20);
        av.getTitles().add(subtitle2);
    }

    /**
     * Resetting the translation lets the next panel start its slide-in from a known position.
     */
    private void clearMenuLayout() {
        menuLayout.setVisibility(View.GONE);
        menuLayout.removeAllViews();
        menuLayout.setTranslationY(0);
    }

    private void showComposeDialog(View v) {
        // The two ints picked in the dialog are passed straight to composeVideo's two parameters.
        new VideoQualityDialog(this, true, new ResolutionListener() {
            @Override
            public void onResolutionSelected(int width, int height) {
                composeVideo(width, height);
            }
        }).show();
    }

    /**
     * Same as refreshPreview, with callSaveTask set to true.
     */
    private void restartPreview() {
        refreshPreview(true);
    }

    /**
     * The cached AV is always cleared first. With save set, the project is stored as a draft;
     * without it, a project that was not opened from drafts has its root passed to
     * CommUtil.delete, which is where initViews copied the source video.
     */
    private void closeEditor(Dialog dialog, boolean save) {
        dialog.dismiss();
        LocalData.get().saveCacheAV(null);
        if (save) {
            LocalData.get().saveAVToDraft(av);
        } else {
            if (!getIntent().getBooleanExtra("isDraft", false)) {
                CommUtil.delete(av.getRoot());
            }
        }
        finish();
    }

    /**
     * Regenerates every subtitle line from av's subtitles and discards direct edits to lineInfos,
     * so callers change the Subtitle objects first. Render mode is copied across after conversion
     * so the line keeps the subtitle's mode.
     */
    private void rebuildLineInfos() {
        lineInfos.clear();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                LineInfo lineInfo = Subtitle.subtitle2LineInfo(this, subtitle);
                lineInfo.setRenderMode(subtitle.getRenderMode());
                Logger.trace("devlog", "LineInfo----->" + lineInfo.toString());

                lineInfos.add(lineInfo);
            }
        }
    }

    /**
     * Regenerates title lines from av.getTitles(); unlike rebuildLineInfos, the render mode is not
     * copied over afterwards.
     */
    private void rebuildTitleLineInfos() {
        titleLineInfos.clear();
        List<Subtitle> subtitles = av.getTitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                LineInfo lineInfo = Subtitle.subtitle2LineInfo(this, subtitle);
                titleLineInfos.add(lineInfo);
            }
        }
    }

    /**
     * Use this after changing Subtitle objects, so the preview shows the rebuilt lines and not
     * stale ones.
     */
    private void refreshLineInfosAndPreview(boolean callSaveTask) {
        rebuildLineInfos();
        refreshPreview(callSaveTask);
    }

    /**
     * Pauses the player and, if it exists yet, the progress bar, so both stop at the same point.
     */
    private void pausePlayback() {
        drawPadViewPlayer.pause();
        if (videoProgressBar != null) {
            videoProgressBar.pause();
        }
    }

    /**
     * The jump icon is decoded once and used by both steps below. All fields that restartVideo
     * reads are taken when onFinish runs, so callers must update backgrounds, audio and lines
     * before calling.
     */
    private void refreshPreview(boolean callSaveTask) {
        // 获取气泡图标
        Bitmap jumpIcon = loadJumpIconBitmap();

        drawPadViewPlayer.setScaleRatio(scaleRatio);
        drawPadViewPlayer.setDurationS(av.getDuration() / 1000f);

        // execute sets up text animation for the current lines and caches av; onFinish then
        // restarts playback with the prepared data.
        decorateRx2(new DecorateTask() {
            @Override
            public void execute() {
                drawPadViewPlayer.initTextAnimation(lineInfos, titleLineInfos, av.getTextEffect(), jumpIcon);
                // 保存缓存
                LocalData.get().saveCacheAV(av);
            }

            @Override
            public void onFinish() {
                // Besides the lines, this passes the effect, the two-line karaoke flag, both
                // backgrounds and the audio config, so all of them must be current beforehand.
                drawPadViewPlayer.restartVideo(
                        av.getVideoPath(),
                        "",
                        lineInfos, titleLineInfos,
                        av.getTextEffect(), jumpIcon, callSaveTask, videoBackground, rongTu, audioConfig,
                        null,
                        av.isKaraok2Line()
                );
                videoProgressBar.start();
            }
        });
    }

    // 修改标题参数
    private void updateTitle(Subtitle title) {
        // A title whose id is "-1" is new, as set by showTitleEditor. An existing title has its
        // alignment recomputed, its matching line updated in place and only the title captions
        // re-initialised. A new title with empty text is dropped; otherwise it gets an id, is
        // added to both lists and triggers a full preview refresh.
        if (!TextUtils.equals(title.getId(), "-1")) { // 编辑
            String id = title.getId();
            Subtitle.onAlignIndexChange(drawPadViewPlayer.getTitleDrawArea(id), title, drawPadViewPlayer.getCanvasWidth(), drawPadViewPlayer.getCanvasHeight());
            for (LineInfo lineInfo : titleLineInfos) {
                if (TextUtils.equals(lineInfo.getId(), id)) {
                    Subtitle.subtitle2LineInfo(this, lineInfo, title);
                    break;
                }
            }
            drawPadViewPlayer.initTitleCaptions();
        } else {  // 新增
            if (TextUtils.isEmpty(title.getText())) {
                return;
            }

            title.updateId();
            LineInfo lineInfo = Subtitle.subtitle2LineInfo(this, title);
            titleLineInfos.add(lineInfo);
            av.getTitles().add(title);

            refreshPreview(false);
        }
    }

    /**
     * Empty input falls back to "#000000", and colors are handed out in turn by index: with
     * "#f00,#0f0" and three subtitles they get #f00, #0f0, #f00. Border, gradient and shadow are
     * cleared so the flat color shows. An input of "," splits into an empty array, which is why
     * the length check returns early.
     */
    private void applyColorSpec(String colors2) {
        if (TextUtils.isEmpty(colors2)) {
            colors2 = "#000000";
        }
        String[] colorCodes = colors2.split(",");
        if (colorCodes.length == 0) {
            return;
        }
        // 字幕按顺序循环使用颜色
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                subtitles.get(i).setBorderWidth(0);
                subtitles.get(i).setGradient(false);
                subtitles.get(i).setShadowRadius(0);
                subtitles.get(i).setShadowOffsetX(0);
                subtitles.get(i).setShadowOffsetY(0);
                subtitles.get(i).setColor(colorCodes[i % colorCodes.length]);
            }
        }
        // 行
        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo lineInfo = lineInfos.get(i);
            lineInfo.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
            lineInfo.setBorderWidth(0);
            lineInfo.setGradient(false);
            lineInfo.setShadowRadius(0);
            lineInfo.setShadowOffsetX(0);
            lineInfo.setShadowOffsetY(0);
            lineInfo.setTextColor(colorCodes[i % colorCodes.length]);
        }
    }

    // 应用气泡图标类型
    private void applyJumpIcon() {
        // Effects 25 and 13 are the ones that use this icon; any other current effect is switched
        // to 13 so the icon shows.
        Bitmap icon = loadJumpIconBitmap();
        drawPadViewPlayer.setJumpIcon(icon);
        if (av.getTextEffect() != 25 && av.getTextEffect() != 13) {
            av.setTextEffect(13);
            drawPadViewPlayer.onEffectChange(13, av.isKaraok2Line());
        }
    }

    // 应用特效配色，name2 为 "表情颜色,文字颜色"
    private void applyEffectAction(int id, String name2) {
        // ACTION_CUSTOM2 only toggles the two-line karaoke flag and re-applies the current effect,
        // ignoring name2.
        if (id == MenuAction.ACTION_CUSTOM2) {
            av.setKaraok2Line(!av.isKaraok2Line());
            drawPadViewPlayer.onEffectChange(av.getTextEffect(), av.isKaraok2Line());
            return;
        }
        if (TextUtils.isEmpty(name2)) {
            return;
        }
        // Exactly two parts are required: "#fff,#000" sets emoji color #fff and text color #000,
        // while one part or three parts change nothing.
        String[] names = name2.split(",");
        if (names.length != 2) {
            return;
        }
        // Id -1 selects effect 0 and any other id selects effect 1; the colors below apply either
        // way.
        if (id == -1) {
            av.setTextEffect(0);
        } else {
            av.setTextEffect(1);
        }

        // 字幕
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                subtitles.get(i).setColor(names[1]);
                subtitles.get(i).setEmojiColor(names[0]);
            }
        }
        // 行
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                lineInfo.setTextColor(names[1]);
                lineInfo.setEmojiColor(names[0]);
            }
        }
        drawPadViewPlayer.onEffectChange(av.getTextEffect(), av.isKaraok2Line());
    }

    // 应用logo
    private void applyLogo() {
        // Nothing happens unless a logo setting exists and is switched on.
        LogoSetting logoSetting = LocalData.get().getLogoSetting();
        if (logoSetting == null || !logoSetting.isOpen()) {
            return;
        }
        ArrayList<LogoInfo> logoInfos = new ArrayList<>();
        Bitmap logoBitmap2 = null;
        // A non-custom logo uses the default resource; a custom text logo is rendered from its
        // text and style, or falls back to the default when the text is empty; a custom image logo
        // uses the image at the stored index, decoded at 135x135, or the default when the index is
        // out of range.
        if (!logoSetting.isCust()) {
            logoBitmap2 = BitmapFileUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
        } else {
            if (logoSetting.isTextType()) {
                String text = logoSetting.getText();
                if (TextUtils.isEmpty(text)) {
                    logoBitmap2 = BitmapFileUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
                } else {
                    logoBitmap2 = BitmapFileUtils.createTextBitmap(
                            logoSetting.getTextSize(),
                            logoSetting.getTextFont(),
                            logoSetting.getTextColor(),
                            logoSetting.getBorderWidth(),
                            logoSetting.getBorderColor(),
                            logoSetting.isGradient(),
                            logoSetting.getGradientColors(),
                            logoSetting.getShadowColor(),
                            logoSetting.getShadowRadius(),
                            text);
                }
            } else {
                if (logoSetting.getIndex() >= 0 && logoSetting.getIndex() < logoSetting.getImgs().size()) {
                    logoBitmap2 = BitmapFileUtils.decodeFile(logoSetting.getImgs().get(logoSetting.getIndex()), 135, 135);
                } else {
                    logoBitmap2 = BitmapFileUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
                }
            }
        }

        // A null bitmap leaves the player's logos untouched.
        if (logoBitmap2 != null) {
            LogoInfo logoInfo = new LogoInfo(logoBitmap2, logoSetting.getPosition());
            logoInfos.add(logoInfo);
            drawPadViewPlayer.setLogoInfos(logoInfos);
        }
    }

    // 文字颜色
    private void applyTextColor(String color2) {
        // A value starting with "g_" is stored whole, prefix included, as one color on every
        // subtitle and line; a value starting with "#" goes to applyColorSpec, so a comma list
        // cycles; anything else is ignored.
        if (TextUtils.isEmpty(color2)) {
            return;
        }
        if (color2.startsWith("g_")) {
            // 字幕
            List<Subtitle> subtitles = av.getSubtitles();
            if (subtitles != null) {
                for (int i = 0; i < subtitles.size(); i++) {
                    subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                    subtitles.get(i).setBorderWidth(0);
                    subtitles.get(i).setGradient(false);
                    subtitles.get(i).setShadowRadius(0);
                    subtitles.get(i).setShadowOffsetX(0);
                    subtitles.get(i).setShadowOffsetY(0);
                    subtitles.get(i).setColor(color2);
                }
            }
            // 行
            for (int i = 0; i < lineInfos.size(); i++) {
                LineInfo lineInfo = lineInfos.get(i);
                lineInfo.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                lineInfo.setBorderWidth(0);
                lineInfo.setGradient(false);
                lineInfo.setShadowRadius(0);
                lineInfo.setShadowOffsetX(0);
                lineInfo.setShadowOffsetY(0);
                lineInfo.setTextColor(color2);
            }
        } else if (color2.startsWith("#")) {
            applyColorSpec(color2);
        }
    }

    /**
     * The volume is always stored as the original-track volume. Music is applied only if its file
     * exists and MediaInfo can prepare it; positions are multiplied by 1000, so a start of 5 is
     * stored as 5000. An unsupported file shows a toast and keeps the previous music, and a null
     * music also leaves the previous track in place; the preview is refreshed in every case.
     */
    private void applyMusic(float volume, Music music) {
        av.setVolume(volume);
        if (audioConfig == null) {
            audioConfig = new AudioConfig();
        }
        audioConfig.mOrgVolume = volume;
        if (music != null && FileUtils2.exists(music.getPath())) {
            MediaInfo info = new MediaInfo(music.getPath());
            if (info.prepare()) {
                av.setMusic(music);
                audioConfig.setAudioPath(music.getPath());
                audioConfig.setAudioVolume(music.getVolume());
                audioConfig.setStartPosition(music.getStartPosition() * 1000);
                audioConfig.setEndPosition(music.getEndPosition() * 1000);
                Logger.info("devlog", "音乐时长：" + music.getEndPosition() + " 起始位置：" + music.getStartPosition());
            } else {
                ToastUtils2.showShort(activity, "音乐文件格式不支持");
            }
        }
        Logger.d("devlog", "设置音乐.原声：" + audioConfig.mOrgVolume + " 音乐：" + audioConfig.mAudioVolume + " " + audioConfig.mAudioPath);
        refreshPreview(false);
    }

    /**
     * A null action or id 0 removes particles from every subtitle and line. Otherwise items
     * without particles get a clone of the new ParticleInfo, while items that already have one
     * keep their count, speed and direction and only take the new id and element.
     */
    private void applyParticle(MenuAction menuAction) {
        ParticleInfo particleInfo = null;
        if (menuAction != null && menuAction.getId() != 0) {
            particleInfo = new ParticleInfo(menuAction.getId(), menuAction.getValue());
        }
        if (av.getSubtitles() != null) {
            for (Subtitle subtitle : av.getSubtitles()) {
                if (particleInfo == null) {
                    subtitle.setParticleInfo(null);
                } else {
                    if (subtitle.getParticleInfo() == null) {
                        subtitle.setParticleInfo(particleInfo.clone());
                    } else {
                        subtitle.getParticleInfo().setId(particleInfo.getId());
                        subtitle.getParticleInfo().setElement(particleInfo.getElement());
                    }
                }
            }
        }
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                if (particleInfo == null) {
                    lineInfo.setParticleInfo(null);
                } else {
                    if (lineInfo.getParticleInfo() == null) {
                        lineInfo.setParticleInfo(particleInfo.clone());
                    } else {
                        lineInfo.getParticleInfo().setId(particleInfo.getId());
                        lineInfo.getParticleInfo().setElement(particleInfo.getElement());
                    }
                }
            }
        }
    }

    // 设置文字特效
    private void setTextEffect(int index) {
        // The effect is stored before applyJumpIcon runs; that method switches any effect other
        // than 25 or 13 to 13, so the reverse order would overwrite the choice.
        av.setTextEffect(index);
        if (index == 25 || index == 13) {
            applyJumpIcon();
        }
        drawPadViewPlayer.onEffectChange(index, av.isKaraok2Line());
    }

    // 设置文字表情
    private void setTextEmoji(String emojiName) {
        // applyJumpIcon may also change the text effect to 13 if the current one does not show the
        // icon.
        av.setTextEmoji(emojiName);
        applyJumpIcon();
    }

    // 设置跳动图标尺寸
    private void setJumpIconSize(int progress) {
        // Only the stored size changes here; the preview is not redrawn by this method.
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setJumpIconSize(progress);
            }
        }
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                subtitle.setJumpIconSize(progress);
            }
        }
    }

    // 设置字体
    private void setTypeface(String typefacePath) {
        // Both lists and every word of each line take the path, since words carry their own
        // typeface; refreshCaption then redraws, and case 2 also re-inits captions.
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                subtitle.setTypeface(typefacePath);
            }
        }
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setFontPath(typefacePath);
                if (lineInfo.getWordInfos() != null) {
                    for (WordInfo wordInfo : lineInfo.getWordInfos()) {
                        wordInfo.setTypeface(typefacePath);
                    }
                }
            }
        }
        drawPadViewPlayer.refreshCaption();
    }

    // 设置渐变色
    private void applyGradient(String gradientColor) {
        // Exactly two comma-separated colors are required: "#f00,#00f" is applied, while "#f00" or
        // "a,b,c" returns without change. Border and shadow are cleared and render mode becomes
        // gradient on both models.
        if (TextUtils.isEmpty(gradientColor)) {
            return;
        }
        String[] colorCodes = gradientColor.split(",");
        if (colorCodes.length == 0 || colorCodes.length != 2) {
            return;
        }

        // 应用在字幕上
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
                subtitles.get(i).setBorderWidth(0);
                subtitles.get(i).setShadowRadius(0);
                subtitles.get(i).setShadowOffsetX(0);
                subtitles.get(i).setShadowOffsetY(0);
                subtitles.get(i).setGradient(true);
                subtitles.get(i).setGradientColors(colorCodes);
            }
        }
        if (lineInfos != null) {
            for (int i = 0; i < lineInfos.size(); i++) {
                LineInfo lineInfo = lineInfos.get(i);
                lineInfo.setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
                lineInfo.setBorderWidth(0);
                lineInfo.setShadowRadius(0);
                lineInfo.setShadowOffsetX(0);
                lineInfo.setShadowOffsetY(0);
                lineInfo.setGradient(true);
                lineInfo.setGradientColors(colorCodes);
            }
        }
    }

    // 应用蒙版
    private void applyMask(String path) {
        // The path is copied unchanged onto every subtitle and line; no check is made here.
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setMask(path);
            }
        }
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setMask(path);
            }
        }
    }

    /**
     * Only the Subtitle objects are styled here; the lines are then rebuilt from them and the
     * preview is refreshed, rather than each line being edited directly.
     */
    private void applyTextStyle(int id, boolean checked) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                Subtitle subtitle = subtitles.get(i);
                Subtitle.setTextStyle(subtitle, id, checked);
            }
        }
        refreshLineInfosAndPreview(false);
    }

    // 更改背景，类型 3 为抠图背景
    private void setBackground(int type, String value) {
        // Type 3 updates the cut-out background and rebuilds rongTu; every other type updates the
        // main background and rebuilds videoBackground. The caller decides when to refresh the
        // preview.
        if (type == 3) {
            if (av.getRongTuBackground() == null) {
                av.setRongTuBackground(new AVBackground(type, value));
            } else {
                av.getRongTuBackground().set(type, value);
            }
            rongTu = buildRongTu();
        } else {
            if (av.getBackground() == null) {
                av.setBackground(new AVBackground(type, value));
            } else {
                // Changing an existing main background resets its crop to the full area {0,0,1,1},
                // so a crop made for the old image is not kept.
                av.getBackground().set(type, value);
                av.getBackground().setCropRect(new float[]{0, 0, 1, 1});
            }
            videoBackground = buildVideoBackground();
        }
    }

    /**
     * Pauses playback, slides the title panel in and loads it. A null subtitle becomes a blank one
     * with id "-1" spanning the whole duration, which updateTitle later treats as a new title.
     */
    private void showTitleEditor(Subtitle subtitle) {
        pausePlayback();
        showTitleMenu();
        if (subtitle == null) {
            subtitle = new Subtitle();
            subtitle.setId("-1");
            subtitle.setStartTimeMs(0);
            subtitle.setEndTimeMs(av.getDuration());
        }
        settingTitleView.setSubtitle(subtitle);
    }

    // 滑入标题编辑菜单
    private void showTitleMenu() {
        // If a panel is already open, no view is added, though the caller still loads the subtitle
        // into settingTitleView.
        if (menuLayout.getChildCount() > 0) {
            return;
        }
        menuLayout.addView(settingTitleView);
        menuLayout.setVisibility(View.VISIBLE);

        // The panel starts 366dp below its resting place and slides up over 300ms; animateMenuOut
        // uses the same distance in reverse.
        int height = ScreenUtils.dp2px(this, 366);
        ObjectAnimator animationY = ObjectAnimator.ofFloat(menuLayout, "translationY", height, 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(animationY);
        set.start();
    }

    /**
     * Pauses playback and shows a progress dialog; the output size comes from getComposeDestSize
     * given the first argument and the current canvas size. A non-empty result path opens the
     * preview screen with the first title's text, while an empty path or an SDK error closes the
     * dialog and shows a failure toast.
     */
    private void composeVideo(int resolution, int frameRate) {
        pausePlayback();
        showProgressDialog(false, "视频合成中，进度0%");
        int[] size = getComposeDestSize(resolution, drawPadViewPlayer.getCanvasWidth(), drawPadViewPlayer.getCanvasHeight());
        drawPadViewPlayer.startCompose(size[0], size[1], frameRate, new OnBridaTixSDKProgressListener() {
            @Override
            public void onBridaTixSDKProgress(long l, int i) {
                Logger.d("devlog", "合成视频：progress = l : " + l + " , progress : " + i);
                showProgressDialog("视频合成中，进度" + i + "%");
            }
        }, new OnBridaTixSDKCompletedListener() {
            @Override
            public void onBridaTixSDKCompleted(String v) {
                dismissProgressDialog();
                Logger.d("devlog", "合成视频：" + v);
                if (!TextUtils.isEmpty(v)) {
                    String text = "";
                    if (av != null && av.getTitles().size() > 0) {
                        text = av.getTitles().get(0).getText();
                    }
                    VideoPreviewActivity.start(activity, v, text, 6, true);
                } else {
                    showToast("视频合成失败，请重试~");
                }
            }
        }, new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int i) {
                dismissProgressDialog();
                showToast("视频合成失败，请重试~");
            }
        });
    }

    /**
     * Previously added foreign lines are removed first, so repeated calls replace rather than
     * stack. The input is split on newlines and line i pairs with the i-th remaining subtitle in
     * list order; extra lines are ignored and subtitles without a line get no copy. An empty input
     * only removes the copies and sets effect 0.
     */
    private void applyBilingualSubtitles(String lines) {
        if (av.getSubtitles() == null) {
            return;
        }
        // 移除之前的双语字幕
        Iterator<Subtitle> iterator = av.getSubtitles().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isforeign()) {
                iterator.remove();
            }
        }
        Logger.d("devlog", "双语前字幕数：" + av.getSubtitles().size());

        if (!TextUtils.isEmpty(lines)) {
            // 应用双语样式
            Pattern pattern = Pattern.compile("[\\n]");
            // A non-empty input made only of newlines, such as "\n", splits into an empty array,
            // so no copies are added and the effect is left unchanged.
            String[] val = pattern.split(lines);

            List<Subtitle> subtitleList = new ArrayList<>(av.getSubtitles());
            if (val.length > 0) {
                // 原字幕样式变化
                for (int i = 0; i < subtitleList.size(); i++) {
                    // Karaoke is switched off on the originals once a translation is present.
                    subtitleList.get(i).setKaraoke(false);
                }

                // 添加字幕文字
                for (int i = 0; i < subtitleList.size(); i++) {
                    if (i < val.length) {
                        Subtitle subtitle = (Subtitle) subtitleList.get(i).clone();
                        // Each copy sits 100 units lower than its original, with id plus "_f" and
                        // 70% of the size, truncated to int: a size of 30 becomes 21.
                        subtitle.setOffsetY(subtitle.getOffsetY() + 100);

                        if (subtitle.getRenderMode() == LineInfo.RENDER_MODE_WORD) {
                            List<SubtitleStyle> subLetters = subtitle.getSubLetters();
                            if (subLetters != null && subLetters.size() > 0) {
                                ArrayList<SubtitleStyle> subtitleStyles = new ArrayList<>();
                                String text = val[i].trim();
                                for (int n = 0; n < text.length(); n++) {
                                    // Letter styles are reused in turn per character: with two
                                    // styles, the text "abc" uses styles 0, 1, 0, each given its
                                    // own character.
                                    SubtitleStyle style = subLetters.get(n % subLetters.size()).copy();
                                    style.setText(text.charAt(n) + "");
                                    subtitleStyles.add(style);
                                }
                                subtitle.setSubLetters(subtitleStyles);
                            } else {
                                // RENDER_MODE_WORD with no letter styles has nothing to copy
                                // from, so the foreign line falls back to RENDER_MODE_NORMAL.
                                subtitle.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                            }
                        }

                        subtitle.setIsforeign(true);
                        subtitle.setKaraoke(false);
                        subtitle.setSize((int) (subtitle.getSize() * 0.7));
                        subtitle.setText(val[i].trim());
                        subtitle.setId(subtitleList.get(i).getId() + "_f");
                        Logger.d("devlog", "译文：" + subtitle.toString());
                        av.getSubtitles().add(subtitle);
                    }
                }

                // Effect 22 is the caption effect used when foreign lines are present.
                av.setTextEffect(22); // 字幕效果设置
            }
        } else {
            av.setTextEffect(0);
        }
        refreshLineInfosAndPreview(false);
    }

    // 背景裁剪
    private void cropBackground() {
        // A color background cannot be cropped; an image, video or GIF background gets a preview
        // bitmap before the dialog opens.
        if (videoBackground == null) {
            Toast.makeText(this, "无背景", Toast.LENGTH_SHORT).show();
            return;
        }
        if (videoBackground instanceof ColorBackground) {
            Toast.makeText(this, "纯色背景不支持裁剪", Toast.LENGTH_SHORT).show();
            return;
        }
        CropLansoPicLayerDialog dialog = new CropLansoPicLayerDialog(this);
        dialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
            @Override
            public void onCropped(RectF bm) {
                // The crop is written both to the render background and, as [left, top, right,
                // bottom], to av so drafts keep it.
                videoBackground.setCropPercent(bm); // 设置背景裁剪坐标
                if (av.getBackground() != null) {
                    av.getBackground().setCropRect(new float[]{bm.left, bm.top, bm.right, bm.bottom});
                }
                refreshPreview(true);
            }

            @Override
            public void onCancel() {

            }
        });
        if (videoBackground instanceof BitmapBackground) {
            dialog.setBitmap(((BitmapBackground) videoBackground).getBitmap(), scaleRatio);
        } else if (videoBackground instanceof MvBackground) {
            String path = ((MvBackground) videoBackground).getPath();
            MediaInfo info = new MediaInfo(path);
            // If MediaInfo cannot prepare the file, 600x600 is assumed.
            float w = 600.0f;
            float h = 600.0f;
            if (info.prepare()) {
                w = info.getWidth();
                h = info.getHeight();
            }
            // 缩略图长边不超过 600
            float thumbWidth = 600.0f;
            // Caps the long side at 600 and keeps the aspect: 1920x1080 gives 600x337, 400x800
            // gives 200x600, an 800 square gives 600x600, and sizes within 600 are kept as they
            // are.
            float thumbHeight = h;
            if (w > h) {
                if (w > 600.0f) {
                    thumbHeight = (h * 600.0f) / w;
                } else {
                    thumbWidth = w;
                }
            } else if (h > w) {
                if (h > 600.0f) {
                    thumbWidth = (w * 600.0f) / h;
                    thumbHeight = 600.0f;
                } else {
                    thumbWidth = w;
                }
            } else if (w > 600.0f) {
                thumbHeight = 600.0f;
            } else {
                thumbWidth = w;
            }
            Bitmap thumb = VideoEditor.createVideoThumbnail(path, (int) thumbWidth, (int) thumbHeight);
            dialog.setBitmap(thumb, scaleRatio);
        } else if (videoBackground instanceof GifBackground) {
            // Only the first GIF frame is shown; on IOException the dialog opens without a bitmap.
            try {
                String path = ((GifBackground) videoBackground).getPath();
                GifDrawable gifDrawable = new GifDrawable(path);
                Bitmap frame = gifDrawable.seekToFrameAndGet(0);
                gifDrawable.recycle();
                dialog.setBitmap(frame, scaleRatio);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A background of any other type reaches this point without a bitmap being set.
        dialog.show();
    }

    /**
     * Removes the first subtitle with the id from av, then the matching line, then the caption in
     * the player. The loop breaks right after remove, so the iterator is not advanced past the
     * change. A foreign copy has a different id ending in "_f" and is not removed here.
     */
    private void deleteSubtitle(Subtitle subtitle) {
        String id = subtitle.getId();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            Iterator<Subtitle> iterator = subtitles.iterator();
            while (iterator.hasNext()) {
                Subtitle sub = iterator.next();
                if (id.equals(sub.getId())) {
                    subtitles.remove(sub);
                    break;
                }
            }
        }
        int index = -1;
        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo lineInfo = lineInfos.get(i);
            if (id.equals(lineInfo.getId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            lineInfos.remove(index);
        }
        drawPadViewPlayer.deleteCaption(id);
    }

    // 删除标题
    private void deleteTitle(String id) {
        // Removes the first match from av's titles and from the title lines, then tells the
        // player; ids missing from a list are skipped.
        for (int i = 0; i < av.getTitles().size(); i++) {
            Subtitle subtitle = av.getTitles().get(i);
            if (id.equals(subtitle.getId())) {
                av.getTitles().remove(i);
                break;
            }
        }
        for (int i = 0; i < titleLineInfos.size(); i++) {
            LineInfo lineInfo = titleLineInfos.get(i);
            if (TextUtils.equals(id, lineInfo.getId())) {
                titleLineInfos.remove(i);
                break;
            }
        }
        drawPadViewPlayer.onTitleDelete(id);
    }

    // 应用拼音
    private void applyPinyinSubtitles(String lines) {
        // Type-2 tokens contribute their converted target and other tokens their source, each
        // followed by a space; the last space is dropped and the result lower-cased. Tokens "Ni"
        // and "Hao" of type 2 give "ni hao", which then goes through the same pairing as a
        // translation.
        Logger.d("devlog", "中文：" + lines);
        ArrayList<PinyinConverter.PinyinToken> list = PinyinConverter.getInstance().convert(lines);
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (PinyinConverter.PinyinToken t : list) {
                Logger.d("devlog", "Token:" + JsonUtils.toJson(t));
                if (2 == t.type) {
                    sb.append(t.target);
                    sb.append(" ");
                } else {
                    sb.append(t.source);
                    sb.append(" ");
                }
            }
        }
        String pinyinText = sb.toString();
        if (sb.length() > 0) {
            pinyinText = sb.deleteCharAt(sb.length() - 1).toString();
        }
        Logger.d("devlog", "拼音：" + sb.toString());
        applyBilingualSubtitles(pinyinText.toLowerCase());
    }

    // 获取第一条字幕
    private Subtitle getFirstSubtitle() {
        // Null for a missing or empty list; the effect panel reads its starting values from this
        // subtitle.
        if (av.getSubtitles() == null || av.getSubtitles().isEmpty()) {
            return null;
        }
        return av.getSubtitles().get(0);
    }

    /**
     * Passes the project, a source path used when av is null, and whether the project came from
     * drafts, which decides if closing without saving deletes the project files.
     */
    @Keep
    public static void start(Activity activity, AV av, String path, boolean isDraft) {
        Intent intent = new Intent(activity, StoryVideoActivityOld.class);
        intent.putExtra("av", av);
        intent.putExtra("path", path);
        intent.putExtra("isDraft", isDraft);
        activity.startActivity(intent);
    }

    // 获取气泡图标
    private Bitmap loadJumpIconBitmap() {
        // The project's chosen emoji wins; otherwise the second entry of CacheData.textEmojiList
        // is used when that list has at least two items, else the name stays empty. The name is
        // turned into a drawable id and decoded.
        String emojiName = "";
        if (!TextUtils.isEmpty(av.getTextEmoji())) {
            emojiName = av.getTextEmoji();
        } else {
            if (CacheData.textEmojiList.size() > 1) {
                emojiName = CacheData.textEmojiList.get(1).getValue();
            }
        }
        int resId = ResourceUtils.getDrawableId(emojiName);
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * Null when there is no av or the cut-out background has an empty value; the value is a
     * drawable resource name decoded into the RongTu bitmap.
     */
    private RongTu buildRongTu() {
        RongTu rongTu = null;
        if (av != null) {
            AVBackground bg = av.getRongTuBackground();
            if (bg != null && !TextUtils.isEmpty(bg.getValue())) {
                int resId = ResourceUtils.getDrawableId(bg.getValue());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                rongTu = new RongTu(bitmap);
            }
        }
        return rongTu;
    }

    /**
     * Returns the first subtitle with a matching id, or null; id must not be null, since equals is
     * called on it.
     */
    private Subtitle findSubtitleById(String id) {
        Subtitle sub = null;
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                if (id.equals(subtitle.getId())) {
                    sub = subtitle;
                    break;
                }
            }
        }
        return sub;
    }

    /**
     * Joins the text of non-foreign subtitles with newlines and drops the last one: "a", "b" and a
     * foreign "x" give "a\nb". The order matches the one applyBilingualSubtitles uses to pair
     * translated lines.
     */
    private String getSubtitlesText() {
        StringBuffer text = new StringBuffer();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null && subtitles.size() > 0) {
            for (int i = 0; i < subtitles.size(); i++) {
                if (!subtitles.get(i).isforeign()) {
                    text.append(subtitles.get(i).getText());
                    text.append("\n");
                }
            }
        }
        if (text.length() > 0) {
            return text.substring(0, text.length() - 1);
        }
        return "";
    }

    // 获取标题
    private Subtitle findTitleById(String id) {
        // Returns null when no title matches; the title offset, scale and rotate handlers call
        // setters on the result.
        List<Subtitle> subtitles = av.getTitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                if (TextUtils.equals(id, subtitle.getId())) {
                    return subtitle;
                }
            }
        }
        return null;
    }

    /**
     * Returns null only when av is null. With no background or an empty value, a plain
     * VideoBackground is returned. Type 1 is a color, 2 an image file, 4 a GIF path, 5 a video
     * whose track is extracted with the original path as fallback, and 6 a filter whose value must
     * parse as an int. Any non-empty value also applies the stored crop rect, which needs four
     * entries.
     */
    private VideoBackground buildVideoBackground() {
        VideoBackground videoBackground = null;
        if (av != null) {
            videoBackground = new VideoBackground();
            AVBackground bg = av.getBackground();
            if (bg != null && !TextUtils.isEmpty(bg.getValue())) {
                if (bg.getType() == 1) {
                    videoBackground = new ColorBackground(bg.getValue());
                } else if (bg.getType() == 2) {
                    videoBackground = new BitmapBackground(BitmapFactory.decodeFile(bg.getValue()));
                } else if (bg.getType() == 4) {
                    videoBackground = new GifBackground(0);
                    GifBackground gifBackground = (GifBackground) videoBackground;
                    gifBackground.setPath(bg.getValue());
                } else if (bg.getType() == 6) {
                    videoBackground = new FilterBackground(Integer.parseInt(bg.getValue()));
                } else if (bg.getType() == 5) {
                    String path = videoEditor.executeGetVideoTrack(bg.getValue());
                    if (path != null) {
                        videoBackground = new MvBackground(path);
                    } else {
                        videoBackground = new MvBackground(bg.getValue());
                        Logger.d("devlog", "==============" + bg.getValue());
                    }
                }
                videoBackground.setCropPercent(new RectF(bg.getCropRect()[0], bg.getCropRect()[1], bg.getCropRect()[2], bg.getCropRect()[3]));
            }
        }
        return videoBackground;
    }

    /**
     * Slides the panel down 366dp over 300ms and empties it only when the animation ends, so the
     * panel stays visible while moving.
     */
    private void animateMenuOut() {
        int height = ScreenUtils.dp2px(this, 366);
        Animator animator = ObjectAnimator.ofFloat(menuLayout, "translationY", 0, height);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                clearMenuLayout();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(animator);
        set.start();
    }

    /**
     * Shows the menu bar again, slides the panel down by its own height before clearing it, and
     * undoes the player scale and lift that showMenuContent applied.
     */
    @Override
    protected void hideMenuContentLayout() {
        menuParentLayout.setVisibility(View.VISIBLE);
        menuLayout.animate().translationY(menuLayout.getHeight()).withEndAction(() -> clearMenuLayout()).start();
        drawPadViewPlayer.animate().scaleX(1.0f).scaleY(1.0f).translationY(0).start();
    }

    @Override
    protected void initViews() {
        // Without a serialized project, a new story project is built from the "path" extra.
        av = (AV) getIntent().getSerializableExtra("av");
        if (av == null) {
            String videoPath = getIntent().getStringExtra("path");
            MediaInfo mediaInfo = new MediaInfo(videoPath);
            if (mediaInfo.prepare()) {
                av = new AV();
                av.setType(AV.TYPE_STORY);
                // Duration comes from the video track, or else the audio track, in seconds times
                // 1000: 12.5 seconds becomes 12500.
                if (mediaInfo.vDuration > 0) {
                    av.setDuration((int) (mediaInfo.vDuration * 1000));
                } else if (mediaInfo.aDuration > 0) {
                    av.setDuration((int) (mediaInfo.aDuration * 1000));
                }
                // The source is copied into the project root and the copy is used; if copying
                // fails, the original path is used.
                if (FileUtils2.copyToDir(videoPath, av.getRoot())) {
                    av.setVideoPath(av.getFilePath(FileUtils2.getFileName(videoPath)));
                } else {
                    av.setVideoPath(videoPath);
                }
            }
        }
        // Either the extra was missing and MediaInfo could not prepare the file, or no av was
        // passed at all.
        if (av == null) {
            showToast("文件加载失败，请重试~");
            finish();
            return;
        }

        setTitleBar(getString(R.string.story_video), view -> onBackPressed())
                .setRightText(getString(R.string.save), (this::showComposeDialog))
                .setLeftText1("比例", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingScaleView settingScaleView = new SettingScaleView(StoryVideoActivityOld.this);
                        settingScaleView.setUp(new SettingChangedListener() {
                            @Override
                            public void onSettingChanged(int action, Object value) {
                                switch (action) {
                                    case -1:
                                        hideMenuContentLayout();
                                        break;
                                    case 42: // 更改比例
                                        // The selected index is turned into a ratio, stored on av
                                        // for drafts and applied by a full refresh.
                                        int index = Integer.parseInt(((MenuAction) value).getValue());
                                        scaleRatio = SettingScaleFragment.getRatioForIndex(index);
                                        av.setScaleRatio(scaleRatio);
                                        refreshPreview(true);
                                        break;
                                }
                            }
                        });
                        settingScaleView.setScaleRatio(scaleRatio);
                        showMenuContent(settingScaleView);
                    }
                })
                .setLeftText1Color(getResources().getColor(R.color.colorAccent));

        drawPadViewPlayer = findViewById(R.id.mVideoLayout);
        videoProgressBar = findViewById(R.id.mProgressbar);
        verticalSeekBar = findViewById(R.id.mSeekBar);
        textMenu = findViewById(R.id.mTextMenu);
        musicMenu = findViewById(R.id.mMusicMenu);
        colorMenu = findViewById(R.id.mColorMenu);
        effectMenu = findViewById(R.id.mEffectMenu);
        backgroundMenu = findViewById(R.id.mBackgroundMenu);
        titleMenu = findViewById(R.id.mTitleMenu);
        menuParentLayout = findViewById(R.id.mMenuParentLayout);
        menuLayout = findViewById(R.id.mMenuLayout);

        findViewById(R.id.bg_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropBackground(); // 背景裁剪
            }
        });

        // With subtitles present, the subtitle editor opens. Otherwise the audio is extracted to
        // an mp3 named after the video in the project's directory, its path is stored on av, and
        // speech recognition starts.
        textMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSubtitles) {
                    SubtitleEditActivity.start(activity, av, 1);
                } else {
                    String suffix = FileUtils2.getFileNameNoExt(av.getVideoPath());
                    String audioPath = FileManager.get().getAVFilePath(av.getId(), suffix + ".mp3");

                    showProgressDialog("音频处理中...");
                    VideoUtils.extractAudio(av.getVideoPath(), audioPath, new AudioExtractCallback() {
                        @Override
                        public void onSuccess(String result) {
                            dismissProgressDialog();
                            Logger.d("devlog", "提取截取后的视频的音频：" + audioPath);
                            av.setAudioPath(audioPath);
                            AudioConvertTextActivity.start(activity, audioPath, false);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            dismissProgressDialog();
                            showToast("音频提取失败");
                        }
                    });
                }
            }
        });
        colorMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingColorView view = new SettingColorView(activity);
                view.setupTabs(settingChangedListener, av.getUiMenuMap());
                showMenuContent(view);
            }
        });
        backgroundMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingBackgroundView view = new SettingBackgroundView(activity);
                view.setUpForBackground(settingChangedListener, av.getUiMenuMap(), false);
                showMenuContent(view);
            }
        });
        titleMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitleEditor(null);
            }
        });
        musicMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingMusicView v1 = new SettingMusicView(activity);
                v1.setUp(settingChangedListener);
                // The duration is converted to whole seconds; the int cast happens before the
                // division, for example 12500 becomes 12.
                v1.updateMusic(av.getMusic(), av.getVolume(), (int) av.getDuration() / 1000);
                showMenuContent(v1);
            }
        });
        effectMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingEffectView settingEffectView = new SettingEffectView(activity);

                // The panel's starting values come from the first subtitle; align uses alignX for
                // horizontal text and alignY for vertical text. Without subtitles the defaults are
                // align 1, zero spacing and size, and no gesture or particles.
                Subtitle captionStyle = getFirstSubtitle();
                int captionAlignIndex = 1;
                float lineMargin = 0;
                float wordMargin = 0;
                int jumpIconSize = 0;
                float gestureSize = 0;
                int gestureId = -1;
                ParticleInfo particleInfo = null;
                if (captionStyle != null) {
                    if (!captionStyle.isVertical()) {
                        captionAlignIndex = captionStyle.getAlignX();
                    } else {
                        captionAlignIndex = captionStyle.getAlignY();
                    }

                    lineMargin = captionStyle.getLineMargin();
                    wordMargin = captionStyle.getWordMargin();
                    jumpIconSize = captionStyle.getJumpIconSize();
                    gestureSize = captionStyle.getGestureSize();
                    if (captionStyle.getGestureInfo() != null) {
                        gestureId = captionStyle.getGestureInfo().getId();
                    }
                    particleInfo = captionStyle.getParticleInfo();
                }
                settingEffectView.setCaptionAlignIndex(captionAlignIndex);
                settingEffectView.setWordMargin(wordMargin);
                settingEffectView.setLineMargin(lineMargin);
                settingEffectView.setEmojiIconSize(jumpIconSize);
                settingEffectView.setHandDrawParams(gestureId, gestureSize);
                settingEffectView.setParticleInfo(particleInfo);
                settingEffectView.setupFragments(
                        settingChangedListener,
                        av.getUiMenuMap(),
                        av.isKaraok2Line(),
                        lineInfos != null && lineInfos.size() > 0 ? lineInfos.get(0) : null
                );
                showMenuContent(settingEffectView);
            }
        });

        drawPadViewPlayer.setPlayerController(videoProgressBar);
        drawPadViewPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The progress bar loads the same video once the player is prepared.
                videoProgressBar.loadVideo(av.getVideoPath(), null);
            }
        });
        drawPadViewPlayer.setPreviewListener(new DrawPadViewPlayer.PreviewListener() {
            @Override
            public void onProgress(float progress, float duration) {
                // Progress arrives from the player's callback and is posted to the UI thread
                // before the bar is updated; the fraction is progress over duration.
                runOnUiThread(() -> {
                    videoProgressBar.setProgress(progress * 1.0f / duration);
                });
            }
        });
        drawPadViewPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback loops: on completion the player and the bar restart together.
                drawPadViewPlayer.restart();
                videoProgressBar.start();
            }
        });
        drawPadViewPlayer.setEditListener(new DrawPadViewPlayer.EditListener() {

            // 删除系列方法
            @Override
            public void onDelete(String id, boolean deleteTitle) {
                // Deletion happens only after confirmation; titles and subtitles use separate
                // delete paths.
                new PromptDialog(StoryVideoActivityOld.this, "确定删除吗？", (dialog, value) -> {
                    dialog.dismiss();
                    if (value) {
                        if (!deleteTitle) { // 删除字幕
                            Subtitle subtitle = findSubtitleById(id);
                            if (subtitle != null) {
                                deleteSubtitle(subtitle);
                            }
                        } else {
                            deleteTitle(id);
                        }
                    }
                }).show();
            }

            @Override
            public void onDeleteEditInfo(EditInfo editInfo) {
                new PromptDialog(StoryVideoActivityOld.this, "确定删除吗？", (dialog, value) -> {
                    dialog.dismiss();
                    if (value) {
                        // The edit info is only marked as removed; nothing here redraws the
                        // preview.
                        editInfo.setRemoved(true);
                    }
                }).show();
            }

            @Override
            public void onEdit(String id, boolean isTitle) {
                if (isTitle) { // 编辑标题
                    Subtitle subtitle = findTitleById(id);
                    showTitleEditor(subtitle);
                } else { // 字幕编辑
                    Subtitle subtitle = findSubtitleById(id);
                    if (subtitle != null) {
                        // The list is sorted by start time in place, so av's subtitle order
                        // changes while lineInfos keep the old order until they are rebuilt on
                        // return.
                        List<Subtitle> list = av.getSubtitles();

                        // 排序
                        Collections.sort(list, new Comparator<Subtitle>() {
                            @Override
                            public int compare(Subtitle o1, Subtitle o2) {
                                return (int) (o1.getStartTimeMs() - o2.getStartTimeMs());
                            }
                        });
                        // Neighbours bound the edit: for [0–1000], [1500–3000] and [3500–5000],
                        // editing the middle gives first 1000 and last 3500; the first or last
                        // subtitle falls back to 0 or the full duration.
                        int index = list.indexOf(subtitle);
                        long last = av.getDuration();
                        long first = 0;
                        int prev = index - 1;
                        if (prev >= 0 && prev < list.size()) {
                            first = list.get(prev).getEndTimeMs();
                        }
                        int next = index + 1;
                        if (next >= 0 && next < list.size()) {
                            last = list.get(next).getStartTimeMs();
                        }
                        TextEditActivity2.launch(activity, subtitle, RequestCode.CAPTION_TEXT_EDIT, first, last);
                    }
                }
            }

            @Override
            public void onEdit(EditInfo editInfo) {
            }

            @Override
            public void onSetGesture(String lineId, boolean show) {

            }

            @Override
            public void onOffsetXChange(List<String> ids, float ox) {
                // Applies the dragged value only to the subtitles whose ids are listed; lineInfos
                // are not changed by these handlers.
                HashMap<String, Boolean> idsMap = new HashMap<>();
                for (String id : ids) {
                    idsMap.put(id, true);
                }
                for (Subtitle subtitle : av.getSubtitles()) {
                    if (!idsMap.containsKey(subtitle.getId())) {
                        continue;
                    }
                    subtitle.setOffsetX(ox);
                }
            }

            @Override
            public void onOffsetYChange(List<String> ids, float oy) {
                HashMap<String, Boolean> idsMap = new HashMap<>();
                for (String id : ids) {
                    idsMap.put(id, true);
                }
                for (Subtitle subtitle : av.getSubtitles()) {
                    if (!idsMap.containsKey(subtitle.getId())) {
                        continue;
                    }
                    subtitle.setOffsetY(oy);
                }
            }

            @Override
            public void onScaleChange(List<String> ids, float scale) {
                HashMap<String, Boolean> idsMap = new HashMap<>();
                for (String id : ids) {
                    idsMap.put(id, true);
                }
                for (Subtitle subtitle : av.getSubtitles()) {
                    if (!idsMap.containsKey(subtitle.getId())) {
                        continue;
                    }
                    subtitle.setScale(scale);
                }
            }

            @Override
            public void onRotateChange(List<String> ids, int rotate) {
                HashMap<String, Boolean> idsMap = new HashMap<>();
                for (String id : ids) {
                    idsMap.put(id, true);
                }
                for (Subtitle subtitle : av.getSubtitles()) {
                    if (!idsMap.containsKey(subtitle.getId())) {
                        continue;
                    }
                    subtitle.setRotateDegree(rotate);
                }
            }

            @Override
            public void onTitleOffsetXChange(String id, float ox) {
                // The id must belong to an existing title, since the lookup result is used without
                // a null check.
                Subtitle subtitle = findTitleById(id);
                subtitle.setOffsetX(ox);
            }

            @Override
            public void onTitleOffsetYChange(String id, float oy) {
                Subtitle subtitle = findTitleById(id);
                subtitle.setOffsetY(oy);
            }

            @Override
            public void onTitleScaleChange(String id, float scale) {
                Subtitle subtitle = findTitleById(id);
                subtitle.setScale(scale);
            }

            @Override
            public void onTitleRotateChange(String id, int rotate) {
                Subtitle subtitle = findTitleById(id);
                subtitle.setRotateDegree(rotate);
            }

            @Override
            public void onMove(CaptionStyle captionStyle) {

            }

            @Override
            public void onLineInfoSelectChange() {

            }
        });
        // The bar starts at the middle of 0–100; the listener's first callback is skipped by the
        // isFirst flag.
        verticalSeekBar.setMax(100);
        verticalSeekBar.setProgress(50);
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private boolean isFirst = true;
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (isFirst) {
                    isFirst = false;
                    return;
                }
                // The free height is the player height minus the frame height, and the bar maps to
                // it in reverse: height 1000, frame 600 and progress 25 give 0.75 × 400 = 300,
                // while progress 100 gives 0.
                float spaceHeight = drawPadViewPlayer.getHeight() - drawPadViewPlayer.getVideoFrameHeight();
                float rate = (float) (100 - i) / 100;
                float yDistance = rate * spaceHeight;
                drawPadViewPlayer.setVideoFrameY((int) yDistance);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        settingTitleView = new SettingTitleView(this, av.getDuration(), new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object value) {
                switch (action) {
                    // Closing with a pending permission request finishes that request instead.
                    // Otherwise the panel slides out and the returned title, if any, is applied.
                    case 0: { // 关闭
                        if (PermissionUtils.isPending(activity)) {
                            PermissionUtils.handlePending(activity);
                            break;
                        }
                        animateMenuOut();
                        Subtitle subtitle = (Subtitle) value;
                        if (subtitle != null) {
                            updateTitle(subtitle);
                        }
                        break;
                    }
                    // Applies the title while the panel stays open; a new title added here then
                    // has a real id from updateId.
                    case 134: { // 设置标题
                        Subtitle title = (Subtitle) value;
                        if (title != null) {
                            updateTitle(title);
                        }
                        break;
                    }
                }
            }
        });

        // New projects get a black color background and the two placeholder titles; the delayed
        // restartPreview below renders the final state.
        if (!getIntent().getBooleanExtra("isDraft", false)) {
            setBackground(1, "#000000");
            refreshPreview(false);
            addDefaultTitles();
        }

        // Both line lists are built from av only after it is final, since default titles and draft
        // data must be included.
        rebuildTitleLineInfos();
        rebuildLineInfos();

        // The text menu label follows whether any subtitle lines exist.
        hasSubtitles = !lineInfos.isEmpty();
        textMenu.setText(getString(hasSubtitles ? R.string.edit_subtitle : R.string.recognize_subtitle));

        // Both render backgrounds are rebuilt from av, so drafts get the backgrounds that were
        // saved with them.
        videoBackground = buildVideoBackground();
        rongTu = buildRongTu();

        if (audioConfig == null) {
            audioConfig = new AudioConfig();
        }
        // Original-track volume and any saved music range are restored from av, with positions
        // multiplied by 1000.
        audioConfig.mOrgVolume = av.getVolume();
        Music music = av.getMusic();
        if (music != null) {
            audioConfig.setAudioPath(music.getPath());
            audioConfig.setAudioVolume(music.getVolume());
            audioConfig.setStartPosition(music.getStartPosition() * 1000);
            audioConfig.setEndPosition(music.getEndPosition() * 1000);
        }

        scaleRatio = av.getScaleRatio();

        // The first full preview runs 300ms later on the player's message queue.
        drawPadViewPlayer.postDelayed(() -> restartPreview(), 300);

        applyLogo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Request 1 replaces av with the edited project.
        // Request 513 replaces all subtitles with recognised words. Request CAPTION_TEXT_EDIT
        // applies a single edit, optionally to all subtitles.
        if (resultCode != RESULT_OK) {
            // Request 1 keeps the old av if data is null, but still refreshes; title lines are not
            // rebuilt after av is replaced.
            return;
        }
        if (requestCode == 1) { // 字幕编辑页返回
            if (data != null) {
                av = (AV) data.getSerializableExtra("av");
                rebuildLineInfos();
            }
            refreshPreview(false);
        } else if (requestCode == 513) { // 语音识别返回
            // The label switches to edit mode even when no data came back.
            hasSubtitles = true;
            textMenu.setText(getString(R.string.edit_subtitle));

            if (data != null) {
                ArrayList words = (ArrayList) data.getSerializableExtra("words");
                Logger.d("devlog", "4--------->转换音频文字：" + ColorParser.toJson(words));
                // The recognised word list replaces every subtitle, so foreign lines and earlier
                // edits are dropped.
                List<Subtitle> subtitleList = Subtitle.convertToSubtitle(words);
                av.setSubtitles(subtitleList);

                rebuildLineInfos();
                refreshPreview(false);
            }
        } else if (requestCode == RequestCode.CAPTION_TEXT_EDIT && resultCode == RESULT_OK) { // 单条字幕编辑
            if (data != null) {
                // has_edit false only restarts the preview; when true, apply_all decides if the
                // returned style goes to one subtitle or to all.
                boolean isEdit = data.getBooleanExtra("has_edit", false);
                Subtitle resultSubtitle = (Subtitle) data.getSerializableExtra("subtitle");
                boolean btnApplyAllIsSelected = data.getBooleanExtra("apply_all", false);
                if (isEdit) {
                    Subtitle.setSubtitles(av, resultSubtitle, btnApplyAllIsSelected);
                    if (resultSubtitle != null) {
                        refreshLineInfosAndPreview(false);
                    }
                } else {
                    refreshPreview(false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open panel is closed first; only with no panel open does back ask whether to keep the
        // project as a draft.
        if (menuLayout.getVisibility() == View.VISIBLE) {
            hideMenuContentLayout();
        } else {
            new PromptDialog(this, "是否保存到草稿箱", (dialog, value) -> {
                closeEditor(dialog, value);
            }).show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while editing and previewing.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        setContentView(R.layout.activity_story_video);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress bar is released only if initViews reached it.
        if (videoProgressBar != null) {
            videoProgressBar.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        // SAVE_SUCCESS stores the draft, clears the cache and closes the screen; SAVE_CANCEL
        // resumes the preview with a full restart.
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            if (av != null) {
                LocalData.get().saveAVToDraft(av);
                LocalData.get().saveCacheAV(null);
            }
            finish();
        } else if (event.getCode() == MessageEvent.SAVE_CANCEL) {
            refreshPreview(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the activity pauses both the player and the progress bar.
        pausePlayback();
    }

    /**
     * Empty text sends no request. The joined subtitle text is sent with the target language; the
     * returned destination is expected to hold one line per original subtitle, in order, for
     * applyBilingualSubtitles. The progress dialog is dismissed on result, completion and error.
     */
    public void translateSubtitles(String lang, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        showProgressDialog("双语字幕转换中");
        TranslateParams params = new TranslateParams();
        params.setFromLang("cn");
        params.setToLang(lang);
        params.setSource(text);

        ObservableDecorator.decorateRx2(ResourceRequest.get().translate(params)).subscribe(new ApiObserver<TranslateResponse>() {
            @Override
            public void onResult(TranslateResponse data) {
                dismissProgressDialog();

                if (data != null) {
                    TranslateData record = data.getData();
                    if (record != null) {
                        applyBilingualSubtitles(record.getDestination());
                    } else {
                        showToast("服务连接失败，请稍后重试~");
                    }
                } else {
                    showToast("服务连接失败，请稍后重试~");
                }
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                showToast("服务连接失败，请稍后重试~");
                dismissProgressDialog();
                e.printStackTrace();
            }
        });
    }

    /**
     * 表情颜色与描边设置
     */
    @Override
    protected void setChangeColor(ArrayList<LineInfo> lineInfos, LineInfo lineInfo, String leftText, String centerText) {
        // Every change is applied to the given line, to all lines and to all subtitles, then
        // captions are re-initialised. Action 63 sends a color only for action 0, and 24 needs an
        // integer string that is widened to float, so "2" becomes 2.0 and "2.5" throws.
        SettingBackgroundView view = new SettingBackgroundView(this);
        view.setUpForEmojiStyle(lineInfo, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object value) {
                switch (action) {
                    case -1: // 返回
                        hideMenuContentLayout();
                        break;
                    case 63: { // 表情颜色
                        String color = "";
                        MenuAction menuAction = (MenuAction) value;
                        if (menuAction.getAction() != -1) {
                            if (menuAction.getAction() == 0) {
                                color = menuAction.getValue();
                            }
                        }
                        lineInfo.setEmojiColor(color);
                        if (lineInfos != null) {
                            for (LineInfo info : lineInfos) {
                                info.setEmojiColor(color);
                            }
                        }
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setEmojiColor(color);
                            }
                        }
                        drawPadViewPlayer.initCaption();
                        break;
                    }
                    case 24: { // 描边宽度
                        float borderWidth = Integer.parseInt(((MenuAction) value).getValue());
                        LineInfo.setEmojiBorderWidth(lineInfo, borderWidth);
                        if (lineInfos != null) {
                            for (LineInfo info : lineInfos) {
                                LineInfo.setEmojiBorderWidth(info, borderWidth);
                            }
                        }
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setEmojiBorderWidth(borderWidth);
                            }
                        }
                        drawPadViewPlayer.initCaption();
                        break;
                    }
                    case 25: { // 描边颜色
                        String colorStr = ((MenuAction) value).getValue();
                        LineInfo.setEmojiBorderColor(lineInfo, colorStr);
                        if (lineInfos != null) {
                            for (LineInfo info : lineInfos) {
                                LineInfo.setEmojiBorderColor(info, colorStr);
                            }
                        }
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setEmojiBorderColor(colorStr);
                            }
                        }
                        drawPadViewPlayer.initCaption();
                        break;
                    }
                }
            }
        }, leftText, centerText);
        showMenuContent(view);
    }

    @Override
    protected void showMenuContent(View view) {
        // A View can have only one parent, so a reused panel is detached first; otherwise addView
        // would throw IllegalStateException.
        if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }

        menuParentLayout.setVisibility(View.GONE);
        menuLayout.addView(view);
        menuLayout.setVisibility(View.VISIBLE);

        // The panel starts 200dp below and slides up, while the player shrinks to 80% and moves up
        // 50 pixels; hideMenuContentLayout reverses both.
        final int height = PermissionUtils.dp2px(200);
        menuLayout.setTranslationY(height);
        menuLayout.animate().translationY(0).start();

        drawPadViewPlayer.animate().scaleX(0.8f).scaleY(0.8f).translationY(-50).start();
    }
}
