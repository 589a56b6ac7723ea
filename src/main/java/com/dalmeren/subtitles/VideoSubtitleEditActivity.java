/*
 * Runs the editing screen for one subtitled video project. It takes an AV from the launching
 * Intent, turns each Subtitle and title into a LineInfo for DrawPadViewPlayer, and rebuilds the
 * preview after each change. Setting panels report edits through SettingChangedListener as integer
 * action codes. Handlers write each change into both the Subtitle models in av and the matching
 * LineInfo render copies, then either re-init the captions or call restartPlayer. lineInfos is
 * paired with av.getSubtitles() by index, so code that adds, removes or reorders one list must do
 * the same to the other. Saving composes the video; leaving either stores a draft or deletes the
 * project folder.
 */
package com.dalmeren.subtitles;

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
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;

import lyric.LrcLine;
import animation.OpenAnimation;

import utils.BitmapFileUtils;
import com.dalrivio.publik.utils.FileUtils2;
import app.util.JsonUtils;
import app.util.Logger;
import utils.PermissionUtils;
import util.PinyinConverter;
import app.resource.ResourceUtils;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.data.CacheData;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.RequestCode;
import com.dalmeren.data.TimeClip;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AVBackground;
import com.dalmeren.subtitles.entity.DraftAV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingColorView;
import com.dalmeren.subtitles.subviews.SettingEffectView;
import com.dalmeren.subtitles.subviews.SettingHandDrawAnnouncerView;
import com.dalmeren.subtitles.subviews.SettingIndicatorView;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.subtitles.subviews.SettingOpenAnimationView;
import com.dalmeren.subtitles.subviews.SettingProgressBarView;
import com.dalmeren.subtitles.subviews.SettingScaleFragment;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.subtitles.subviews.SettingStickerView;
import com.dalmeren.subtitles.subviews.SettingTimerStyleView;
import com.dalmeren.subtitles.subviews.SettingTitleView;
import com.dalmeren.subtitles.subviews.SettingWordKadianView;
import com.dalmeren.text.view.CropLansoPicLayerDialog;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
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
import com.valnero.animation.data.IndicatorInfo;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.LogoInfo;
import com.valnero.animation.data.MvBackground;
import com.valnero.animation.data.ParticleInfo;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.TimeInfo;
import com.valnero.animation.data.Video3D;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.data.WordProgress;
import com.valnero.animation.utils.EditTextUtils;
import com.valnero.animation.widget.DrawPadViewPlayer;
import com.valnero.animation.widget.LinesDrawArea;
import com.valnero.animation.widget.handdraw.GestureInfo;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTemplateTouchView;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import app.util2.ToastUtils2;

import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

import app.editor.model.FontItem;
import app.editor.model.MenuAction;
import app.editor.model.SubtitleStyle;
import app.editor.model.TranslateData;
import app.editor.model.TranslateParams;
import app.editor.model.TranslateResponse;

import callback.SettingChangedListener;

import logo.LogoSetting;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

/**
 * 视频字幕编辑
 */
public class VideoSubtitleEditActivity extends BaseActivity {
    /**
     * Working copy of the project's open animation, made in initViews from
     * av.getOpenAnimation().copy(). Cases 43 and 44 of the setting listener write to both this
     * copy and av, and restartPlayer reads style and duration from here, so the two must be
     * updated together.
     */
    private OpenAnimation openAnimation;
    /**
     * Canvas aspect ratio handed to the player and to the crop dialog. It starts at 0 and is
     * replaced with av.getScaleRatio() in initViews; case 42 then replaces it with
     * SettingScaleFragment.getRatioForIndex and mirrors it into av.
     */
    private float scaleRatio = 0f;
    /**
     * The project being edited and the source of truth that is saved to the cache, to drafts and
     * back to the caller. onActivityResult for request code 1 replaces this object wholesale, so
     * references to an older AV taken elsewhere stop seeing edits.
     */
    private AV av;
    private DrawPadViewPlayer playerView;
    private VideoProgressBar progressBar;

    private ViewGroup menuLayout;
    private LinearLayout bottomLayout;
    private LinearLayout menuContentLayout;
    private TextView textMenuView;
    private TextView kadianMenuView;
    private TextView indicatorMenuView;
    private SettingIndicatorView.IndicatorConfig indicatorConfig;

    private SettingChangedListener settingListener;
    private SettingColorView colorView;
    private SettingIndicatorView indicatorView;
    private SettingEffectView effectView;
    private SettingBackgroundView backgroundView;
    private SettingMusicView musicView;
    private SettingTitleView titleView;
    private SettingScaleView scaleView;
    private SettingTimerStyleView timerStyleView;
    private SettingProgressBarView progressBarView;
    private SettingOpenAnimationView openAnimationView;
    private SettingWordKadianView wordKadianView;
    private boolean menuContentShown = false;
    private boolean titleMenuShown = false;
    /**
     * Render copies of av.getSubtitles(): entry i is built from subtitle i by reloadLineInfos.
     * applyKadianTimes, applyWordProgress, applyColorList, deleteSubtitle and the progress bar's
     * onChange all index both lists with the same i, so they must keep the same length and order.
     */
    private ArrayList<LineInfo> lineInfos = new ArrayList<>();
    /**
     * Render copies of av.getTitles(), rebuilt by reloadTitleLineInfos. Unlike lineInfos these are
     * matched to titles by id (saveSubtitleEdit, deleteTitle), not by position.
     */
    private ArrayList<LineInfo> titleLineInfos = new ArrayList<>();
    /**
     * Render-side background derived from av's background by buildBackground. setBackgroundValue
     * rebuilds it on each change, and cropBackground reads its runtime type to decide how to get a
     * preview bitmap.
     */
    private VideoBackground background;
    /**
     * Blend image built by buildRongTu from av's separate RongTu background slot; null when that
     * slot is empty.
     */
    private RongTu rongTu;
    /**
     * Set in onPrepared from the video's vDuration or, when there is no video path, the audio's
     * aDuration, whichever MediaInfo could prepare.
     */
    private float mediaDuration;
    /**
     * Playback audio mix passed to restartVideo: mOrgVolume for the original track, plus path,
     * volume and start/end range of background music. Created lazily here or in initViews and
     * refilled by applyMusic.
     */
    private AudioConfig audioConfig;
    /**
     * Surround video pair (main and mask) set only by loadVideo3D when all three files are found;
     * null means no 3D layer.
     */
    private Video3D video3D;
    /**
     * Emoji bitmap used as the karaoke jump icon. It is regenerated by createEmojiBitmap before
     * each text animation rebuild so a changed emoji takes effect.
     */
    private Bitmap captionBitmap;
    private VideoEditor videoEditor = new VideoEditor();
    /**
     * The player overlay last chosen for editing, set by the EditListener's onEdit(EditInfo) and
     * by the indicator menu click. timerListener and indicatorListener act on it only after
     * checking it is a TimeInfo or IndicatorInfo.
     */
    private EditInfo editingInfo;
    private MaterialTemplateTouchView.OperateListener materialOperateListener;

    /**
     * Indicator panel callback: -1 closes the panel and adds a new indicator, 50 live-updates an
     * existing one.
     */
    private SettingChangedListener indicatorListener = new SettingChangedListener() {
        @Override
        public void onSettingChanged(int action, Object data) {
            switch (action) {
                case -1:
                    hideMenuContentLayout();
                    SettingIndicatorView.IndicatorConfig config = (SettingIndicatorView.IndicatorConfig) data;
                    // A config without a bitmap only shows a prompt, so addIndicator is never
                    // reached with a null bitmap from this path.
                    if (config != null) {
                        if (config.getBitmap() == null) {
                            ToastUtils2.showShort(activity, "请选择指示灯");
                        } else {
                            addIndicator(config);
                        }
                    }
                    break;
                case 50:
                    config = (SettingIndicatorView.IndicatorConfig) data;
                    if (config != null) {
                        // indicatorConfig is non-null only when the panel was opened for an
                        // indicator the player already has (menu click or onEdit), so a brand-new
                        // indicator is not changed until -1 adds it.
                        if (indicatorConfig != null) {
                            if (editingInfo instanceof IndicatorInfo) {
                                updateIndicator((IndicatorInfo) editingInfo, config);
                            }
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Timer overlay panel callback. Actions 3 and 7 both set the TimeInfo text color, action 2
     * sets its font, and actions 3 and 2 also call initCaption.
     */
    private SettingChangedListener timerListener = new SettingChangedListener() {

        @Override
        public void onSettingChanged(int action, Object data) {
            switch (action) {
                case -1:
                    hideMenuContentLayout();
                    break;
                case 3:
                    MenuAction menuAction = (MenuAction) data;
                    String color = menuAction.getValue();
                    if (editingInfo != null) {
                        if (editingInfo instanceof TimeInfo) {
                            ((TimeInfo) editingInfo).setTextColor(color);
                        }
                    }
                    playerView.initCaption();
                    break;
                case 2:
                    String fontPath = (String) data;
                    applyFontPath(fontPath);
                    playerView.initCaption();
                    break;
                case 7:
                    menuAction = (MenuAction) data;
                    String textColor = menuAction.getValue();
                    if (editingInfo != null) {
                        if (editingInfo instanceof TimeInfo) {
                            ((TimeInfo) editingInfo).setTextColor(textColor);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies a single text color to every subtitle and line. Any of the three prefix cases may be
     * chosen; empty input does nothing.
     */
    private void applyTextColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        // A value with the g_ prefix is stored unchanged as the color of every subtitle and line,
        // after render mode, border, gradient and shadow are reset so nothing drawn by an earlier
        // style remains.
        if (color.startsWith("g_")) {
            List<Subtitle> subtitles = av.getSubtitles();
            if (subtitles != null) {
                for (int i = 0; i < subtitles.size(); i++) {
                    subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                    subtitles.get(i).setBorderWidth(0);
                    subtitles.get(i).setGradient(false);
                    subtitles.get(i).setShadowRadius(0f);
                    subtitles.get(i).setShadowOffsetX(0);
                    subtitles.get(i).setShadowOffsetY(0);
                    subtitles.get(i).setColor(color);
                }
            }
            for (int i = 0; i < lineInfos.size(); i++) {
                LineInfo lineInfo = lineInfos.get(i);
                lineInfo.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                lineInfo.setBorderWidth(0f);
                lineInfo.setGradient(false);
                lineInfo.setShadowRadius(0f);
                lineInfo.setShadowOffsetX(0);
                lineInfo.setShadowOffsetY(0);
                lineInfo.setTextColor(color);
            }
        } else if (color.startsWith("#")) {
            applyColorList(color);
        }
    }

    /**
     * Volume is always stored. For TYPE_MUSIC the chosen music replaces the AV's main audio.
     * Otherwise it becomes background music with its own volume and clip range.
     */
    private void applyMusic(float volume, Music music) {
        // 音乐设置
        av.setVolume(volume);
        // audioConfig may not exist yet if initViews has not run its own setup, so it is created
        // here before the original volume is copied into it.
        if (audioConfig == null) {
            audioConfig = new AudioConfig();
        }
        audioConfig.mOrgVolume = volume;
        if (music != null) {
            // For a music-type project the chosen track becomes the main audio. The duration is
            // re-read from the file: aDuration is multiplied by 1000, so 183.5 becomes 183500 ms.
            // The lyrics are then rebuilt against that duration, shifted by the track's clip
            // start.
            if (av.getType() == AV.TYPE_MUSIC) {
                av.setAudioPath(music.getPath());
                MediaInfo mediaInfo = new MediaInfo(av.getAudioPath());
                if (mediaInfo.prepare()) {
                    av.setDuration((long) (mediaInfo.aDuration * 1000));
                }
                av.getSubtitles().clear();
                av.getSubtitles().addAll(parseLyricSubtitles(music.getLyric(), music.getClipStartPosition(), av.getDuration()));
                // reloadAndRefresh rebuilds lineInfos from the new subtitles; the return skips the
                // restartPlayer(false) at the end, so only one rebuild happens.
                reloadAndRefresh(true);
                return;
            } else {
                // Background music is attached only if the file exists and MediaInfo can read it.
                // A missing file is skipped without a message, while an unreadable one shows a
                // toast; in both cases the player still restarts below.
                if (FileUtils2.exists(music.getPath())) {
                    MediaInfo mediaInfo = new MediaInfo(music.getPath());
                    if (mediaInfo.prepare()) {
                        av.setMusic(music);
                        audioConfig.setAudioPath(music.getPath());
                        audioConfig.setAudioVolume(music.getVolume());
                        // Start and end positions are scaled by 1000 before reaching AudioConfig.
                        // initViews applies the same scaling when it restores saved music.
                        audioConfig.setStartPosition(music.getStartPosition() * 1000);
                        audioConfig.setEndPosition(music.getEndPosition() * 1000);
                        Logger.info("editlog", "音乐时长：" + music.getEndPosition() + " 起始位置：" + music.getStartPosition());
                    } else {
                        ToastUtils2.showShort(activity, "音乐文件格式不支持");
                    }
                }
            }
        }
        Logger.debug("editlog", "设置音乐.原声：" + audioConfig.mOrgVolume + " 音乐：" + audioConfig.mAudioVolume + " " + audioConfig.mAudioPath);
        restartPlayer(false);
    }

    /**
     * Sets or clears a particle effect on every subtitle and line. A null action or id 0 clears
     * it; any other id sets id and element.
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
                    // When a unit has no particle info yet, it gets its own clone so units do not
                    // share one object. Otherwise only id and element are replaced, which keeps
                    // the count, speed and direction set through cases 76 to 78.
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

    /**
     * Stores the effect, then for effect 25 or 13 loads the emoji jump icon through
     * enableKaraokeEffect. That call leaves these two effects in place because it only switches to
     * 13 when the effect is neither. Finally the player is told about the effect together with the
     * two-line karaoke flag.
     */
    private void applyTextEffect(int textEffect) {
        av.setTextEffect(textEffect);
        if (textEffect == 25 || textEffect == 13) {
            enableKaraokeEffect();
        }
        playerView.onEffectChange(textEffect, av.isKaraok2Line());
    }

    /**
     * Stores the chosen emoji, then enableKaraokeEffect rebuilds the jump icon and, unless effect
     * 25 or 13 is already active, switches the effect to 13.
     */
    private void applyEmoji(String emoji) {
        av.setTextEmoji(emoji);
        enableKaraokeEffect();
    }

    /**
     * Only updates the model and render copies; no redraw is triggered here, so the next caption
     * rebuild or player restart shows the new size.
     */
    private void applyJumpIconSize(int jumpIconSize) {
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setJumpIconSize(jumpIconSize);
            }
        }
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                subtitle.setJumpIconSize(jumpIconSize);
            }
        }
    }

    /**
     * The font is set at three levels: Subtitle typeface, LineInfo font path, and each WordInfo's
     * typeface. A line built from per-word styles keeps no word in the old font.
     */
    private void applyTypeface(String path) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                subtitle.setTypeface(path);
            }
        }
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setFontPath(path);
                if (lineInfo.getWordInfos() != null) {
                    for (WordInfo wordInfo : lineInfo.getWordInfos()) {
                        wordInfo.setTypeface(path);
                    }
                }
            }
        }
        // The settings listener's case 2 also calls initCaption right after this refresh.
        playerView.refreshCaption();
    }

    /**
     * Switches every subtitle and line to gradient rendering, with borders and shadows cleared.
     */
    private void applyGradientColors(String gradientColors) {
        if (TextUtils.isEmpty(gradientColors)) {
            return;
        }
        String[] gcolors = gradientColors.split(",");
        // Only a value of exactly two comma-separated colors takes effect: "#FF0000,#0000FF" gives
        // a two-stop gradient, while one or three colors are ignored. Input "," splits to length 0
        // and ends here.
        if (gcolors.length == 0) {
            return;
        } else if (gcolors.length == 2) {
            List<Subtitle> subtitles = av.getSubtitles();
            if (subtitles != null) {
                for (int i = 0; i < subtitles.size(); i++) {
                    subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
                    subtitles.get(i).setBorderWidth(0);
                    subtitles.get(i).setShadowRadius(0f);
                    subtitles.get(i).setShadowOffsetX(0);
                    subtitles.get(i).setShadowOffsetY(0);
                    subtitles.get(i).setGradient(true);
                    subtitles.get(i).setGradientColors(gcolors);
                }
            }
            if (lineInfos != null) {
                for (int i = 0; i < lineInfos.size(); i++) {
                    LineInfo lineInfo = lineInfos.get(i);
                    lineInfo.setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
                    lineInfo.setBorderWidth(0f);
                    lineInfo.setShadowRadius(0f);
                    lineInfo.setShadowOffsetX(0);
                    lineInfo.setShadowOffsetY(0);
                    lineInfo.setGradient(true);
                    lineInfo.setGradientColors(gcolors);
                }
            }
        }
    }

    /**
     * Stores the mask value on both subtitles and lines without redrawing; case 4 of the settings
     * listener calls initCaption afterwards.
     */
    private void applyMask(String mask) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setMask(mask);
            }
        }
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setMask(mask);
            }
        }
    }

    /**
     * Styles are applied to the Subtitle models only. reloadAndRefresh then rebuilds every
     * LineInfo from them instead of patching lineInfos in place.
     */
    private void applyTextStyle(int styleType, boolean stroke) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                Subtitle.setTextStyle(subtitles.get(i), styleType, stroke);
            }
        }
        reloadAndRefresh(false);
    }

    /**
     * Only affects a TimeInfo being edited; with any other editingInfo the font choice is dropped.
     */
    private void applyFontPath(String fontPath) {
        if (editingInfo != null) {
            if (editingInfo instanceof TimeInfo) {
                ((TimeInfo) editingInfo).setFontPath(fontPath);
            }
        }
    }

    /*
     * 加载3D环绕视频及背景图
     * */
    private void loadVideo3D(String folderPath, boolean setBackground) {
        // An empty path removes the surround layer but leaves any background it set earlier in
        // place.
        if (TextUtils.isEmpty(folderPath)) {//移除3D环绕
            video3D = null;
            return;
        }
        File folder = new File(folderPath);
        if (!folder.exists()) {
            return;
        }
        // Only .png and .mp4 files are considered. A folder listFiles cannot read returns null and
        // ends the method.
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".png") || name.endsWith(".mp4");
            }
        });
        if (files == null) {
            return;
        }
        // Slot 0 holds the main .mp4, slot 1 the file ending in mask.mp4, and slot 2 the .png
        // background. A second file of the same kind overwrites the first, and listFiles gives no
        // fixed order.
        Map<Integer, String> map = new HashMap<>();
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (fileName.endsWith(".mp4")) {
                if (fileName.endsWith("mask.mp4")) {
                    map.put(1, files[i].getPath());
                } else {
                    map.put(0, files[i].getPath());
                }
            } else if (fileName.endsWith(".png")) {
                map.put(2, files[i].getPath());
            }
        }
        // All three slots must be filled. An existing Video3D is updated in place; otherwise a new
        // one is built. initViews passes !isDraft for setBackground, so a reopened draft keeps its
        // saved background instead of the png.
        if (map.size() == 3) {
            if (video3D == null) {
                video3D = new Video3D(map.get(0), map.get(1));
            } else {
                video3D.setVideoPath(map.get(0));
                video3D.setMaskVideoPath(map.get(1));
            }
            if (setBackground) {
                setBackgroundValue(2, map.get(2));
            }
        } else {
            Logger.debug("editlog", "3D环绕背景设置失败，文件缺失");
        }
    }

    /**
     * Type 3 goes to the AV's separate RongTu slot and rebuilds rongTu; all other types replace
     * the main background and rebuild background.
     */
    private void setBackgroundValue(int type, String value) {
        if (type == 3) {//融图设置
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
                av.getBackground().set(type, value);
                // Reusing the main background resets its crop to the full frame {0, 0, 1, 1}, so a
                // crop made for the previous image is not carried over to the new one.
                av.getBackground().setCropRect(new float[]{0, 0, 1, 1});
            }
            background = buildBackground();
        }
    }

    /**
     * A new panel is built on each call, so it keeps no selection between openings. Action 136
     * adds the chosen image as a movable draw unit on the material template.
     */
    private void showHuaiJiuPersonMenu() {
        SettingBackgroundView settingView = new SettingBackgroundView(this);
        settingView.setUpForHuaiJiuPerson(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object data) {
                switch (action) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 136:
                        if (data instanceof MenuAction) {
                            MenuAction menuAction = (MenuAction) data;
                            decorateRx2(new DecorateTask() {
                                @Override
                                public void execute() {
                                    // The draw unit gets a fixed width of 300 and a height that
                                    // keeps the player's aspect. A 1080x1920 player gives 300 *
                                    // 1920 / 1080 = 533.33.
                                    int canvasWidth = playerView.getWidth();
                                    int canvasHeight = playerView.getHeight();
                                    float drawUnitWidth = 300;
                                    float drawUnitHeight = drawUnitWidth * canvasHeight / canvasWidth;
                                    ImgDrawUnit drawUnit = ImgDrawUnit.createImgDrawUnit(VideoSubtitleEditActivity.this, menuAction.getValue(), drawUnitWidth, drawUnitHeight);
                                    // The unit is timed to span the whole project before it is
                                    // added to the template; onFinish then restarts the player so
                                    // it appears.
                                    setDrawUnitTiming(drawUnit);
                                    av.getMaterialTemplate().addDrawUnit(drawUnit);
                                }

                                @Override
                                public void onFinish() {
                                    restartPlayer(false);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        animateMenuIn(settingView, false);
    }

    /**
     * Opens a settings panel under the player. It slides the panel in, moves the bottom bar up and
     * shrinks the player from its top edge so the video stays visible above the panel.
     */
    private void animateMenuIn(View view, boolean isPadding) {
        menuContentShown = true;
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(view);

        // The panel height is 200 dp, or 250 dp when isPadding is set (used by the beat-sync
        // panel).
        int paddingHeight = ScreenUtils.dp2px(this, 200);
        if (isPadding) {
            paddingHeight = ScreenUtils.dp2px(this, 250);
        }
        float viewHeight = menuLayout.getHeight();
        // needTranY is how far the bottom bar has to rise above the menu bar's own height. With a
        // 600 px panel and a 300 px menu bar it rises 300 px; a 1500 px tall player is then scaled
        // to (1500 - 300) / 1500 = 0.8.
        float needTranY = paddingHeight - viewHeight;
        float paddingScale = (1.0f * playerView.getHeight() - needTranY) / playerView.getHeight();
        // A pivot at top centre keeps the player's top edge fixed while it shrinks.
        // hideMenuContentLayout sets the same pivot before scaling back to 1.
        playerView.setPivotX(playerView.getWidth() / 2);
        playerView.setPivotY(0);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0f, -needTranY);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(playerView, "scaleX", 1f, paddingScale);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(playerView, "scaleY", 1f, paddingScale);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(menuContentLayout, "translationY", paddingHeight, 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(anim1, anim2, anim3, anim4);
        set.start();
    }

    /**
     * Builds a fresh announcer panel; action 13 adds the chosen image as a draw unit in the same
     * way as the sticker and image menus.
     */
    private void showAnnouncerMenu() {
        SettingHandDrawAnnouncerView settingView = new SettingHandDrawAnnouncerView(this);
        settingView.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object data) {
                switch (action) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 13:
                        if (data instanceof MenuAction) {
                            MenuAction menuAction = (MenuAction) data;
                            decorateRx2(new BaseActivity.DecorateTask() {
                                @Override
                                public void execute() {
                                    int canvasWidth = playerView.getWidth();
                                    int canvasHeight = playerView.getHeight();
                                    float drawUnitWidth = 300;
                                    float drawUnitHeight = drawUnitWidth * canvasHeight / canvasWidth;
                                    ImgDrawUnit drawUnit = ImgDrawUnit.createImgDrawUnit(VideoSubtitleEditActivity.this, menuAction.getValue(), drawUnitWidth, drawUnitHeight);
                                    setDrawUnitTiming(drawUnit);
                                    av.getMaterialTemplate().addDrawUnit(drawUnit);
                                }

                                @Override
                                public void onFinish() {
                                    restartPlayer(false);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        animateMenuIn(settingView, false);
    }

    /**
     * Opens settings panel i. Most panels are created once and cached, so the values read while
     * building them (first subtitle's style, music, ratio, open animation) are taken only on first
     * open. Case 5 is rebuilt each time, and case 10 gets the current indicatorConfig on each
     * open.
     */
    private void selectMenu(int i) {
        switch (i) {
            case 1://颜色
                menuContentLayout.removeAllViews();
                if (colorView == null) {
                    colorView = new SettingColorView(this);
                    colorView.setupTabs(settingListener, av.getUiMenuMap());
                }
                animateMenuIn(colorView, false);
                break;
            case 2://特效
                menuContentLayout.removeAllViews();
                if (effectView == null) {
                    effectView = new SettingEffectView(this);
                    // Initial effect-panel values come from the first subtitle. For a vertical
                    // subtitle the Y alignment is used, otherwise X. With no subtitles the
                    // defaults are align 1, zero margins and no gesture or particle.
                    Subtitle subtitle = firstSubtitle();
                    int alignIndex = 1;
                    float wordMargin = 0f;
                    float lineMargin = 0f;
                    int jumpIconSize = 0;
                    float handDrawSize = 0f;
                    int handDrawId = -1;
                    ParticleInfo particleInfo = null;
                    if (subtitle != null) {
                        alignIndex = subtitle.isVertical() ? subtitle.getAlignY() : subtitle.getAlignX();
                        wordMargin = subtitle.getWordMargin();
                        lineMargin = subtitle.getLineMargin();
                        jumpIconSize = subtitle.getJumpIconSize();
                        handDrawSize = subtitle.getGestureSize();
                        if (subtitle.getGestureInfo() != null) {
                            handDrawId = subtitle.getGestureInfo().getId();
                        }
                        particleInfo = subtitle.getParticleInfo();
                    }
                    effectView.setCaptionAlignIndex(alignIndex);
                    effectView.setWordMargin(wordMargin);
                    effectView.setLineMargin(lineMargin);
                    effectView.setEmojiIconSize(jumpIconSize);
                    effectView.setHandDrawParams(handDrawId, handDrawSize);
                    effectView.setParticleInfo(particleInfo);
                    effectView.setupFragments(settingListener,
                            av.getUiMenuMap(),
                            av.isKaraok2Line(),
                            lineInfos != null && lineInfos.size() > 0 ? lineInfos.get(0) : null);
                }
                animateMenuIn(effectView, false);
                break;
            case 3://背景
                menuContentLayout.removeAllViews();
                if (backgroundView == null) {
                    backgroundView = new SettingBackgroundView(this);
                    backgroundView.setFilterEnabled(true);
                    backgroundView.setAvType(av.getType());
                    backgroundView.setUpForDefaultBackground(settingListener, av.getUiMenuMap());
                }
                animateMenuIn(backgroundView, false);
                break;
            case 4://音乐
                menuContentLayout.removeAllViews();
                if (musicView == null) {
                    musicView = new SettingMusicView(this);
                    musicView.setUp(settingListener);
                    // The panel gets the project length in whole seconds: integer division of the
                    // millisecond duration, so 45900 ms becomes 45.
                    musicView.updateMusic(av.getMusic(), av.getVolume(), (int) av.getDuration() / 1000);
                }
                animateMenuIn(musicView, false);
                break;
            case 5://卡点
                menuContentLayout.removeAllViews();
                // Beat-sync panel, rebuilt on each open from the current lineInfos so it sees
                // up-to-date line timing.
                wordKadianView = new SettingWordKadianView(this);
                wordKadianView.setupKadianFragments(lineInfos, new SettingChangedListener() {
                    @Override
                    public void onSettingChanged(int action, Object data) {
                        switch (action) {
                            case -1:
                                if (data instanceof MenuAction) {
                                    MenuAction menuAction = (MenuAction) data;
                                    // Closing stores the panel selection, clears wordKadianView so
                                    // the playback callback stops feeding it the time, and resets
                                    // play speed to normal.
                                    av.getUiMenuMap().put(menuAction.menuName, menuAction.menuIndex);
                                }
                                wordKadianView = null;
                                playerView.setPlaySpeed(1.0f);
                                hideMenuContentLayout();
                                break;
                            // The map goes from line id to a start time that applyKadianTimes
                            // divides by 1000 before storing.
                            case 176: {
                                HashMap<String, Long> kadians = (HashMap<String, Long>) data;
                                applyKadianTimes(kadians);
                                playerView.initCaption();
                                break;
                            }
                            // Previews one subtitle's word timing on the player without touching
                            // the model.
                            case 60: {
                                if (data instanceof Subtitle) {
                                    Subtitle subtitle = (Subtitle) data;
                                    playerView.changeWordProgress(subtitle.getId(), subtitle.getWordProgressRange());
                                }
                                break;
                            }
                            // The map goes from line id to per-word times; applyWordProgress turns
                            // them into 0 to 1 progress ranges for each word.
                            case 149: {
                                HashMap<String, ArrayList<Long>> kadians = (HashMap<String, ArrayList<Long>>) data;
                                applyWordProgress(kadians);
                                playerView.initCaption();
                                break;
                            }
                            case 61: {
                                if (data instanceof MenuAction) {
                                    // The panel sends the playback speed as text, for example
                                    // "0.5", which is parsed and applied to the preview only.
                                    float speed = Float.parseFloat(((MenuAction) data).getValue());
                                    playerView.setPlaySpeed(speed);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                animateMenuIn(wordKadianView, true);
                break;
            case 6://比例
                menuContentLayout.removeAllViews();
                if (scaleView == null) {
                    scaleView = new SettingScaleView(this);
                    scaleView.setUp(settingListener);
                    scaleView.setScaleRatio(scaleRatio);
                }
                animateMenuIn(scaleView, false);
                break;
            case 7://开屏动画
                menuContentLayout.removeAllViews();
                if (openAnimationView == null) {
                    openAnimationView = new SettingOpenAnimationView(this);
                    openAnimationView.setUp(settingListener);
                    openAnimationView.setAnimation(openAnimation);
                }
                animateMenuIn(openAnimationView, false);
                break;
            case 8://计时器样式设置
                menuContentLayout.removeAllViews();
                if (timerStyleView == null) {
                    timerStyleView = new SettingTimerStyleView(this);
                    Map<String, String> uiMenuMap = av.getUiMenuMap();
                    timerStyleView.setUpForTimer(timerListener, uiMenuMap);
                }
                animateMenuIn(timerStyleView, false);
                break;
            case 9: {// 进度条
                menuContentLayout.removeAllViews();
                if (progressBarView == null) {
                    progressBarView = new SettingProgressBarView(this);
                    progressBarView.setUp(settingListener, av.getUiMenuMap());
                }
                animateMenuIn(progressBarView, false);
                break;
            }
            case 10://设置指示灯
                menuContentLayout.removeAllViews();
                if (indicatorView == null) {
                    indicatorView = new SettingIndicatorView(this);
                    indicatorView.bind(indicatorListener, av.getUiMenuMap());
                }
                // Pushed on each open: null for a new indicator, or the values copied from the one
                // being edited.
                indicatorView.setIndicatorConfig(indicatorConfig);
                animateMenuIn(indicatorView, false);
                break;
            default:
                break;
        }
    }

    /**
     * Lets the user pick a file. When the path is empty or the file is missing a toast is shown;
     * otherwise the file becomes an image draw unit sized and timed like the other material units.
     */
    private void pickImageDrawUnit() {
        MediaSelector mediaSelector = new MediaSelector(this);
        mediaSelector.selectElement(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String path) {
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    ToastUtils2.showShort(activity, "文件不存在，请选择其他素材！");
                } else {
                    decorateRx2(new DecorateTask() {
                        @Override
                        public void execute() {
                            int canvasWidth = playerView.getWidth();
                            int canvasHeight = playerView.getHeight();
                            float drawUnitWidth = 300;
                            float drawUnitHeight = drawUnitWidth * canvasHeight / canvasWidth;
                            ImgDrawUnit drawUnit = ImgDrawUnit.createImgDrawUnit(VideoSubtitleEditActivity.this, path, drawUnitWidth, drawUnitHeight);
                            setDrawUnitTiming(drawUnit);
                            av.getMaterialTemplate().addDrawUnit(drawUnit);
                        }

                        @Override
                        public void onFinish() {
                            restartPlayer(false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows or hides the title editor panel. Unlike animateMenuIn it does not scale the player, it
     * only moves the bottom bar and slides the panel. The show case uses a 366 dp height.
     */
    private void showTitleMenu(boolean show) {
        SettingTitleView view;
        int needShowHeight;
        if (show) {
            titleMenuShown = true;
            view = titleView;
            needShowHeight = ScreenUtils.dp2px(this, 366);
        } else {
            view = null;
            needShowHeight = 903;
        }
        // needTranY is the panel height minus the menu bar height; the bottom bar rises by that
        // amount while the panel slides from needShowHeight up to 0 over 400 ms.
        float viewHeight = menuLayout.getHeight();
        float needTranY = needShowHeight - viewHeight;

        menuContentLayout.removeAllViews();
        menuContentLayout.addView(view);
        playerView.setPivotX(playerView.getWidth() / 2);
        playerView.setPivotY(0);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0f, -needTranY);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(menuContentLayout, "translationY", needShowHeight, 0);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(400);
        set.playTogether(anim1, anim2);
        set.start();
    }

    /**
     * Adds an indicator only when there is at least one subtitle. The config's begin and end
     * values are multiplied by 1000 on the way in, the reverse of the division done when a config
     * is filled from an existing indicator.
     */
    private void addIndicator(SettingIndicatorView.IndicatorConfig config) {
        Bitmap bmp = config.getBitmap();
        int count = config.getCount();
        int shape = config.getShapeType();
        if (playerView != null) {
            if (av.getSubtitles() != null && av.getSubtitles().size() > 0) {
                // The player returns false when an indicator is already present; the preview is
                // restarted whether or not one was added.
                boolean added = playerView.addIndicator(bmp, count, shape, config.getBeginTimeUs() * 1000L, 1000L * config.getEndTimeUs());
                if (!added) {
                    ToastUtils2.showShort(activity, "您已添加了指示灯，不能重复添加！");
                }
                restartPlayer(true);
            } else {
                ToastUtils2.showShort(activity, "没有歌词，无法添加指示灯");
            }
        }
    }

    /**
     * 设置标题信息
     */
    private void editTitle(Subtitle title) {
        // Playback is paused before the title panel opens. A null title becomes a placeholder with
        // id "-1" spanning 0 to the full duration, which saveSubtitleEdit treats as a new title to
        // create.
        pausePlayers();
        showTitleMenu(true);
        if (title == null) {
            title = new Subtitle();
            title.setId("-1");
            title.setStartTimeMs(0);
            title.setEndTimeMs(av.getDuration());
        }
        titleView.setSubtitle(title);
    }

    /*
     * 显示贴纸样版
     * */
    private void showStickerMenu() {
        // Builds a fresh sticker panel; action 53 adds the chosen sticker as a draw unit timed to
        // the whole project.
        SettingStickerView settingView = new SettingStickerView(this);
        settingView.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object data) {
                switch (action) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 53:
                        if (data instanceof MenuAction) {
                            MenuAction menuAction = (MenuAction) data;
                            decorateRx2(new DecorateTask() {
                                @Override
                                public void execute() {
                                    int canvasWidth = playerView.getWidth();
                                    int canvasHeight = playerView.getHeight();
                                    float drawUnitWidth = 300;
                                    float drawUnitHeight = drawUnitWidth * canvasHeight / canvasWidth;
                                    ImgDrawUnit drawUnit = ImgDrawUnit.createImgDrawUnit(VideoSubtitleEditActivity.this, menuAction.getValue(), drawUnitWidth, drawUnitHeight);
                                    setDrawUnitTiming(drawUnit);
                                    av.getMaterialTemplate().addDrawUnit(drawUnit);
                                }

                                @Override
                                public void onFinish() {
                                    restartPlayer(false);
                                }
                            });
                        }
                    default:
                        break;
                }
            }
        });
        animateMenuIn(settingView, false);
    }

    /**
     * 创建视频合成
     */
    private void composeVideo(int resolution, int frameRate) {
        // initViews passes the two values from ResolutionListener here. The first goes with the
        // canvas size through getComposeDestSize to get the output width and height; the second is
        // passed to startCompose as the frame rate.
        int[] size = getComposeDestSize(resolution, playerView.getCanvasWidth(), playerView.getCanvasHeight());
        playerView.startCompose(size[0], size[1], frameRate,
                new OnBridaTixSDKProgressListener() {
                    @Override
                    public void onBridaTixSDKProgress(long totalDuration, int pts) {
                        Logger.debug("editlog", "合成视频：progress = l : " + totalDuration + " , progress : " + pts);
                        // The SDK reports progress as an integer pts, which is shown directly as a
                        // percentage in the progress dialog text.
                        showProgressDialog("视频合成中，进度" + pts + "%");
                    }
                },
                new OnBridaTixSDKCompletedListener() {
                    @Override
                    public void onBridaTixSDKCompleted(String dstPath) {
                        dismissProgressDialog();
                        Logger.debug("editlog", "合成视频：" + dstPath);
                        if (!TextUtils.isEmpty(dstPath)) {
                            // The first title's text, if any, is passed to the preview screen; an
                            // empty or missing destination path is treated as a failed compose.
                            String title = (av != null && av.getTitles().size() > 0) ? av.getTitles().get(0).getText() : "";
                            VideoPreviewActivity.start(activity, dstPath, title, 2, true);
                        } else {
                            showToast("视频合成失败，请重试~");
                        }
                    }
                },
                new OnBridaTixSDKErrorListener() {
                    @Override
                    public void onBridaTixSDKError(int errorCode) {
                        dismissProgressDialog();
                        showToast("视频合成失败，请重试~");
                    }
                });
    }

    /*
     * 背景剪切
     * */
    private void cropBackground() {
        // Only image, video, gif and surround backgrounds can give a preview bitmap to crop. A
        // missing or solid-colour background is refused with a toast before the dialog is created.
        VideoBackground bg = background;
        if (bg == null) {
            Toast.makeText(this, "无背景", Toast.LENGTH_SHORT).show();
            return;
        } else if (bg instanceof ColorBackground) {
            Toast.makeText(this, "纯色背景不支持裁剪", Toast.LENGTH_SHORT).show();
            return;
        }
        CropLansoPicLayerDialog cv = new CropLansoPicLayerDialog(this);
        cv.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
            @Override
            public void onCropped(RectF rect) {
                // The crop is stored twice: as a RectF on the render background and as four
                // fractions on av's background, which buildBackground reads back when the
                // background is rebuilt.
                background.setCropPercent(rect);
                if (av.getBackground() != null) {
                    av.getBackground().setCropRect(new float[]{rect.left, rect.top, rect.right, rect.bottom});
                }
                restartPlayer(true);
            }

            @Override
            public void onCancel() {
            }
        });
        if (bg instanceof BitmapBackground) {
            BitmapBackground bb = (BitmapBackground) bg;
            cv.setBitmap(bb.getBitmap(), scaleRatio);
        } else if (bg instanceof MvBackground) {
            MvBackground bm = (MvBackground) bg;
            String videoPath = bm.getPath();
            MediaInfo info = new MediaInfo(videoPath);
            // If MediaInfo cannot read the file, a 600 by 600 thumbnail is requested.
            float videoWidth = 600;
            float videoHeight = 600;
            if (info.prepare()) {
                videoWidth = info.getWidth();
                videoHeight = info.getHeight();
            }
            // 缩略图最长边不超过600
            if (videoWidth > videoHeight) {
                if (videoWidth > 600) {
                    // The longest side is capped at 600 and the other side scaled to match:
                    // 1920x1080 becomes 600x337.5, then 337 after the int cast. A square larger
                    // than 600 becomes 600x600; smaller sizes are kept.
                    videoHeight = videoHeight * 600 / videoWidth;
                    videoWidth = 600;
                }
            } else if (videoHeight > videoWidth) {
                if (videoHeight > 600) {
                    videoWidth = videoWidth * 600 / videoHeight;
                    videoHeight = 600;
                }
            } else {
                if (videoWidth > 600) {
                    videoWidth = 600;
                    videoHeight = 600;
                }
            }
            cv.setBitmap(VideoEditor.createVideoThumbnail(videoPath, (int) videoWidth, (int) videoHeight), scaleRatio);
        } else if (bg instanceof GifBackground) {
            try {
                GifBackground bg2 = (GifBackground) bg;
                String videoPath = bg2.getPath();
                // The crop preview for a gif is its first frame; the decoder is recycled right
                // after that frame is taken.
                GifDrawable decoder = new GifDrawable(videoPath);
                Bitmap bitmap = decoder.seekToFrameAndGet(0);
                decoder.recycle();
                cv.setBitmap(bitmap, scaleRatio);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (video3D != null) {
            String videoPath = video3D.getVideoPath();
            MediaInfo info = new MediaInfo(videoPath);
            float videoWidth = 600;
            float videoHeight = 600;
            if (info.prepare()) {
                videoWidth = info.getWidth();
                videoHeight = info.getHeight();
            }
            if (videoWidth > videoHeight) {
                if (videoWidth > 600) {
                    videoHeight = videoHeight * 600 / videoWidth;
                    videoWidth = 600;
                }
            } else if (videoHeight > videoWidth) {
                if (videoHeight > 600) {
                    videoWidth = videoWidth * 600 / videoHeight;
                    videoHeight = 600;
                }
            } else {
                if (videoWidth > 600) {
                    videoWidth = 600;
                    videoHeight = 600;
                }
            }
            cv.setBitmap(VideoEditor.createVideoThumbnail(videoPath, (int) videoWidth, (int) videoHeight), scaleRatio);
        }
        cv.show();
    }

    /**
     * Replaces the foreign-language copies of the subtitles with a new set built from
     * newline-separated text, one line per original subtitle.
     */
    private void applyBilingualSubtitles(String pinyin) {
        if (av.getSubtitles() == null) {
            return;
        }
        // Copies from an earlier call are removed first, so repeated calls replace the foreign
        // lines instead of stacking them.
        Iterator<Subtitle> it = av.getSubtitles().iterator();
        while (it.hasNext()) {
            if (it.next().isforeign()) {
                it.remove();
            }
        }
        Logger.debug("editlog", "双语前字幕数：" + av.getSubtitles().size());
        // Empty text leaves only the original lines and resets the text effect to 0.
        if (TextUtils.isEmpty(pinyin)) {
            av.setTextEffect(0);
        } else {
            // Pattern.split drops trailing empty strings, so text of only newlines gives length 0
            // and nothing is added.
            String[] arr = Pattern.compile("[\\n]").split(pinyin);
            // The loop iterates a snapshot because new copies are appended to av's own list inside
            // it.
            List<Subtitle> subtitles = new ArrayList<>(av.getSubtitles());
            if (arr.length > 0) {
                for (int i = 0; i < subtitles.size(); i++) {
                    // Karaoke is switched off on every original subtitle, including ones past the
                    // number of text lines. For three subtitles and two lines, only the first two
                    // get a foreign copy.
                    subtitles.get(i).setKaraoke(false);//关闭卡拉ok
                    if (i < arr.length) {
                        Subtitle subtitle = (Subtitle) subtitles.get(i).clone();
                        // Each copy sits 100 units below its original and, a few lines on, is
                        // drawn at 70% size: a size 40 original gives a 28 copy.
                        subtitle.setOffsetY(subtitle.getOffsetY() + 100);
                        if (subtitle.getRenderMode() == LineInfo.RENDER_MODE_WORD) {
                            List<SubtitleStyle> subStyles = subtitle.getSubLetters();
                            if (subStyles != null && subStyles.size() > 0) {
                                ArrayList<SubtitleStyle> letters = new ArrayList<>();
                                String string = arr[i].trim();
                                for (int j = 0; j < string.length(); j++) {
                                    // Per-letter styles are reused in a cycle across the new text:
                                    // with 3 styles and 5 characters the letters use styles 0, 1,
                                    // 2, 0, 1.
                                    SubtitleStyle style = subStyles.get(j % subStyles.size()).copy();
                                    style.setText(string.charAt(j) + "");
                                    letters.add(style);
                                }
                                subtitle.setSubLetters(letters);
                            } else {
                                // A per-letter clone with no letter styles drops to
                                // RENDER_MODE_NORMAL, so it still draws as plain text.
                                subtitle.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                            }
                        }
                        subtitle.setIsforeign(true);
                        subtitle.setKaraoke(false);
                        subtitle.setSize((int) (subtitle.getSize() * 0.7));
                        subtitle.setText(arr[i].trim());
                        // The _f suffix matches the progress bar's onChange, which maps both id
                        // and id + "_f" to the same time clip, so a copy follows its original's
                        // timing.
                        subtitle.setId(subtitles.get(i).getId() + "_f");
                        Logger.debug("editlog", "译文：" + subtitle.toString());
                        av.getSubtitles().add(subtitle);
                    }
                }
                // Effect 22 is set only when at least one text line was present.
                av.setTextEffect(22);
            }
        }
        reloadAndRefresh(false);
    }

    /**
     * Removes a subtitle by id. The same index is removed from lineInfos because the two lists are
     * kept parallel, and the player and progress bar drop it by id.
     */
    private void deleteSubtitle(Subtitle jsonSubtitle) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            int idx = -1;
            for (int i = 0; i < subtitles.size(); i++) {
                if (jsonSubtitle.getId().equals(subtitles.get(i).getId())) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) {
                subtitles.remove(idx);
                lineInfos.remove(idx);
                playerView.deleteCaption(jsonSubtitle.getId());
                //播放进度条删除
                progressBar.removeCaption(jsonSubtitle.getId());
            }
        }
    }

    /**
     * Removes only the first title and the first title LineInfo with the matching id, then tells
     * the player.
     */
    private void deleteTitle(String id) {
        Logger.debug("editlog", "删除标题:" + id);
        for (int i = 0; i < av.getTitles().size(); i++) {
            if (id.equals(av.getTitles().get(i).getId())) {
                av.getTitles().remove(i);
                break;
            }
        }
        for (int i = 0; i < titleLineInfos.size(); i++) {
            if (TextUtils.equals(id, titleLineInfos.get(i).getId())) {
                titleLineInfos.remove(i);
                break;
            }
        }
        playerView.onTitleDelete(id);
    }

    /**
     * Builds a pinyin version of the subtitle text and hands it to applyBilingualSubtitles.
     */
    private void applyPinyinSubtitles(String content) {
        Logger.debug("editlog", "中文：" + content);
        PinyinConverter pinyinConverter = PinyinConverter.getInstance();
        ArrayList<PinyinConverter.PinyinToken> tokenList = pinyinConverter.convert(content);
        StringBuilder builder = new StringBuilder();
        if (tokenList != null && tokenList.size() > 0) {
            for (PinyinConverter.PinyinToken token : tokenList) {
                Logger.debug("editlog", "Token:" + JsonUtils.toJson(token));
                // Tokens of type 2 contribute their pinyin, any other token its source text, each
                // followed by a space. Tokens "Ni", "Hao" and "!" give "Ni Hao !" once the
                // trailing space is removed, and "ni hao !" after lowercasing.
                if (2 == token.type) {
                    builder.append(token.pinyin);
                    builder.append(" ");
                } else {
                    builder.append(token.source);
                    builder.append(" ");
                }
            }
            //删除结尾多余的空格
            builder.deleteCharAt(builder.length() - 1);
        }
        Logger.debug("editlog", "拼音：" + builder.toString());
        applyBilingualSubtitles(builder.length() > 0 ? builder.toString().toLowerCase() : builder.toString());
    }

    /**
     * Sends the original text to the translate API from "cn" to the language code in to. Empty
     * content returns before any dialog opens. On success the translated text goes to
     * applyBilingualSubtitles; a missing response or data only shows a toast.
     */
    public void translateSubtitles(String to, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        showProgressDialog("双语字幕转换中");
        TranslateParams params = new TranslateParams();
        params.setFromLang("cn");
        params.setToLang(to);
        params.setSource(content);
        ObservableDecorator.decorateRx2(ResourceRequest.get().translate(params)).subscribe(new ApiObserver<TranslateResponse>() {
            @Override
            public void onResult(TranslateResponse response) {
                dismissProgressDialog();
                if (response != null) {
                    TranslateData translateData = response.getData();
                    if (translateData != null) {
                        applyBilingualSubtitles(translateData.getDestination());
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
     * Returns null for a null or empty list, so callers fall back to default values.
     */
    private Subtitle firstSubtitle() {
        if (av.getSubtitles() == null || av.getSubtitles().isEmpty()) {
            return null;
        } else {
            return av.getSubtitles().get(0);
        }
    }

    private IndicatorInfo currentIndicatorInfo() {
        if (playerView != null) {
            return playerView.getIndicatorInfo();
        }
        return null;
    }

    /**
     * Uses the AV's own emoji; without one, the second entry of CacheData.textEmojiList is used
     * when that list has more than one entry.
     */
    private Bitmap createEmojiBitmap() {
        String emoji = "";
        if (!TextUtils.isEmpty(av.getTextEmoji())) {
            emoji = av.getTextEmoji();
        } else if (CacheData.textEmojiList.size() > 1) {
            emoji = CacheData.textEmojiList.get(1).getValue();
        }
        return BitmapFactory.decodeResource(getResources(), ResourceUtils.getDrawableId(emoji));
    }

    /**
     * Decodes the drawable resource named by the RongTu background value; an empty value gives no
     * RongTu.
     */
    private RongTu buildRongTu() {
        if (av != null) {
            AVBackground rongTuBg = av.getRongTuBackground();
            if (rongTuBg != null && !TextUtils.isEmpty(rongTuBg.getValue())) {
                return new RongTu(ResourceUtils.decodeBitmap(ResourceUtils.getDrawableId(rongTuBg.getValue())));
            }
        }
        return null;
    }

    private Subtitle findSubtitleById(String subtitleId) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                if (subtitleId.equals(subtitle.getId())) {
                    return subtitle;
                }
            }
        }
        return null;
    }

    /**
     * Joins only non-foreign subtitles with newlines and drops the final newline, so "a" and "b"
     * give "a\nb". The line count then matches the originals that applyBilingualSubtitles pairs by
     * index.
     */
    private String joinSubtitleText() {
        StringBuffer subLyric = new StringBuffer();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null && subtitles.size() > 0) {
            for (int i = 0; i < subtitles.size(); i++) {
                if (!subtitles.get(i).isforeign()) {
                    subLyric.append(subtitles.get(i).getText());
                    subLyric.append("\n");
                }
            }
        }
        return subLyric.length() > 0 ? subLyric.substring(0, subLyric.length() - 1) : "";
    }

    /**
     * TextUtils.equals accepts a null id, which then simply finds no title.
     */
    private Subtitle findTitleById(String subtitleId) {
        List<Subtitle> subtitles = av.getTitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                if (TextUtils.equals(subtitleId, subtitle.getId())) {
                    return subtitle;
                }
            }
        }
        return null;
    }

    /**
     * Maps the AV background to a render background: type 1 colour, 2 image file, 4 gif, 6 filter
     * index and 5 video. A null AV gives null; a missing background, empty value or other type
     * gives a plain VideoBackground.
     */
    private VideoBackground buildBackground() {
        VideoBackground videoBackground = null;
        if (av != null) {
            videoBackground = new VideoBackground();
            AVBackground bg = av.getBackground();
            if (bg != null && !TextUtils.isEmpty(bg.getValue())) {
                if (bg.getType() == 1) {
                    videoBackground = new ColorBackground(bg.getValue());
                } else if (bg.getType() == 2) {
                    Bitmap bitmap = BitmapFactory.decodeFile(bg.getValue());
                    videoBackground = new BitmapBackground(bitmap);
                } else if (bg.getType() == 4) {
                    videoBackground = new GifBackground(0);
                    ((GifBackground) videoBackground).setPath(bg.getValue());
                } else if (bg.getType() == 6) {
                    videoBackground = new FilterBackground(Integer.parseInt(bg.getValue()));
                } else if (bg.getType() == 5) {
                    // For a video background, executeGetVideoTrack is tried first; if it returns
                    // null the original file path is used.
                    String trackPath = videoEditor.executeGetVideoTrack(bg.getValue());
                    if (trackPath != null) {
                        videoBackground = new MvBackground(trackPath);
                    } else {
                        videoBackground = new MvBackground(bg.getValue());
                    }
                }
                // The stored crop is four fractions in left, top, right, bottom order, the same
                // order cropBackground writes.
                videoBackground.setCropPercent(new RectF(bg.getCropRect()[0], bg.getCropRect()[1], bg.getCropRect()[2], bg.getCropRect()[3]));
            }
        }
        return videoBackground;
    }

    /**
     * Slides the title panel out and returns the bottom bar. The shown flag is cleared only when
     * isPadding is true, and an empty panel returns without animating.
     */
    private void hideTitleMenu(boolean isPadding) {
        if (isPadding) {
            titleMenuShown = false;
        }
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }
        float viewHeight = menuLayout.getHeight();
        float needShowHeight = menuContentLayout.getHeight();
        float needTranY = needShowHeight - viewHeight;
        float playerHeight = playerView.getHeight();
        float paddingScale = (playerHeight - needTranY) / playerHeight;
        playerView.getHeight();
        playerView.setPivotX(playerView.getWidth() / 2);
        playerView.setPivotY(0);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(bottomLayout, "translationY", -needTranY, 0);
        // Views are removed only when the slide ends, so the panel stays visible while it moves
        // out.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, needShowHeight);
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                menuContentLayout.removeAllViews();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(400);
        set.playTogether(anim1, anim2);
        set.start();
    }

    /**
     * Handles every action code sent by the shared setting panels. Each change is written to the
     * model and render copies, then the captions are redrawn or the player is restarted.
     */
    private void initSettingListener() {
        settingListener = new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object data) {
                Logger.debug("editlog", "SettingChangedListener=>action:" + action);
                // Before any action runs, the chosen menu entry is saved in av's UI menu map under
                // its menu name. Cached panels are built with this map, so it persists the
                // selection in the project.
                if (data instanceof MenuAction) {
                    MenuAction menu = (MenuAction) data;
                    av.getUiMenuMap().put(menu.menuName, menu.menuIndex);
                } else if (data instanceof FontItem) {
                    FontItem menu = (FontItem) data;
                    av.getUiMenuMap().put(menu.menuName, String.valueOf(menu.menuIndex));
                }
                switch (action) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 0: {
                        // When permission still has to be requested, the title is not saved and
                        // the panel stays open.
                        if (PermissionUtils.shouldRequest(activity)) {
                            PermissionUtils.request(activity);
                        } else {
                            hideTitleMenu(true);
                            Subtitle subtitle = (Subtitle) data;
                            if (subtitle != null) {
                                saveSubtitleEdit(subtitle);
                            }
                        }
                        break;
                    }
                    case 1: {
                        applyColorList(((MenuAction) data).getValue());
                        playerView.initCaption();
                        break;
                    }
                    case 2: {
                        String path = (String) data;
                        applyTypeface(path);
                        playerView.initCaption();
                        break;
                    }
                    case 3: {
                        MenuAction menuAction = (MenuAction) data;
                        applyGradientColors(menuAction.getValue());
                        playerView.initCaption();
                        break;
                    }
                    case 4: {
                        MenuAction menuAction = (MenuAction) data;
                        applyMask(menuAction.getValue());
                        playerView.initCaption();
                        break;
                    }
                    case 7: {
                        MenuAction menuAction = (MenuAction) data;
                        // Cases 7, 8, 10, 11 and 12 store a background through setBackgroundValue
                        // with types 1, 2, 4, 3 and 4, then restart the player.
                        setBackgroundValue(1, menuAction.getValue());
                        restartPlayer(false);
                        break;
                    }
                    case 8: {
                        MenuAction menuAction = (MenuAction) data;
                        setBackgroundValue(2, menuAction.getValue());
                        restartPlayer(false);
                        break;
                    }
                    case 10: {
                        setBackgroundValue(4, ((MenuAction) data).getValue());
                        restartPlayer(false);
                        break;
                    }
                    case 11: {
                        setBackgroundValue(3, ((MenuAction) data).getValue());
                        restartPlayer(false);
                        break;
                    }
                    case 12: {
                        setBackgroundValue(4, ((MenuAction) data).getValue());
                        restartPlayer(false);
                        break;
                    }
                    case 15: {
                        MenuAction menuAction = (MenuAction) data;
                        applyEffectSetting(menuAction.getAction(), menuAction.getValue());
                        break;
                    }
                    case 16: {
                        MenuAction menuAction = (MenuAction) data;
                        // An empty value removes the bilingual lines; menu id 21 produces pinyin
                        // locally; any other value is the target language code sent to the
                        // translate API.
                        if (TextUtils.isEmpty(menuAction.getValue())) {
                            applyBilingualSubtitles("");
                            break;
                        }
                        if (menuAction.getId() == 21) {
                            applyPinyinSubtitles(joinSubtitleText());
                            break;
                        }
                        translateSubtitles(menuAction.getValue(), joinSubtitleText());
                        break;
                    }
                    case 17: {
                        int textEffect = Integer.parseInt(((MenuAction) data).getValue());
                        applyTextEffect(textEffect);
                        // Effects 130 and 131 open the emoji style panel with different titles and
                        // line flag, and 132 opens hand-draw gesture setup; each needs at least
                        // one line.
                        if (textEffect == 130) {// 卡拉OK变色
                            if (lineInfos != null && lineInfos.size() > 0) {
                                showEmojiStyleMenu(lineInfos, lineInfos.get(0), "卡拉ok变色", "卡拉ok描边", true);
                            }
                        } else if (textEffect == 131) {// 当前行变色
                            if (lineInfos != null && lineInfos.size() > 0) {
                                showEmojiStyleMenu(lineInfos, lineInfos.get(0), "当前行变色", "当前行描边", false);
                            }
                        } else if (textEffect == 132) {
                            if (lineInfos != null && lineInfos.size() > 0) {
                                setHandDrawGesture(lineInfos.get(0), this);
                            }
                        }
                        break;
                    }
                    case 18: {
                        applyEmoji(((MenuAction) data).getValue());
                        break;
                    }
                    case 19: {
                        MenuAction menu = (MenuAction) data;
                        applyTextStyle(Integer.parseInt(menu.getValue()), menu.isSelected());
                        break;
                    }
                    case 22: {
                        MenuAction menuAction = (MenuAction) data;
                        setBackgroundValue(5, menuAction.getValue());
                        restartPlayer(true);
                        break;
                    }
                    case 34: {
                        MenuAction style = (MenuAction) data;
                        // The word style is applied by a Subtitle helper that receives the AV and
                        // lineInfos, so both sides change before initCaption.
                        Subtitle.setTextWordStyle(VideoSubtitleEditActivity.this, av, style, lineInfos);
                        playerView.initCaption();
                        break;
                    }
                    case 35: {
                        // The music panel sends a Bundle holding a volume float and a serializable
                        // Music under the keys volume and music.
                        Bundle bundle = (Bundle) data;
                        if (bundle != null) {
                            float musicVolume = bundle.getFloat("volume");
                            Music music = (Music) bundle.getSerializable("music");
                            applyMusic(musicVolume, music);
                        }
                        break;
                    }
                    case 41: {
                        MenuAction menuAction = (MenuAction) data;
                        setBackgroundValue(6, menuAction.getValue());
                        restartPlayer(true);
                        break;
                    }
                    case 42: {
                        int idx = Integer.parseInt(((MenuAction) data).getValue());
                        // The value is a panel index, converted to a ratio by
                        // SettingScaleFragment, stored in both the field and av, then applied by a
                        // restart.
                        scaleRatio = SettingScaleFragment.getRatioForIndex(idx);
                        av.setScaleRatio(scaleRatio);
                        restartPlayer(true);
                        break;
                    }
                    case 43: {
                        int style = Integer.parseInt(((MenuAction) data).getValue());
                        openAnimation.setOpenAnimationStyle(style);
                        av.setOpenAnimationStyle(style);
                        restartPlayer(true);
                        break;
                    }
                    case 44: {
                        float duration = Float.parseFloat(((MenuAction) data).getValue());
                        openAnimation.setOpenAnimationDuration(duration);
                        av.setOpenAnimationDuration(duration);
                        restartPlayer(true);
                        break;
                    }
                    case 45: {
                        MenuAction menuAction = (MenuAction) data;
                        applyJumpIconSize(Integer.parseInt(menuAction.getValue()));
                        break;
                    }
                    case 46: {
                        MenuAction menuAction = (MenuAction) data;
                        Logger.debug("editlog", "3D环绕设置：" + menuAction.getValue());
                        loadVideo3D(menuAction.getValue(), true);
                        // The folder path is also stored in av so a reopened project can reload
                        // the same surround files.
                        av.setGif3dPath(menuAction.getValue());
                        restartPlayer(true);
                        break;
                    }
                    case 47: {
                        int idx = Integer.parseInt(((MenuAction) data).getValue());
                        ArrayList<LinesDrawArea> drawAreas = playerView.getDrawArea();
                        if (av.getSubtitles() != null && av.getSubtitles().size() > 0) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                // Each subtitle gets the new alignment, offsets are recalculated
                                // from the player's draw areas and canvas size, and then every
                                // subtitle's new offsets go to the player in one map keyed by id.
                                subtitle.setCaptionAlignIndex(idx);
                            }
                        }
                        Subtitle.onAlignIndexChange(drawAreas, av.getSubtitles(), playerView.getCanvasWidth(), playerView.getCanvasHeight());
                        HashMap<String, float[]> captionOffsets = new HashMap<>();
                        for (Subtitle subtitle : av.getSubtitles()) {
                            captionOffsets.put(subtitle.getId(), new float[]{subtitle.getOffsetX(), subtitle.getOffsetY()});
                        }
                        playerView.setCaptionAlignIndex(idx, captionOffsets);
                        break;
                    }
                    case 48: {
                        float wordMargin = Float.parseFloat(((MenuAction) data).getValue());
                        // Word and line margins (case 62) are sent to the player directly and
                        // stored on each subtitle; the LineInfo copies are not changed here.
                        playerView.setWordMargin(wordMargin);
                        if (av.getSubtitles() != null) {
                            for (Subtitle sub : av.getSubtitles()) {
                                sub.setWordMargin(wordMargin);
                            }
                        }
                        break;
                    }
                    case 49: {
                        int progressBarStyle = Integer.parseInt(((MenuAction) data).getValue());
                        if (playerView != null) {
                            playerView.addProgressBar(VideoSubtitleEditActivity.this, progressBarStyle);
                        }
                        break;
                    }
                    case 51: {
                        GestureInfo gestureInfo = (GestureInfo) data;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                // Each unit gets its own copy of the gesture, or null to remove
                                // it. A gesture with a non-negative id also switches to effect 41
                                // unless the current effect is already a hand-write animation.
                                subtitle.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                            }
                        }
                        if (lineInfos != null) {
                            for (LineInfo lineInfo : lineInfos) {
                                lineInfo.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                            }
                        }
                        if (gestureInfo != null && gestureInfo.getId() >= 0 && !CaptionAnimationStyles.isHandWriteAnimation(av.getTextEffect())) {
                            applyTextEffect(41);
                        }
                        break;
                    }
                    case 52: {
                        float gestureSize = (float) data;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setGestureSize(gestureSize);
                            }
                        }
                        if (lineInfos != null) {
                            for (LineInfo lineInfo : lineInfos) {
                                lineInfo.setGestureSize(gestureSize);
                            }
                        }
                        break;
                    }
                    case 62: {
                        float lineMargin = Float.parseFloat(((MenuAction) data).getValue());
                        playerView.setLineMargin(lineMargin);
                        if (av.getSubtitles() != null) {
                            for (Subtitle sub : av.getSubtitles()) {
                                sub.setLineMargin(lineMargin);
                            }
                        }
                        break;
                    }
                    case 63: {
                        MenuAction menuAction = (MenuAction) data;
                        // Action 0 applies the colour in the value; any other action passes an
                        // empty string to subtitles and player instead.
                        String color = menuAction.getAction() == 0 ? menuAction.getValue() : "";
                        for (Subtitle subtitle : av.getSubtitles()) {
                            subtitle.setEmojiColor(color);
                        }
                        if (playerView != null) {
                            playerView.setEmojiColor(color);
                        }
                        break;
                    }
                    case 73: {
                        MenuAction menuAction = (MenuAction) data;
                        applyTextColor(menuAction.getValue());
                        playerView.initCaption();
                        break;
                    }
                    case 75: {
                        MenuAction menuAction = (MenuAction) data;
                        applyParticle(menuAction);
                        // Choosing a particle with a positive id also switches the text effect to
                        // 41.
                        if (menuAction != null && menuAction.getId() > 0) {
                            applyTextEffect(41);
                        }
                        break;
                    }
                    case 76: {
                        float particleCount = (float) data;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                // Count, speed and direction (cases 76 to 78) change only units
                                // that already have particle info; units without one are skipped,
                                // not given a new one.
                                if (subtitle.getParticleInfo() != null) {
                                    subtitle.getParticleInfo().setParticleCount(particleCount);
                                }
                            }
                        }
                        if (lineInfos != null) {
                            for (LineInfo lineInfo : lineInfos) {
                                if (lineInfo.getParticleInfo() != null) {
                                    lineInfo.getParticleInfo().setParticleCount(particleCount);
                                }
                            }
                        }
                        break;
                    }
                    case 77: {
                        float particleSpeed = (float) data;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                if (subtitle.getParticleInfo() != null) {
                                    subtitle.getParticleInfo().setParticleSpeed(particleSpeed);
                                }
                            }
                        }
                        if (lineInfos != null) {
                            for (LineInfo lineInfo : lineInfos) {
                                if (lineInfo.getParticleInfo() != null) {
                                    lineInfo.getParticleInfo().setParticleSpeed(particleSpeed);
                                }
                            }
                        }
                        break;
                    }
                    case 78: {
                        float particleDirection = (float) data;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                if (subtitle.getParticleInfo() != null) {
                                    subtitle.getParticleInfo().setParticleDirection(particleDirection);
                                }
                            }
                        }
                        if (lineInfos != null) {
                            for (LineInfo lineInfo : lineInfos) {
                                if (lineInfo.getParticleInfo() != null) {
                                    lineInfo.getParticleInfo().setParticleDirection(particleDirection);
                                }
                            }
                        }
                        break;
                    }
                    case 134: {
                        // Saves a title without the permission check or closing the title panel
                        // that case 0 performs.
                        Subtitle subtitle = (Subtitle) data;
                        if (subtitle != null) {
                            saveSubtitleEdit(subtitle);
                        }
                        break;
                    }
                    case 179: {
                        float endPause = (float) data;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                // The pause time arrives as a float and is truncated to whole
                                // units: 1500.7 becomes 1500.
                                subtitle.setEndPauseTimeMs((long) endPause);
                            }
                        }
                        if (lineInfos != null) {
                            for (LineInfo lineInfo : lineInfos) {
                                lineInfo.setEndPauseTimeMs((long) endPause);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Picks an image, passes it through kouTu, and adds the output file as an image draw unit only
     * when that file exists.
     */
    private void pickKouTuImage() {
        MediaSelector mediaSelector = new MediaSelector(this);
        mediaSelector.selectImage(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String path) {
                kouTu(path, new MediaSelector.KouTuCallback() {
                    @Override
                    public void onKoutuFinish(String outPath) {
                        if (!TextUtils.isEmpty(outPath) && new File(outPath).exists()) {
                            decorateRx2(new DecorateTask() {
                                @Override
                                public void execute() {
                                    int canvasWidth = playerView.getWidth();
                                    int canvasHeight = playerView.getHeight();
                                    float drawUnitWidth = 300;
                                    float drawUnitHeight = drawUnitWidth * canvasHeight / canvasWidth;
                                    ImgDrawUnit drawUnit = ImgDrawUnit.createImgDrawUnit(VideoSubtitleEditActivity.this, outPath, drawUnitWidth, drawUnitHeight);
                                    setDrawUnitTiming(drawUnit);
                                    av.getMaterialTemplate().addDrawUnit(drawUnit);
                                }

                                @Override
                                public void onFinish() {
                                    restartPlayer(false);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void refreshPreview() {
        restartPlayer(true);
    }

    /**
     * The crash-recovery cache is cleared in both cases. Saving stores av as a draft; discarding
     * deletes the project's root folder unless the editor was opened on an existing draft.
     */
    private void exitEditor(Dialog dialog, boolean saveAsDraft) {
        dialog.dismiss();
        LocalData.get().saveCacheAV(null);
        if (saveAsDraft) {
            LocalData.get().saveAVToDraft(av);
        } else {
            boolean isDraft = getIntent().getBooleanExtra("isDraft", false);
            if (!isDraft) {
                File rootFile = new File(av.getRoot());
                FileUtils2.deleteFile(rootFile);
            }
        }
        finish();
    }

    /**
     * An AV passes straight through; any other DraftAV is reloaded by id. A null draft starts the
     * editor with a null av extra.
     */
    @Keep
    public static void start(Activity activity, DraftAV av, boolean isDraft) {
        AV editAv = null;
        if (av != null) {
            if (av instanceof AV) {
                editAv = (AV) av;
            } else {
                editAv = AV.getFromId(av.getId());
            }
        }
        Intent intent = new Intent(activity, VideoSubtitleEditActivity.class);
        intent.putExtra("av", editAv);
        intent.putExtra("isDraft", isDraft);
        activity.startActivity(intent);
    }

    /**
     * An existing title (any id but "-1") is realigned to its draw area and copied into its
     * matching LineInfo in place, then only the title captions are rebuilt. A new title needs text
     * and gets a fresh id and default font before it is added to both lists and the player
     * restarts.
     */
    private void saveSubtitleEdit(Subtitle subtitle) {
        if (!TextUtils.equals(subtitle.getId(), "-1")) {
            String subtitleId = subtitle.getId();
            Subtitle.onAlignIndexChange(playerView.getTitleDrawArea(subtitleId), subtitle, playerView.getCanvasWidth(), playerView.getCanvasHeight());
            for (LineInfo lineInfo : titleLineInfos) {
                if (TextUtils.equals(lineInfo.getId(), subtitleId)) {//id一致,覆盖Subtitle
                    Subtitle.subtitle2LineInfo(VideoSubtitleEditActivity.this, lineInfo, subtitle);
                    break;
                }
            }
            playerView.initTitleCaptions();
        } else {//新建标题
            if (TextUtils.isEmpty(subtitle.getText())) {
                return;
            }
            subtitle.updateId();
            subtitle.setDefaultFont();
            LineInfo lineInfo = Subtitle.subtitle2LineInfo(VideoSubtitleEditActivity.this, subtitle);
            titleLineInfos.add(lineInfo);
            av.getTitles().add(subtitle);
            restartPlayer(false);
        }
    }

    /**
     * An empty value falls back to "#000000". Colours are assigned by line index in a cycle, so
     * "#F00,#0F0" over three lines gives red, green, red, and subtitle i matches LineInfo i.
     */
    private void applyColorList(String colorList) {
        if (TextUtils.isEmpty(colorList)) {
            colorList = "#000000";
        }
        String[] colorArr = colorList.split(",");
        if (colorArr.length == 0) {
            return;
        }
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                subtitles.get(i).setBorderWidth(0);
                subtitles.get(i).setGradient(false);
                subtitles.get(i).setShadowRadius(0f);
                subtitles.get(i).setShadowOffsetX(0);
                subtitles.get(i).setShadowOffsetY(0);
                subtitles.get(i).setColor(colorArr[i % colorArr.length]);
            }
        }
        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo lineInfo = lineInfos.get(i);
            lineInfo.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
            lineInfo.setBorderWidth(0f);
            lineInfo.setGradient(false);
            lineInfo.setShadowRadius(0f);
            lineInfo.setShadowOffsetX(0);
            lineInfo.setShadowOffsetY(0);
            lineInfo.setTextColor(colorArr[i % colorArr.length]);
        }
    }

    /**
     * The AV duration in milliseconds is multiplied by 1000 for the unit's end time, so 30000 ms
     * gives 30000000.
     */
    private void setDrawUnitTiming(DrawUnit dodleDrawUnit) {
        if (dodleDrawUnit != null) {
            dodleDrawUnit.setBeginTimeUs(0);
            dodleDrawUnit.setEndTimeUs(av.getDuration() * 1000);
        }
    }

    /*
     * 根据emoji切换卡拉OK动画
     * */
    private void enableKaraokeEffect() {
        // The jump icon is rebuilt from the current emoji on each call, even when the effect is
        // left unchanged.
        captionBitmap = createEmojiBitmap();
        playerView.setJumpIcon(captionBitmap);
        // 设置卡拉OK特效
        int textEffect = av.getTextEffect();
        if (textEffect != 25 && textEffect != 13) {//默认开启简单卡拉OK
            av.setTextEffect(13);
            playerView.onEffectChange(13, av.isKaraok2Line());
        }
    }

    /*
     * 文本效果
     * */
    private void applyEffectSetting(int action, String value) {
        // The two-line toggle flips the flag and ignores the value.
        if (action == MenuAction.ACTION_CUSTOM2) {// 双行模式开关
            av.setKaraok2Line(!av.isKaraok2Line());
            playerView.onEffectChange(av.getTextEffect(), av.isKaraok2Line());
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // The value must hold exactly two colours: the first becomes the emoji colour and the
        // second the text colour. Action -1 sets effect 0 and any other action effect 1.
        String[] colors = value.split(",");
        if (colors.length != 2) {
            return;
        }
        if (action == -1) {
            av.setTextEffect(0);
        } else {
            av.setTextEffect(1);
        }
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                subtitles.get(i).setColor(colors[1]);
                subtitles.get(i).setEmojiColor(colors[0]);
            }
        }
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                lineInfo.setTextColor(colors[1]);
                lineInfo.setEmojiColor(colors[0]);
            }
        }
        playerView.onEffectChange(av.getTextEffect(), av.isKaraok2Line());
    }

    /**
     * Adds a watermark when the saved logo setting is on. A custom text logo with empty text, a
     * custom image index out of range, or a non-custom setting all use the default logo resource.
     * Images are decoded at 135 by 135.
     */
    private void applyLogo() {
        LogoSetting setting = LocalData.get().getLogoSetting();
        if (setting == null || !setting.isOpen()) {
            return;
        }
        ArrayList<LogoInfo> logoInfos = new ArrayList<>();
        Bitmap bitmap = null;
        if (setting.isCust()) {
            if (setting.isTextType()) {
                String text = setting.getText();
                if (TextUtils.isEmpty(text)) {
                    bitmap = BitmapFileUtils.fromResource(activity, DalmerenUI.getDefaultLogoResId());
                } else {
                    bitmap = BitmapFileUtils.createTextBitmap(setting.getTextSize(), setting.getTextFont(), setting.getTextColor(), setting.getBorderWidth(), setting.getBorderColor(),
                            setting.isGradient(), setting.getGradientColors(), setting.getShadowColor(), setting.getShadowRadius(), text);
                }
            } else {
                if (setting.getIndex() >= 0 && setting.getIndex() < setting.getImgs().size()) {
                    bitmap = BitmapFileUtils.decodeFile(setting.getImgs().get(setting.getIndex()), 135, 135);
                } else {
                    bitmap = BitmapFileUtils.fromResource(activity, DalmerenUI.getDefaultLogoResId());
                }
            }
        } else {
            bitmap = BitmapFileUtils.fromResource(activity, DalmerenUI.getDefaultLogoResId());
        }
        if (bitmap != null) {
            logoInfos.add(new LogoInfo(bitmap, setting.getPosition()));
            playerView.setLogoInfos(logoInfos);
        }
    }

    @Override
    protected void hideMenuContentLayout() {
        // The shown flag is cleared before the empty-panel check so back navigation moves on even
        // when nothing is drawn.
        menuContentShown = false;
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }
        int contentHeight = menuContentLayout.getHeight();
        float viewHeight = menuLayout.getHeight();
        // The reverse of animateMenuIn, using the panel's real height. A 600 px panel over a 300
        // px menu bar lowers the bar by 300 and scales a 1500 px player from 0.8 back to 1.
        float needTranY = contentHeight - viewHeight;
        float playerHeight = playerView.getHeight();
        float paddingScale = (playerHeight - needTranY) / playerHeight;
        playerView.setPivotX(playerView.getWidth() / 2);
        playerView.setPivotY(0);
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(bottomLayout, "translationY", -needTranY, 0);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(playerView, "scaleX", paddingScale, 1);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(playerView, "scaleY", paddingScale, 1);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, contentHeight);
        anim4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Views are removed only after the slide-out finishes so the panel does not vanish
                // mid-animation.
                menuContentLayout.removeAllViews();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(anim1, anim2, anim3, anim4);
        set.start();
    }

    /**
     * Opens the emoji style panel for karaoke colour and border. Each change is written to the
     * sample line, every LineInfo and every Subtitle. Prelude visibility (189) is stored without a
     * redraw, while colour and border changes call initCaption.
     */
    protected void showEmojiStyleMenu(ArrayList<LineInfo> lineInfos, LineInfo lineInfo, String corlorTitle, String strokeTitle, boolean linelor) {
        SettingBackgroundView settingView = new SettingBackgroundView(this);
        settingView.setUpForEmojiStyleWithCaption(lineInfo, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object data) {
                switch (action) {
                    case 189:
                        boolean showPrelude = (boolean) data;
                        if (lineInfos != null) {
                            for (LineInfo info : lineInfos) {
                                info.setPreludeShowCaption(showPrelude);
                            }
                        }
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setPreludeShowCaption(showPrelude);
                            }
                        }
                        break;
                    case 63:
                        MenuAction menuAction = (MenuAction) data;
                        String color = menuAction.getAction() == 0 ? menuAction.getValue() : "";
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
                        playerView.initCaption();
                        break;
                    case 24: {
                        // The border width is sent as an integer string and stored as a float.
                        float width = Integer.parseInt(((MenuAction) data).getValue());
                        LineInfo.setEmojiBorderWidth(lineInfo, width);
                        if (lineInfos != null) {
                            for (LineInfo info : lineInfos) {
                                LineInfo.setEmojiBorderWidth(info, width);
                            }
                        }
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setEmojiBorderWidth(width);
                            }
                        }
                        playerView.initCaption();
                        break;
                    }
                    case 25: {
                        String value = ((MenuAction) data).getValue();
                        LineInfo.setEmojiBorderColor(lineInfo, value);
                        if (lineInfos != null) {
                            for (LineInfo info : lineInfos) {
                                LineInfo.setEmojiBorderColor(info, value);
                            }
                        }
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setEmojiBorderColor(value);
                            }
                        }
                        playerView.initCaption();
                        break;
                    }
                    case -1:
                        hideMenuContentLayout();
                        break;
                    default:
                        break;
                }
            }
        }, corlorTitle, strokeTitle, linelor);
        animateMenuIn(settingView, false);
    }

    /**
     * Starts the editor on a new project built from a media file and lyrics; nothing is launched
     * when MediaInfo cannot read the file. Type 4 treats the file as audio and sets the default
     * surround background path; any other type treats it as video.
     */
    @Keep
    public static void start(Activity activity, String audioPath, long startMs, String lyric, int type) {
        MediaInfo mediaInfo = new MediaInfo(audioPath);
        if (mediaInfo.prepare()) {
            AV av = new AV();
            if (type == 4) {
                av.setType(type);
                av.setAudioPath(audioPath);
                av.setDuration((long) (mediaInfo.aDuration * 1000));
                av.setGif3dPath(FileManager.get().getDefaultMusicVideoBgPath());
            } else {
                av.setType(type);
                av.setVideoPath(audioPath);
                av.setDuration((long) (mediaInfo.vDuration * 1000));
            }
            // Lyrics are placed relative to startMs and cut to the measured duration in
            // milliseconds.
            av.getSubtitles().addAll(parseLyricSubtitles(lyric, startMs, av.getDuration()));
            Intent intent = new Intent(activity, VideoSubtitleEditActivity.class);
            intent.putExtra("av", av);
            intent.putExtra("isDraft", false);
            activity.startActivity(intent);
        }
    }

    /**
     * Builds subtitles from lyric text. Each time is shifted by startTime, a line starting at or
     * after duration or ending at or before startTime is dropped, and an earlier start becomes 0.
     * For example, startTime 10000, duration 30000 and lines at 12000, 25000 and 45000 give
     * [2000,15000] and [15000,30000]; the third line is dropped.
     */
    public static List<Subtitle> parseLyricSubtitles(String lyric, long startTime, long duration) {
        List<Subtitle> subtitles = new ArrayList<>();
        if (!TextUtils.isEmpty(lyric)) {
            List<LrcLine> lrcs = new ArrayList<>();
            // Splitting on "[" strips that bracket from each piece, so it is added back before
            // parsing; pieces the parser returns as null or empty are skipped.
            String[] lrcLines = lyric.split("\\[");
            for (String line : lrcLines) {
                List<LrcLine> lList = LrcLine.parseLine("[" + line);
                if (lList == null || lList.isEmpty()) {
                    continue;
                }
                lrcs.addAll(lList);
            }
            if (!lrcs.isEmpty()) {
                for (int i = 0; i < lrcs.size(); i++) {
                    LrcLine lrc = lrcs.get(i);
                    Subtitle subtitle = new Subtitle();
                    subtitle.setText(lrc.content);
                    // The check on the next line uses strict greater-than, so a line whose
                    // successor starts exactly at startTime ends at or before the clip and is
                    // dropped.
                    if (lrc.timeMs - startTime < duration && (i == lrcs.size() - 1 || lrcs.get(i + 1).timeMs > startTime)) {
                        subtitle.setStartTimeMs(Math.max(lrc.timeMs - startTime, 0));
                        if (i < lrcs.size() - 1) {
                            subtitle.setEndTimeMs(Math.min(lrcs.get(i + 1).timeMs - startTime, duration));
                        } else {
                            subtitle.setEndTimeMs(duration);
                        }
                        subtitles.add(subtitle);
                    }
                }
            }
        }
        return subtitles;
    }

    /**
     * The lyric lines go in as a separate extra; initViews re-times them against the first line's
     * time and replaces the AV's subtitles.
     */
    @Keep
    public static void start(Activity activity, AV video, ArrayList<LrcLine> lrcs) {
        Intent intent = new Intent(activity, VideoSubtitleEditActivity.class);
        intent.putExtra("av", video);
        intent.putExtra("lrcs", lrcs);
        intent.putExtra("isDraft", false);
        activity.startActivity(intent);
    }

    /**
     * Applies the panel values to an indicator already on the player. Times are multiplied by 1000
     * back to the indicator's units; postInvalidate redraws without a restart.
     */
    private void updateIndicator(IndicatorInfo editingInfo, SettingIndicatorView.IndicatorConfig config) {
        editingInfo.onChange(config.getBitmap(), config.getCount(), config.getShapeType(),
                config.getBeginTimeUs() * 1000L, 1000L * config.getEndTimeUs());
        if (playerView != null) {
            playerView.postInvalidate();
        }
    }

    /**
     * Rebuilds the whole list in subtitle order so index pairing holds again after any change to
     * av's subtitles. The render mode is copied over after conversion.
     */
    private void reloadLineInfos() {
        lineInfos.clear();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                LineInfo lineInfo = Subtitle.subtitle2LineInfo(this, subtitle);
                lineInfo.setRenderMode(subtitle.getRenderMode());
                Logger.verbose("editlog", "LineInfo----->" + lineInfo.toString());
                lineInfos.add(lineInfo);
            }
        }
    }

    private void reloadTitleLineInfos() {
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
     * Use this after changing Subtitle models that lineInfos does not yet reflect; the flag is
     * passed on to restartPlayer.
     */
    private void reloadAndRefresh(boolean isReload) {
        reloadLineInfos();
        restartPlayer(isReload);
    }

    private void pausePlayers() {
        playerView.pause();
        progressBar.pause();
    }

    /**
     * 刷新预览界面
     */
    private void restartPlayer(final boolean restoreBg) {
        // Rebuilds and restarts the preview from the current state. execute prepares the emoji
        // bitmap, duration in seconds (45000 ms gives 45.0), ratio, open animation and text
        // animation, then caches av. onFinish restarts the video with every derived layer and the
        // progress bar.
        decorateRx2("素材导入中", new DecorateTask() {
            @Override
            public void execute() {
                captionBitmap = createEmojiBitmap();
                playerView.setDurationS(av.getDuration() / 1000f);
                playerView.setScaleRatio(scaleRatio);
                playerView.setOpenAnimationType(openAnimation.getOpenAnimationStyle());
                playerView.setOpenAnimationDuration(openAnimation.getOpenAnimationDuration());
                playerView.initTextAnimation(lineInfos, titleLineInfos, av.getTextEffect(), captionBitmap);
                LocalData.get().saveCacheAV(av);
            }

            @Override
            public void onFinish() {
                playerView.restartVideo(av.getVideoPath(), av.getAudioPath(), lineInfos, titleLineInfos, av.getTextEffect(), captionBitmap, restoreBg, background, rongTu, audioConfig, video3D, av.isKaraok2Line());
                progressBar.start();
            }
        });
    }

    @Override
    protected void onLineKadianFinish() {
        // Sends the retimed subtitles to the progress bar after beat-sync times have been applied.
        progressBar.setSubtitles(av.getSubtitles());
    }

    /**
     * Applies new line start times from a map keyed by line id; values are divided by 1000 before
     * use.
     */
    private void applyKadianTimes(HashMap<String, Long> kadians) {
        if (kadians != null) {
            if (!kadians.isEmpty()) {
                for (int i = 0; i < lineInfos.size(); i++) {
                    LineInfo lineInfo = lineInfos.get(i);
                    Subtitle subtitle = av.getSubtitles().get(i);
                    if (kadians.containsKey(lineInfo.getId())) {
                        Long startTimeMs = kadians.get(lineInfo.getId());
                        lineInfo.setBeginTime(startTimeMs / 1000);
                        subtitle.setStartTimeMs(startTimeMs / 1000);
                        int before = i - 1;
                        if (before >= 0 && before < lineInfos.size()) {
                            LineInfo preLineInfo = lineInfos.get(before);
                            Subtitle preSubtitle = av.getSubtitles().get(before);
                            // The previous line is trimmed to end where this one starts, but only
                            // when the new start is after its begin. With a previous begin of
                            // 10000 and a new start of 12500, its duration becomes 2500 and its
                            // end 12500.
                            if (startTimeMs / 1000 > preLineInfo.getBeginTime()) {
                                preLineInfo.setDuration(startTimeMs / 1000 - preLineInfo.getBeginTime());
                                preSubtitle.setEndTimeMs(startTimeMs / 1000);
                            }
                        }
                    }
                }
                onLineKadianFinish();
            }
        }
    }

    /**
     * Turns per-word times into progress ranges within each line, updating LineInfo i and Subtitle
     * i together.
     */
    private void applyWordProgress(HashMap<String, ArrayList<Long>> progress) {
        if (progress != null) {
            if (!progress.isEmpty()) {
                for (int i = 0; i < lineInfos.size(); i++) {
                    LineInfo lineInfo = lineInfos.get(i);
                    Subtitle subtitle = av.getSubtitles().get(i);
                    ArrayList<Long> durations = progress.get(lineInfo.getId());
                    String str = lineInfo.getStr().replace("\n", "");
                    ArrayList words = EditTextUtils.splitStrWidthEmoji(str);
                    // Newlines are removed and emoji count as single words; a line with fewer
                    // times than words is left unchanged.
                    if (durations != null && durations.size() >= words.size()) {
                        if (lineInfo.getWordProgressRange() == null) {
                            lineInfo.setWordProgressRange(new ArrayList<>());
                        } else {
                            lineInfo.getWordProgressRange().clear();
                        }
                        if (subtitle.getWordProgressRange() == null) {
                            subtitle.setWordProgressRange(new ArrayList<>());
                        } else {
                            subtitle.getWordProgressRange().clear();
                        }
                        long startTimeUs = lineInfo.getBeginTime() * 1000L;
                        long durationUs = lineInfo.getDuration() * 1000L;
                        for (int j = 0; j < words.size(); j++) {
                            String word = EditTextUtils.getWord(words, j);
                            // Each range runs from this word's time to the next one's, relative to
                            // the line's start and length. With begin 10000 ms and duration 4000
                            // ms, times 10000000, 11000000 and 13000000 give [0,0.25], [0.25,0.75]
                            // and [0.75,1]; the last word always ends at 1.
                            float startProgress = (durations.get(j) - startTimeUs) * 1.0f / durationUs;
                            float endProgress = 1.0f;
                            if (j + 1 < words.size()) {
                                endProgress = (durations.get(j + 1) - startTimeUs) * 1.0f / durationUs;
                            }
                            lineInfo.getWordProgressRange().add(new WordProgress(word, new float[]{startProgress, endProgress}));
                            subtitle.getWordProgressRange().add(new WordProgress(word, new float[]{startProgress, endProgress}));
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires the whole screen: title bar, bottom menu, player callbacks, the project from the
     * Intent, derived render state and material editing. The first preview build is posted to run
     * after setup.
     */
    @Override
    protected void initViews() {
        final VideoSubtitleEditActivity activity = this;
        setTitleBar("视频编辑", v -> activity.onBackPressed())
                .setRightText("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving first asks for a quality; the two chosen values start
                        // composeVideo, and the progress bar pauses during the compose.
                        new VideoQualityDialog(VideoSubtitleEditActivity.this, true, new ResolutionListener() {
                            @Override
                            public void onResolutionSelected(int w, int h) {
                                showProgressDialog(false, "视频合成中，进度0%");
                                composeVideo(w, h);
                                progressBar.pause();
                            }
                        }).show();
                    }
                }).setRightText2("开屏动画", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenu(7);
            }
        }).setRightText2Color(getResources().getColor(R.color.colorAccent)).setLeftText1("比例", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenu(6);
            }
        }).setLeftText1Color(getResources().getColor(R.color.colorAccent));
        playerView = findViewById(R.id.drawpadview_player);
        menuLayout = findViewById(R.id.menuLayout);
        progressBar = findViewById(R.id.videoFrameProgressbar);
        bottomLayout = findViewById(R.id.bottomLayout);
        menuContentLayout = findViewById(R.id.menuContentLayout);
        kadianMenuView = findViewById(R.id.menuKadian);
        textMenuView = findViewById(R.id.menuText);
        int w = ScreenUtils.getScreenWidth(this);
        int menuCount = menuLayout.getChildCount();
        for (int i = 0; i < menuCount; i++) {
            View view = menuLayout.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Each bottom menu item is 2/11 of the screen wide: 1080 px gives 196 px, so about
            // five and a half items show at once.
            lp.width = w * 2 / 11;
            view.setLayoutParams(lp);
        }
        findViewById(R.id.menuText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the AV to the text list editor with 1; onActivityResult's request code 1
                // branch replaces av with the one returned.
                SubtitleEditActivity.start(VideoSubtitleEditActivity.this.activity, av, 1);
            }
        });
        findViewById(R.id.menuKadian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenu(5);
            }
        });
        findViewById(R.id.menuColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenu(1);
            }
        });
        findViewById(R.id.menuEffect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenu(2);
            }
        });
        findViewById(R.id.menuBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenu(3);
            }
        });
        findViewById(R.id.bg_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropBackground();
            }
        });
        findViewById(R.id.menuMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenu(4);
            }
        });
        findViewById(R.id.menuTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTitle(null);
            }
        });
        findViewById(R.id.menuProgressBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenu(9);
            }
        });
        indicatorMenuView = findViewById(R.id.menuIndicator);
        indicatorMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indicator menu clears the previous config. If the player already has an
                // indicator it becomes editingInfo, and its begin and end values are divided by
                // 1000 into the config; otherwise the panel opens for a new one.
                indicatorConfig = null;
                IndicatorInfo indicatorInfo = currentIndicatorInfo();
                if (indicatorInfo != null) {
                    editingInfo = indicatorInfo;
                    indicatorConfig = new SettingIndicatorView.IndicatorConfig();
                    indicatorConfig.setCount(indicatorInfo.getIndicatorCount());
                    indicatorConfig.setShapeType(indicatorInfo.getShapeType());
                    indicatorConfig.setBeginTimeUs(indicatorInfo.getBeginTimeUs() / 1000);
                    indicatorConfig.setEndTimeUs(indicatorInfo.getEndTimeUs() / 1000);
                }
                selectMenu(10);
            }
        });
        findViewById(R.id.menuAddAnnouncer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnnouncerMenu();
            }
        });
        findViewById(R.id.add_img_draw_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageDrawUnit();
            }
        });
        findViewById(R.id.huai_jiu_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHuaiJiuPersonMenu();
            }
        });
        findViewById(R.id.menuSticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStickerMenu();
            }
        });
        findViewById(R.id.menuKoutu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickKouTuImage();
            }
        });
        av = (AV) getIntent().getSerializableExtra("av");//获取编辑数据
        ArrayList<LrcLine> lrcs = (ArrayList<LrcLine>) getIntent().getSerializableExtra("lrcs");
        if (lrcs != null && !lrcs.isEmpty()) {
            av.getSubtitles().clear();
            // Lyric lines are shifted so the first line starts at 0: first at 5000 and another at
            // 8000 gives 3000. Lines starting at or after the duration are dropped, and each is
            // styled bold yellow with a black border at size 36.
            long startTime = lrcs.get(0).timeMs;
            for (int i = 0; i < lrcs.size(); i++) {
                LrcLine lrc = lrcs.get(i);
                Subtitle subtitle = new Subtitle();
                subtitle.setText(lrc.content);
                subtitle.setBold(true);
                subtitle.setColor("#FEE231");
                subtitle.setBorderColor("#000000");
                subtitle.setBorderWidth(1);
                subtitle.setSize(36);
                if (lrc.timeMs - startTime < av.getDuration()) {
                    subtitle.setStartTimeMs(lrc.timeMs - startTime);
                    if (i < lrcs.size() - 1) {
                        subtitle.setEndTimeMs(Math.min(lrcs.get(i + 1).timeMs - startTime, av.getDuration()));
                    } else {
                        subtitle.setEndTimeMs(av.getDuration());
                    }
                    av.getSubtitles().add(subtitle);
                }
            }
        }
        boolean isDraft = getIntent().getBooleanExtra("isDraft", false);
        if (av != null) {
            // Lyric-type projects show the beat-sync menu. Music-type projects show the indicator
            // menu, rename the text menu, load the surround files and show the timer; the surround
            // background image is applied only for a new project.
            if (av.getType() == AV.TYPE_LRC) {
                kadianMenuView.setVisibility(View.VISIBLE);
            } else if (av.getType() == AV.TYPE_MUSIC) {
                indicatorMenuView.setVisibility(View.VISIBLE);
                textMenuView.setText("歌词");
                loadVideo3D(av.getGif3dPath(), !isDraft);
                playerView.showTimer(true);
            }
        }
        playerView.setPreviewListener(new DrawPadViewPlayer.PreviewListener() {
            @Override
            public void onProgress(float currentPlayPositionSecond, float totalLengthSecond) {
                // The player's progress callback is posted onto the UI thread before it touches
                // the progress bar or the beat-sync panel.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bar takes a 0 to 1 fraction: 12.5 s of 50 s gives 0.25.
                        progressBar.setProgress(currentPlayPositionSecond * 1.0f / totalLengthSecond);
                        if (wordKadianView != null) {
                            wordKadianView.setTimeSeconds(currentPlayPositionSecond);
                        }
                    }
                });
            }
        });
        playerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!TextUtils.isEmpty(av.getVideoPath())) {
                    MediaInfo mediaInfo = new MediaInfo(av.getVideoPath());
                    if (mediaInfo.prepare()) {
                        mediaDuration = mediaInfo.vDuration;
                    }
                } else if (!TextUtils.isEmpty(av.getAudioPath())) {
                    MediaInfo mediaInfo = new MediaInfo(av.getAudioPath());
                    if (mediaInfo.prepare()) {
                        mediaDuration = mediaInfo.aDuration;
                    }
                }
                View view = findViewById(R.id.videoLayout);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // When subtitles exist the video area leaves 185 dp at the bottom for the caption
                // track in the progress bar, otherwise 140 dp.
                if (av.getSubtitles() != null && av.getSubtitles().size() > 0) {
                    lp.bottomMargin = ScreenUtils.dp2px(VideoSubtitleEditActivity.this, 140 + 45);
                } else {
                    lp.bottomMargin = ScreenUtils.dp2px(VideoSubtitleEditActivity.this, 140);
                }
                view.setLayoutParams(lp);
                if (av.getSubtitles() == null || av.getSubtitles().size() == 0) {
                    progressBar.setCaptionVisible(false);
                } else {
                    progressBar.setCaptionVisible(true);
                }
                progressBar.loadVideo(av.getVideoPath(), av.getAudioPath());
                progressBar.bindSubtitles(av.getSubtitles(), new VideoProgressBar.CaptionChangeListener() {
                    @Override
                    public void onChange(ArrayList<TimeClip> times) {
                        // Each clip is stored under its path and under path + "_f", so a foreign
                        // copy gets the same times as its original.
                        HashMap<String, TimeClip> timeClipMap = new HashMap<>();
                        for (int i = 0; i < times.size(); i++) {
                            TimeClip timeClip = times.get(i);
                            timeClipMap.put(timeClip.getPath(), timeClip);
                            timeClipMap.put(timeClip.getPath() + "_f", timeClip);
                        }
                        for (int i = 0; i < lineInfos.size(); i++) {
                            LineInfo lineInfo = lineInfos.get(i);
                            String subId = lineInfo.getId();
                            TimeClip timeClip = null;
                            if (timeClipMap.containsKey(subId)) {
                                timeClip = timeClipMap.get(subId);
                            }
                            if (timeClip != null) {
                                // Both the LineInfo and the Subtitle at index i are updated, each
                                // only when its own id matches the clip key.
                                if (TextUtils.equals(subId, lineInfo.getId())) {
                                    lineInfo.setBeginTime(timeClip.getStartMs());
                                    lineInfo.setDuration(timeClip.getEndMs() - timeClip.getStartMs());
                                }
                                Subtitle subtitle = av.getSubtitles().get(i);
                                if (TextUtils.equals(subId, subtitle.getId())) {
                                    subtitle.setStartTimeMs(timeClip.getStartMs());
                                    subtitle.setEndTimeMs(timeClip.getEndMs());
                                }
                            }
                        }
                        playerView.refreshCaption();
                    }
                });
            }
        });
        playerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback completes, the player and progress bar both restart so the preview
                // loops.
                playerView.restart();
                progressBar.start();
            }
        });
        playerView.setPlayerController(progressBar);
        playerView.setEditListener(new DrawPadViewPlayer.EditListener() {
            @Override
            public void onEdit(String subtitleId, boolean isTitle) {
                if (isTitle) {
                    Subtitle title = findTitleById(subtitleId);
                    editTitle(title);
                } else {
                    Subtitle subtitle = findSubtitleById(subtitleId);
                    if (subtitle != null) {
                        List<Subtitle> subtitles = new ArrayList<>(av.getSubtitles());
                        // Sorts a copy by start time, so the AV's own list keeps the order that
                        // lineInfos is paired with by index.
                        Collections.sort(subtitles, new Comparator<Subtitle>() {
                            @Override
                            public int compare(Subtitle o1, Subtitle o2) {
                                // The start-time difference in milliseconds is cast to int to
                                // produce the comparison result.
                                return (int) (o1.getStartTimeMs() - o2.getStartTimeMs());
                            }
                        });
                        // The editable window is bounded by neighbours in start-time order: the
                        // previous subtitle's end and the next one's start. The first subtitle
                        // gets 0 as lower bound and the last the full duration as upper bound.
                        int index = subtitles.indexOf(subtitle);
                        long totalDuration = av.getDuration();
                        long minStartTimeMs = 0;
                        long maxStartTimeMs = totalDuration;
                        if (index - 1 >= 0 && index - 1 < subtitles.size()) {
                            Subtitle preSubtitle = subtitles.get(index - 1);
                            minStartTimeMs = preSubtitle.getEndTimeMs();
                        }
                        if (index + 1 >= 0 && index + 1 < subtitles.size()) {
                            Subtitle nextSubtitle = subtitles.get(index + 1);
                            maxStartTimeMs = nextSubtitle.getStartTimeMs();
                        }
                        // CAPTION_TEXT_EDIT is the request code that onActivityResult checks for
                        // this editor's result.
                        TextEditActivity2.launch(VideoSubtitleEditActivity.this.activity, subtitle, RequestCode.CAPTION_TEXT_EDIT, minStartTimeMs, maxStartTimeMs);
                    }
                }
            }

            @Override
            public void onDelete(String subtitleId, boolean isTitle) {
                new PromptDialog(VideoSubtitleEditActivity.this, "确定删除吗？", (dialog, yes) -> {
                    dialog.dismiss();
                    if (yes) {
                        if (!isTitle) {
                            Subtitle subtitle = findSubtitleById(subtitleId);
                            if (subtitle != null) {
                                deleteSubtitle(subtitle);
                            }
                        } else {
                            deleteTitle(subtitleId);
                        }
                    }
                }).show();
            }

            @Override
            public void onOffsetXChange(List<String> captionIds, float offsetX) {
                // The ids are put in a map for lookup; only subtitles in the list get the new X
                // offset. The Y, rotation and scale handlers below work the same way.
                HashMap<String, Boolean> map = new HashMap<>();
                for (String id : captionIds) {
                    map.put(id, true);
                }
                for (Subtitle subtitle : av.getSubtitles()) {
                    if (!map.containsKey(subtitle.getId())) {
                        continue;
                    }
                    subtitle.setOffsetX(offsetX);
                }
            }

            @Override
            public void onOffsetYChange(List<String> captionIds, float offsetY) {
                HashMap<String, Boolean> map = new HashMap<>();
                for (String id : captionIds) {
                    map.put(id, true);
                }
                for (Subtitle subtitle : av.getSubtitles()) {
                    if (!map.containsKey(subtitle.getId())) {
                        continue;
                    }
                    subtitle.setOffsetY(offsetY);
                }
            }

            @Override
            public void onRotateChange(List<String> captionIds, int rotateDegree) {
                HashMap<String, Boolean> map = new HashMap<>();
                for (String id : captionIds) {
                    map.put(id, true);
                }
                for (Subtitle subtitle : av.getSubtitles()) {
                    if (!map.containsKey(subtitle.getId())) {
                        continue;
                    }
                    subtitle.setRotateDegree(rotateDegree);
                }
            }

            @Override
            public void onScaleChange(List<String> captionIds, float scaleDegree) {
                HashMap<String, Boolean> map = new HashMap<>();
                for (String id : captionIds) {
                    map.put(id, true);
                }
                for (Subtitle subtitle : av.getSubtitles()) {
                    if (!map.containsKey(subtitle.getId())) {
                        continue;
                    }
                    subtitle.setScale(scaleDegree);
                }
            }

            @Override
            public void onTitleOffsetXChange(String id, float offsetX) {
                // The title transform handlers look up the title by id and write one property
                // directly.
                Subtitle title = findTitleById(id);
                title.setOffsetX(offsetX);
            }

            @Override
            public void onTitleOffsetYChange(String id, float offsetY) {
                Subtitle title = findTitleById(id);
                title.setOffsetY(offsetY);
            }

            @Override
            public void onTitleRotateChange(String id, int rotateDegree) {
                Subtitle title = findTitleById(id);
                title.setRotateDegree(rotateDegree);
            }

            @Override
            public void onTitleScaleChange(String id, float scaleDegree) {
                Subtitle title = findTitleById(id);
                title.setScale(scaleDegree);
            }

            @Override
            public void onMove(CaptionStyle style) {
            }

            @Override
            public void onSetGesture(String subtitleId, boolean enable) {
                if (lineInfos != null && lineInfos.size() > 0) {
                    // Gesture changes made from the player use the same 51 and 52 handling as the
                    // shared listener, plus -1 to close the panel.
                    setHandDrawGesture(lineInfos.get(0), new SettingChangedListener() {
                        @Override
                        public void onSettingChanged(int action, Object data) {
                            switch (action) {
                                case 51: {
                                    GestureInfo gestureInfo = (GestureInfo) data;
                                    if (av.getSubtitles() != null) {
                                        for (Subtitle subtitle : av.getSubtitles()) {
                                            subtitle.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                                        }
                                    }
                                    if (lineInfos != null) {
                                        for (LineInfo lineInfo : lineInfos) {
                                            lineInfo.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                                        }
                                    }
                                    if (gestureInfo != null && gestureInfo.getId() >= 0 && !CaptionAnimationStyles.isHandWriteAnimation(av.getTextEffect())) {
                                        applyTextEffect(41);
                                    }
                                    break;
                                }
                                case 52: {
                                    float gestureSize = (float) data;
                                    if (av.getSubtitles() != null) {
                                        for (Subtitle subtitle : av.getSubtitles()) {
                                            subtitle.setGestureSize(gestureSize);
                                        }
                                    }
                                    if (lineInfos != null) {
                                        for (LineInfo lineInfo : lineInfos) {
                                            lineInfo.setGestureSize(gestureSize);
                                        }
                                    }
                                    break;
                                }
                                case -1:
                                    hideMenuContentLayout();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void onDeleteEditInfo(EditInfo info) {
                // Overlays such as timers and indicators are removed from the player only after
                // the user confirms.
                new PromptDialog(VideoSubtitleEditActivity.this, "确定删除吗？", (dialog, yes) -> {
                    dialog.dismiss();
                    if (yes) {
                        if (playerView != null) {
                            playerView.removeEditInfo(info);
                        }
                    }
                }).show();
            }

            @Override
            public void onLineInfoSelectChange() {

            }

            @Override
            public void onEdit(EditInfo info) {
                editingInfo = info;
                // A timer opens the timer style panel. An indicator first fills indicatorConfig
                // from its values, with times divided by 1000, so the panel starts from the
                // current settings.
                if (editingInfo instanceof TimeInfo) {
                    selectMenu(8);
                } else if (editingInfo instanceof IndicatorInfo) {
                    indicatorConfig = new SettingIndicatorView.IndicatorConfig();
                    indicatorConfig.setCount(((IndicatorInfo) editingInfo).getIndicatorCount());
                    indicatorConfig.setShapeType(((IndicatorInfo) editingInfo).getShapeType());
                    indicatorConfig.setBeginTimeUs(((IndicatorInfo) editingInfo).getBeginTimeUs() / 1000);
                    indicatorConfig.setEndTimeUs(((IndicatorInfo) editingInfo).getEndTimeUs() / 1000);
                    selectMenu(10);
                }
            }

        });
        // settingListener must exist before SettingTitleView is constructed with it, since the
        // field is null until this call.
        initSettingListener();
        titleView = new SettingTitleView(this, av.getDuration(), settingListener);
        // A new project gets default fonts on every subtitle and title; a reopened draft keeps its
        // saved fonts.
        if (!isDraft) {
            //重置文字样式
            List<Subtitle> subtitles = av.getSubtitles();
            if (subtitles != null) {
                for (Subtitle subtitle : subtitles) {
                    subtitle.setDefaultFont();
                }
            }
            List<Subtitle> titles = av.getTitles();
            if (titles != null) {
                for (Subtitle subtitle : titles) {
                    subtitle.setDefaultFont();
                }
            }
        }
        // All derived state is built from av before the first preview: line lists, background,
        // blend image and audio mix.
        reloadLineInfos();
        reloadTitleLineInfos();
        background = buildBackground();
        rongTu = buildRongTu();
        if (audioConfig == null) {
            audioConfig = new AudioConfig();
        }
        audioConfig.mOrgVolume = av.getVolume();
        Music music = av.getMusic();
        if (music != null) {
            audioConfig.mAudioPath = music.getPath();
            audioConfig.mAudioVolume = music.getVolume();
            audioConfig.setStartPosition(music.getStartPosition() * 1000);
            audioConfig.setEndPosition(music.getEndPosition() * 1000);
        }
        openAnimation = av.getOpenAnimation().copy();
        scaleRatio = av.getScaleRatio();
        // The first restart runs 300 ms later, after initViews returns, so the logo and the
        // material template set below are in place for the first build.
        playerView.postDelayed(() -> activity.refreshPreview(), 300);
        applyLogo();

        //素材编辑
        if (av.getMaterialTemplate() == null) {
            MaterialTemplate template = new MaterialTemplate();
            av.setMaterialTemplate(template);
        }
        materialOperateListener = new MaterialTemplateTouchView.OperateListener() {
            @Override
            public void onDrawUnitSelected(MaterialTemplateTouchView view, DrawUnit drawUnit) {

            }

            @Override
            public void onAddKeyFrame(MaterialTemplateTouchView view, DrawUnit drawUnit) {

            }

            @Override
            public void onReplacePic(MaterialTemplateTouchView view, ImgDrawUnit imgDrawUnit) {
                MediaSelector mediaSelector = new MediaSelector(VideoSubtitleEditActivity.this);
                mediaSelector.selectElement(new MediaSelector.MediaCallback() {
                    // Replaces the image file behind the unit and signals success to the
                    // subscriber below.
                    private void replaceImage(ImgDrawUnit imgDrawUnit, String filePath, ObservableEmitter emitter) throws Exception {
                        imgDrawUnit.replacePath(VideoSubtitleEditActivity.this, filePath);
                        emitter.onNext(Boolean.TRUE);
                    }

                    @Override
                    public void onMediaCaptured(String filePath) {
                        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                            ToastUtils2.showShort(VideoSubtitleEditActivity.this.activity, "文件不存在，请选择其他素材！");
                        } else {
                            // The replacement runs through ObservableDecorator; onNext closes the
                            // progress dialog and restarts the preview, while onError only closes
                            // the dialog.
                            Observable source = Observable.create(emitter -> replaceImage(imgDrawUnit, filePath, emitter));
                            showProgressDialog(false, "素材导入中");
                            ObservableDecorator.decorateRx2(source).subscribe(new Observer<Boolean>() {
                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    dismissProgressDialog();
                                }

                                @Override
                                public void onNext(Boolean flag) {
                                    dismissProgressDialog();
                                    restartPlayer(false);
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onTextWordEdit(MaterialTemplateTouchView view, MaterialTextLineInfo textLineInfo) {

            }

            @Override
            public void onDrawUnitDelete(MaterialTemplateTouchView view, DrawUnit drawUnit) {
                new PromptDialog(VideoSubtitleEditActivity.this, "确定删除吗？", (dialog, yes) -> {
                    dialog.dismiss();
                    if (yes) {
                        // The unit is removed from the saved template first, then from the
                        // player's view.
                        av.getMaterialTemplate().removeDrawUnit(drawUnit);
                        playerView.onMaterialDrawUnitRemoved(drawUnit);
                    }
                }).show();
            }

            @Override
            public void onDrawUnitModify(MaterialTemplateTouchView view, DrawUnit drawUnit) {

            }

            @Override
            public void onDrawUnitPosChange(MaterialTemplateTouchView view, DrawUnit drawUnit) {

            }

            @Override
            public void onDrawUnitCrop(MaterialTemplateTouchView view, ImgDrawUnit imgDrawUnit) {
                CropLansoPicLayerDialog cv = new CropLansoPicLayerDialog(VideoSubtitleEditActivity.this);
                cv.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                    @Override
                    public void onCropped(RectF percent) {
                        // Only the touch view is redrawn after a crop; the player is not
                        // restarted.
                        imgDrawUnit.setCropPercent(percent);
                        view.postInvalidate();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                cv.setImgDrawUnit(imgDrawUnit);
                cv.show();
            }

            @Override
            public void onSetTop(MaterialTemplateTouchView view, DrawUnit drawUnit) {

            }
        };
        playerView.setMaterialTemplate(av.getMaterialTemplate(), materialOperateListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 replaces av with the returned project, rebuilds lineInfos and resets the
        // progress bar's caption track. The preview restarts after 300 ms even when no data came
        // back.
        if (requestCode == 1) {
            if (data != null) {
                av = (AV) data.getSerializableExtra("av");
                reloadLineInfos();
                progressBar.setSubtitles(av.getSubtitles());
                if (av.getSubtitles() == null || av.getSubtitles().size() == 0) {
                    progressBar.setCaptionVisible(false);
                } else {
                    progressBar.setCaptionVisible(true);
                }
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartPlayer(false);
                }
            }, 300);
        } else if (requestCode == RequestCode.CAPTION_TEXT_EDIT && resultCode == RESULT_OK && data != null) {
            // With has_edit set, the returned subtitle is applied through Subtitle.setSubtitles
            // (to all subtitles when apply_all is set), then the line list and progress bar are
            // rebuilt. Without it the preview only restarts.
            boolean isEdited = data.getBooleanExtra("has_edit", false);
            Subtitle subtitle = (Subtitle) data.getSerializableExtra("subtitle");
            boolean edit_all = data.getBooleanExtra("apply_all", false);
            if (isEdited) {
                Subtitle.setSubtitles(av, subtitle, edit_all);
                if (subtitle != null) {
                    reloadAndRefresh(false);
                    progressBar.setSubtitles(av.getSubtitles());
                }
            } else {
                restartPlayer(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open settings panel, then the title panel, and only then asks
        // whether to save a draft: yes saves, no discards.
        if (menuContentShown) {
            hideMenuContentLayout();
        } else if (titleMenuShown) {
            hideTitleMenu(true);
        } else {
            //返回保存草稿
            new PromptDialog(VideoSubtitleEditActivity.this, "是否保存到草稿箱", (dialog, yes) -> {
                exitEditor(dialog, yes);
            }).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_subtitle_edit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped and the progress bar released after the base class's onDestroy.
        playerView.stop();
        progressBar.release();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        // SAVE_SUCCESS saves av as a draft, clears the recovery cache and closes the editor;
        // SAVE_CANCEL restarts the preview.
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            if (av != null) {
                LocalData.get().saveAVToDraft(av);
                LocalData.get().saveCacheAV(null);
            }
            finish();
        } else if (event.getCode() == MessageEvent.SAVE_CANCEL) {
            restartPlayer(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both the player and the progress bar pause when the screen is paused.
        pausePlayers();
    }

    @Override
    protected void showMenuContent(View view) {
        // Panels shown through the base class use the 200 dp layout, not the taller one used by
        // the beat-sync panel.
        animateMenuIn(view, false);
    }

}
