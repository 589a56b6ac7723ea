/*
 * Runs the screen for editing an audio-driven caption video. It loads an AV from the intent and
 * turns its subtitles and titles into LineInfo lists. It also builds the background, the RongTu
 * image, the logo and the audio settings, and hands them all to a DrawPadViewPlayer for preview
 * and for the final compose. Menu panels report changes through SettingChangedListener action
 * codes, and the handlers write each change into both the AV model and the matching LineInfo
 * objects. Afterwards they either ask the player to rebuild its captions or call renderVideo,
 * which caches the AV and restarts playback. On exit the AV is saved as a draft or its files are
 * deleted, and translation results come back as extra foreign-language subtitles.
 */
package com.dalmeren.text;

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
import android.widget.Toast;

import androidx.annotation.Keep;

import utils.BitmapFileUtils;
import com.dalrivio.publik.utils.FileUtils2;
import app.util.JsonUtils;
import app.util.Logger;
import utils.PermissionUtils;
import app.resource.ResourceUtils;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.LoadingDialog2;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.component.frames.AudioPreviewProgressBar;
import com.dalmeren.data.CacheData;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.RequestCode;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.subtitles.SubtitleEditActivity;
import com.dalmeren.subtitles.TextEditActivity2;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AVBackground;
import com.dalmeren.subtitles.entity.DraftAV;
import com.dalmeren.subtitles.entity.StyleEntity;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.AudioSettingBackgroundView;
import com.dalmeren.subtitles.subviews.AudioSettingEffectView;
import com.dalmeren.subtitles.subviews.AudioSettingStyleView;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingHandDrawAnnouncerView;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.subtitles.subviews.SettingScaleFragment;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.subtitles.subviews.SettingStickerView;
import com.dalmeren.subtitles.subviews.SettingTitleView;
import com.dalmeren.subtitles.subviews.VoiceChangeEffectView;
import com.dalmeren.text.view.CropLansoPicLayerDialog;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.util.CommUtil;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.archApi.AudioEditor;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.ColorBackground;
import com.valnero.animation.data.EditInfo;
import com.valnero.animation.data.GifBackground;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.LogoInfo;
import com.valnero.animation.data.MvBackground;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.widget.DrawPadViewPlayer;
import com.valnero.animation.widget.handdraw.GestureInfo;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTemplateTouchView;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import app.editor.model.MenuAction;
import app.editor.model.SubtitleStyle;
import app.editor.model.TranslateData;
import app.editor.model.TranslateParams;
import app.editor.model.TranslateResponse;

import app.util2.ToastUtils2;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

import callback.SettingChangedListener;

import org.greenrobot.eventbus.Subscribe;

import logo.LogoSetting;

import voice.VoiceProcessor;
import voice.VoiceType;

import io.reactivex.Observable;
import io.reactivex.Observer;

public class AudioSubtitleEditActivity extends BaseActivity {
    /**
     * These views are looked up in initViews. menuLayout is the row of menu buttons, bottomLayout
     * holds that row and slides up when a panel opens, and menuContentLayout is the container
     * whose single child is the open panel.
     */
    ViewGroup menuLayout;
    LinearLayout bottomLayout;
    DrawPadViewPlayer previewPlayer;
    AudioPreviewProgressBar progressBar;
    LinearLayout menuContentLayout;

    /**
     * The project being edited. Every handler changes it, and each renderVideo writes it to the
     * cache. When the subtitle list editor returns an "av" extra, the whole object is replaced, so
     * code must not hold on to the old reference.
     */
    private AV av;
    /**
     * The AV's audio path as it was when the screen opened, before any voice change. Case 33
     * converts from this path and restores it when the original voice is chosen, so repeated voice
     * changes never stack on an already processed file.
     */
    private String audioPath;
    private SettingTitleView titleSettingView;
    private SettingChangedListener settingChangedListener;
    private AudioSettingStyleView styleView;
    private AudioSettingEffectView effectView;
    private AudioSettingBackgroundView backgroundView;
    private SettingMusicView musicView;
    private VoiceChangeEffectView voiceChangeView;
    private SettingScaleView scaleView;

    /**
     * True while a panel opened by showMenuContent is on screen. onBackPressed checks it first, so
     * Back closes the panel before it does anything else.
     */
    private boolean menuShown = false;
    /**
     * Set by showTitleMenu and cleared by exitTitleMode and animateMenuOut. While it is set, Back
     * leaves title editing instead of asking about the draft.
     */
    private boolean titleMode = false;
    /**
     * The title last handed to showTitleEdit. If Back is pressed while it still holds the default
     * title text, that title is deleted again so no empty placeholder is left in the project.
     */
    private Subtitle lastSubtitle;
    /**
     * The index into av.getTitles() that the title style actions 23 to 30 and setTitleTypeface
     * change. Each use first checks it against the list bounds, so a value outside the list makes
     * those actions do nothing.
     */
    private int selectedTitleIndex;

    /**
     * The bitmap drawn with the jump-style text effects. It is rebuilt from the emoji setting on
     * every renderVideo and refreshJumpIcon.
     */
    private Bitmap jumpIcon;
    /**
     * Holds the original-voice volume and the background music path, volume and range that
     * restartVideo receives. onCreate fills it from the AV, and applyMusic creates it when it is
     * missing.
     */
    private AudioConfig audioConfig;

    /**
     * Used only by createBackground, to pull the video track out of a type 5 background before it
     * is wrapped in an MvBackground.
     */
    private VideoEditor videoEditor = new VideoEditor();

    /**
     * Render-side copies of av's subtitles and titles, built by refreshLineInfos and
     * refreshTitleLineInfos. They are discarded and rebuilt from the Subtitle objects, so every
     * lasting change must also be written to the Subtitle.
     */
    private ArrayList<LineInfo> subtitleLines = new ArrayList<>();
    private ArrayList<LineInfo> titleLines = new ArrayList<>();
    /**
     * The live background given to the player. createBackground rebuilds it from
     * av.getBackground(), and showCropDialog changes its crop in place.
     */
    private VideoBackground background;
    private RongTu rongTu;
    private Handler handler = new Handler();
    /**
     * Kept only by exitTitleMode, which replaces all four on every call. The other animations in
     * this class use local animators.
     */
    private ObjectAnimator bottomAnimator;
    private ObjectAnimator progressAnimator;
    private ObjectAnimator scaleAnimator;
    private AnimatorSet animatorSet;
    /**
     * The aspect setting passed to the player and to the crop dialog. It comes from
     * av.getScaleRatio() in onCreate and is replaced by case 42 through
     * SettingScaleFragment.getRatioForIndex.
     */
    private float scaleRatio = 0;
    /**
     * Filled from the audio's MediaInfo each time the player is prepared. It stays 0 if the audio
     * cannot be probed.
     */
    private float audioDuration;

    /**
     * Handles touches on draw units of the material template. It is created in initViews and
     * handed to the player together with the template.
     */
    private MaterialTemplateTouchView.OperateListener operateListener;

    /**
     * Opens the crop dialog on a still image of the current background. A colour background cannot
     * be cropped and only shows a message. For a video background the first frame is used, and for
     * a GIF the first frame is decoded.
     */
    private void showCropDialog() {
        if (background == null) {
            Toast.makeText(this, "无背景", Toast.LENGTH_SHORT).show();
            return;
        }
        if (background instanceof ColorBackground) {
            Toast.makeText(this, "纯色背景不支持裁剪", Toast.LENGTH_SHORT).show();
        } else {
            CropLansoPicLayerDialog dialog = new CropLansoPicLayerDialog(this);
            dialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                @Override
                public void onCropped(RectF rectF) {
                    // The crop is written both to the live background and to av's saved crop
                    // array, as left, top, right, bottom. createBackground reads that array back,
                    // so the crop survives a reload or a draft reopen.
                    background.setCropPercent(rectF);
                    if (av.getBackground() != null) {
                        av.getBackground().setCropRect(new float[]{rectF.left, rectF.top, rectF.right, rectF.bottom});
                    }
                    // The crop changes how the background is drawn, so the whole preview is
                    // rebuilt and starts playing.
                    renderVideo(true);
                }

                @Override
                public void onCancel() {

                }
            });
            if (background instanceof BitmapBackground) {
                dialog.setBitmap(((BitmapBackground) background).getBitmap(), scaleRatio);
            } else if (background instanceof MvBackground) {
                String videoPath = ((MvBackground) background).getPath();
                MediaInfo info = new MediaInfo(videoPath);
                // If MediaInfo cannot read the file, 600 by 600 is assumed so that a thumbnail
                // size can still be worked out.
                float vw = (float) 600, vh = (float) 600;
                if (info.prepare()) {
                    vw = info.getWidth();
                    vh = info.getHeight();
                }
                int dw, dh;
                // The thumbnail is fitted into 600 pixels on its longer side and keeps its aspect
                // ratio. For example, 1920x1080 gives dw 600 and dh 1080*600/1920 = 337. A 480x640
                // video is smaller than 600 on both sides, so it keeps 480x640.
                if (vw > vh) {
                    dw = vw > 600 ? 600 : (int) vw;
                    dh = vw > 600 ? (int) (vh * 600 / vw) : (int) vh;
                } else {
                    dh = vh > 600 ? 600 : (int) vh;
                    dw = vh > 600 ? (int) (vw * 600 / vh) : (int) vw;
                }
                dialog.setBitmap(VideoEditor.createVideoThumbnail(videoPath, dw, dh), scaleRatio);
            } else if (background instanceof GifBackground) {
                try {
                    String gifPath = ((GifBackground) background).getPath();
                    GifDrawable gifDrawable = new GifDrawable(gifPath);
                    // Only frame 0 is taken, and the GifDrawable is recycled right away. If the
                    // file cannot be read, the method returns before dialog.show(), so no empty
                    // dialog appears.
                    dialog.setBitmap(gifDrawable.seekToFrameAndGet(0), scaleRatio);
                    gifDrawable.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "背景读取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            dialog.show();
        }
    }

    /**
     * Removes one subtitle, matched by id, from the model, from the LineInfo list and from the
     * player. Only the first match in each list is removed.
     */
    private void deleteSubtitle(Subtitle subtitle) {
        String id = subtitle.getId();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle st : subtitles) {
                // The break right after remove is what keeps the for-each loop from going on over
                // the changed list and throwing ConcurrentModificationException.
                if (id.equals(st.getId())) {
                    subtitles.remove(st);
                    break;
                }
            }
        }
        // The LineInfo is found by index and removed by index, so an id that is missing from
        // subtitleLines leaves the list as it is.
        int index = -1;
        for (int i = 0; i < subtitleLines.size(); i++) {
            if (id.equals(subtitleLines.get(i).getId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            subtitleLines.remove(index);
        }
        previewPlayer.deleteCaption(id);
    }

    /**
     * Removes a title by id from av's titles, from titleLines and from the player. Only the first
     * match is removed. The id must be non-null, because it is the receiver of equals in the first
     * loop.
     */
    private void deleteTitle(String id) {
        for (int i = 0; i < av.getTitles().size(); i++) {
            if (id.equals(av.getTitles().get(i).getId())) {
                av.getTitles().remove(i);
                break;
            }
        }
        for (int i = 0; i < titleLines.size(); i++) {
            if (TextUtils.equals(id, titleLines.get(i).getId())) {
                titleLines.remove(i);
                break;
            }
        }
        previewPlayer.onTitleDelete(id);
    }

    /**
     * The emoji comes from the AV's own setting. If that is empty, the second entry of
     * CacheData.textEmojiList is used when the list has more than one entry. Otherwise the empty
     * string goes to ResourceUtils.getDrawableId.
     */
    private Bitmap createJumpIcon() {
        String emojiText = "";
        if (!TextUtils.isEmpty(av.getTextEmoji())) {
            emojiText = av.getTextEmoji();
        } else if (CacheData.textEmojiList.size() > 1) {
            emojiText = CacheData.textEmojiList.get(1).getValue();
        }
        return BitmapFactory.decodeResource(getResources(), ResourceUtils.getDrawableId(emojiText));
    }

    /**
     * Gives null when there is no AV, no RongTu background or an empty value. Otherwise the value
     * is resolved as a drawable resource name and decoded into a RongTu.
     */
    private RongTu createRongTu() {
        if (av != null) {
            AVBackground rongTuBackground = av.getRongTuBackground();
            if (rongTuBackground != null) {
                if (!TextUtils.isEmpty(rongTuBackground.getValue())) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ResourceUtils.getDrawableId(rongTuBackground.getValue()));
                    return new RongTu(bitmap);
                }
            }
        }
        return null;
    }

    /**
     * Linear search by id. It returns null when the list is null or no subtitle matches. The id
     * must be non-null.
     */
    private Subtitle findSubtitleById(String id) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                if (id.equals(subtitle.getId())) {
                    return subtitle;
                }
            }
        }
        return null;
    }

    /**
     * Builds the text sent for translation. Each original subtitle is followed by "," and "\n", and only
     * the final "\n" is cut off. ["a", "b"] gives "a,\nb,", so the last subtitle keeps its comma.
     * Because of the commas, the translation can be split back into one sentence per subtitle in
     * applyBilingual. An empty or null list gives "".
     */
    private String getAllSubtitleText() {
        StringBuffer sb = new StringBuffer();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null && subtitles.size() > 0) {
            for (int i = 0; i < subtitles.size(); i++) {
                // Foreign subtitles are copies made by applyBilingual. They are skipped so that a
                // new translation is built only from the original lines, in the same order that
                // applyBilingual pairs sentences with subtitles.
                if (subtitles.get(i).isforeign()) continue;
                sb.append(subtitles.get(i).getText());
                sb.append(",");
                sb.append("\n");
            }
        }
        if (sb.length() > 0) {
            return sb.substring(0, sb.length() - 1);
        } else {
            return "";
        }
    }

    /**
     * Like findSubtitleById, but it compares with TextUtils.equals, so a null id is compared
     * without error instead of being dereferenced.
     */
    private Subtitle findTitleById(String id) {
        List<Subtitle> titles = av.getTitles();
        if (titles != null) {
            for (Subtitle title : titles) {
                if (TextUtils.equals(id, title.getId())) {
                    return title;
                }
            }
        }
        return null;
    }

    /**
     * Turns av's stored background into a renderable one. When av exists the result starts as
     * black colour, and it stays black when the value is empty or the type is not 1, 2, 4 or 5.
     * The result is null only when av is null.
     */
    private VideoBackground createBackground() {
        VideoBackground background = null;
        if (av != null) {
            background = new ColorBackground("#000000");
            AVBackground avBackground = av.getBackground();
            if (avBackground != null) {
                if (!TextUtils.isEmpty(avBackground.getValue())) {
                    if (avBackground.getType() == 1) {
                        background = new ColorBackground(avBackground.getValue());
                    } else if (avBackground.getType() == 2) {
                        background = new BitmapBackground(BitmapFactory.decodeFile(avBackground.getValue()));
                    } else if (avBackground.getType() == 4) {
                        background = new GifBackground(0);
                        ((GifBackground) background).setPath(avBackground.getValue());
                    } else if (avBackground.getType() == 5) {
                        // For a video background, executeGetVideoTrack is tried first. When it
                        // returns null, the original file path is used as it is.
                        String videoTrackPath = videoEditor.executeGetVideoTrack(avBackground.getValue());
                        if (videoTrackPath != null) {
                            background = new MvBackground(videoTrackPath);
                        } else {
                            background = new MvBackground(avBackground.getValue());
                        }
                    }
                    // restore the saved crop
                    background.setCropPercent(new RectF(avBackground.getCropRect()[0],
                            avBackground.getCropRect()[1],
                            avBackground.getCropRect()[2],
                            avBackground.getCropRect()[3]));
                }
            }
        }
        return background;
    }

    /**
     * Slides the whole panel down by 366 dp over 300 ms and clears its children when the slide
     * ends. It resets titleMode but leaves menuShown untouched.
     */
    private void animateMenuOut() {
        titleMode = false;
        int dp = ScreenUtils.dp2px(this, 366);
        Animator animator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0f, dp);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator);
        animatorSet.start();
    }

    /**
     * Returns at once unless a title panel is open. It moves bottomLayout down by the panel
     * height, moves the progress bar back up and grows the menu row from scaleY 0 to 1. When the
     * animation ends, the panel is cleared and bottomLayout's offset is reset to 0.
     */
    private void exitTitleMode() {
        if (!titleMode) return;
        titleMode = false;
        int menuContentHeight = menuContentLayout.getHeight();
        float rh = menuLayout.getHeight();

        bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, menuContentHeight);
        progressAnimator = ObjectAnimator.ofFloat(progressBar, "translationY", rh, 0);
        scaleAnimator = ObjectAnimator.ofFloat(menuLayout, "scaleY", 0, 1);
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(bottomAnimator, progressAnimator, scaleAnimator);
        animatorSet.start();
        // The end listener is added after start(). It still runs, because the set only notifies
        // its listeners when it finishes, 300 ms later.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
                bottomLayout.setTranslationY(0);
            }
        });
    }

    /**
     * Callback for the draft prompt. The cached AV is always cleared. If the user confirmed, the
     * AV is saved as a draft. If not, its root folder is deleted unless the screen was opened from
     * a draft, so the files of an existing draft are never removed here.
     */
    private void saveAndExit(Dialog dialog, boolean confirmed) {
        dialog.dismiss();
        LocalData.get().saveCacheAV(null);
        if (confirmed) {
            LocalData.get().saveAVToDraft(av);
        } else {
            if (!getIntent().getBooleanExtra("isDraft", false)) {
                CommUtil.delete(av.getRoot());
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (menuShown) {
            hideMenuContentLayout();
            return;
        }
        if (titleMode) {
            exitTitleMode();
            if (lastSubtitle != null) {
                // A title that still has the literal default text was never really edited, so it
                // is deleted rather than kept as an empty placeholder.
                if ("点击添加标题".equals(lastSubtitle.getText())) {
                    deleteTitle(lastSubtitle.getId());
                }
            }
            return;
        }
        new PromptDialog(this, "是否保存到草稿箱", this::saveAndExit)
                .show();
    }

    /**
     * 刷新字幕
     */
    private void refreshLineInfos() {
        // Builds new LineInfo objects from the current subtitles, replacing the old ones. Anything
        // set only on the old LineInfo objects is lost. That is why the style handlers change
        // Subtitle and LineInfo together.
        subtitleLines.clear();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                LineInfo lineInfo = Subtitle.subtitle2LineInfo(this, subtitle);
                Logger.info("weiyk", "LineInfo----->" + lineInfo.toString());
                subtitleLines.add(lineInfo);
            }
        }
    }

    /**
     * 刷新标题
     */
    private void refreshTitleLineInfos() {
        // Rebuilds titleLines from av's titles in the same way. Callers must follow with
        // renderVideo so that the player gets the new objects.
        titleLines.clear();
        List<Subtitle> titles = av.getTitles();
        if (titles != null) {
            for (Subtitle title : titles) {
                titleLines.add(Subtitle.subtitle2LineInfo(this, title));
            }
        }
    }

    /**
     * refresh subtitles and render video
     */
    private void refreshAndRender(boolean autoStart) {
        refreshLineInfos();
        renderVideo(autoStart);
    }

    private void pausePlayers() {
        previewPlayer.pause();
        progressBar.pause();
    }

    /**
     * render video with background, music and captions.
     * the line infos have to be refreshed first.
     */
    private void renderVideo(boolean autoStart) {
        // The jump icon and the player's scale and duration are set first. Then decorateRx2 runs
        // execute, which caches the AV and initialises the text animation, and after it onFinish
        // restarts the video with every current setting. av.getDuration() is in milliseconds, so
        // 65000 becomes 65.0 seconds.
        jumpIcon = createJumpIcon();
        previewPlayer.setScaleRatio(scaleRatio);
        previewPlayer.setDurationS(av.getDuration() / 1000f);
        decorateRx2("素材导入中", new DecorateTask() {
            @Override
            public void execute() {
                // The AV is written to the cache before the captions are built, so the cached copy
                // always matches what is being rendered.
                LocalData.get().saveCacheAV(av);
                previewPlayer.initTextAnimation(subtitleLines, titleLines, av.getTextEffect(), jumpIcon);
            }

            @Override
            public void onFinish() {
                previewPlayer.restartVideo(av.getVideoPath(), av.getAudioPath(), subtitleLines, titleLines, av.getTextEffect(), jumpIcon, autoStart, background, rongTu, audioConfig, null, false);
                // The progress bar is started only when playback starts by itself. With autoStart
                // false, both stay paused until the user plays.
                if (autoStart) {
                    progressBar.start();
                }
            }
        });
    }

    /**
     * Used by every title style action. Only the titles are rebuilt from the model, and then
     * playback restarts.
     */
    private void renderTitles() {
        refreshTitleLineInfos();
        renderVideo(true);
    }

    /**
     * when a title is added or edited.
     */
    private void onSubtitleEdited(Subtitle subtitle) {
        if (!TextUtils.equals(subtitle.getId(), "-1")) {
            String id = subtitle.getId();
            Subtitle.onAlignIndexChange(previewPlayer.getTitleDrawArea(id), subtitle, previewPlayer.getCanvasWidth(), previewPlayer.getCanvasHeight());
            for (LineInfo lineInfo : titleLines) {
                if (TextUtils.equals(lineInfo.getId(), id)) {
                    Subtitle.subtitle2LineInfo(this, lineInfo, subtitle);
                    break;
                }
            }
            previewPlayer.initTitleCaptions();
        } else {
            // A new title with empty text is dropped. Otherwise updateId gives it a real id before
            // it goes into titleLines and av's titles, so it can no longer be mistaken for a new
            // title.
            if (TextUtils.isEmpty(subtitle.getText())) return;
            subtitle.updateId();

            LineInfo li = Subtitle.subtitle2LineInfo(this, subtitle);
            titleLines.add(li);

            av.getTitles().add(subtitle);
            renderVideo(false);
        }
    }

    /**
     * Applies a comma-separated colour list, cycling it by subtitle index. "#FF0000,#00FF00" on
     * three subtitles gives red, green, red. An empty value becomes black. A string of commas
     * alone splits into no parts and changes nothing.
     */
    private void setTextColors(String colors) {
        if (TextUtils.isEmpty(colors)) colors = "#000000";
        String[] cs = colors.split(",");
        if (cs.length == 0) return;

        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                subtitles.get(i).setGradient(false);
                subtitles.get(i).setColor(cs[i % cs.length]);
            }
        }
        // LineInfo index i is given the same colour as subtitle index i, so both lists are
        // expected to be in the same order, as refreshLineInfos builds them.
        for (int i = 0; i < subtitleLines.size(); i++) {
            LineInfo line = subtitleLines.get(i);
            line.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
            line.setBorderWidth(0);
            line.setGradient(false);
            line.setShadowRadius(0);
            line.setShadowOffsetX(0);
            line.setShadowOffsetY(0);
            line.setTextColor(cs[i % cs.length]);
        }
        previewPlayer.initCaption();
    }

    /**
     * Colours subtitle i from a fixed six-colour cycle using i % 6. For example, index 7 gets the
     * second colour, the same as index 1. av's subtitle list must be non-null and hold index i.
     */
    private void setRainbowColor(int i) {
        int colorIndex = i % 6;
        if (colorIndex == 0)
            av.getSubtitles().get(i).setColor("#FD4274");
        else if (colorIndex == 1)
            av.getSubtitles().get(i).setColor("#58D3CE");
        else if (colorIndex == 2)
            av.getSubtitles().get(i).setColor("#8849FF");
        else if (colorIndex == 3)
            av.getSubtitles().get(i).setColor("#B6FE28");
        else if (colorIndex == 4)
            av.getSubtitles().get(i).setColor("#FF9B21");
        else if (colorIndex == 5)
            av.getSubtitles().get(i).setColor("#8991DC");
    }

    /**
     * Makes a newly added draw unit visible for the whole video. The duration in milliseconds is
     * multiplied by 1000 to get microseconds, so 30000 ms becomes 30,000,000 µs.
     */
    private void setDrawUnitTime(DrawUnit unit) {
        if (unit != null) {
            unit.setBeginTimeUs(0L);
            unit.setEndTimeUs(av.getDuration() * 1000L);
        }
    }

    /**
     * Rebuilds the jump icon and gives it to the player. If the current effect is neither 25 nor
     * 13, the effect is switched to 13 so that the new icon is actually drawn.
     */
    private void refreshJumpIcon() {
        jumpIcon = createJumpIcon();
        previewPlayer.setJumpIcon(jumpIcon);
        int textEffect = av.getTextEffect();
        if (textEffect != 25 && textEffect != 13) {
            av.setTextEffect(13);
            previewPlayer.onEffectChange(13, av.isKaraok2Line());
        }
    }

    /**
     * when text animation or emoji change.
     */
    private void onEffectChange(int action, String emojiJson) {
        if (action == MenuAction.ACTION_CUSTOM2) {// karaoke
            av.setKaraok2Line(!av.isKaraok2Line());
            previewPlayer.onEffectChange(av.getTextEffect(), av.isKaraok2Line());
            return;
        }
        if (TextUtils.isEmpty(emojiJson)) return;
        String[] ss = emojiJson.split(",");
        if (ss.length != 2) return;

        // Action -1 sets effect 0 and every other action sets effect 1. The colours are then
        // applied to every subtitle and line in normal render mode before the player reapplies the
        // effect.
        if(action == -1) {
            av.setTextEffect(0);
        } else {
            av.setTextEffect(1);
        }
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                subtitles.get(i).setColor(ss[1]);
                subtitles.get(i).setEmojiColor(ss[0]);
            }
        }
        if (subtitleLines != null) {
            for (LineInfo lineInfo : subtitleLines) {
                lineInfo.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                lineInfo.setTextColor(ss[1]);
                lineInfo.setEmojiColor(ss[0]);
            }
        }
        previewPlayer.onEffectChange(av.getTextEffect(), av.isKaraok2Line());
    }

    /**
     * Does nothing unless the logo setting exists and is on. A default setting, a text setting
     * with empty text, or an image index outside the image list all fall back to the default logo
     * resource. A logo is set on the player only when a bitmap was produced.
     */
    private void applyLogo() {
        LogoSetting logoSetting = LocalData.get().getLogoSetting();
        if (logoSetting != null && logoSetting.isOpen()) {
            ArrayList<LogoInfo> logoInfos = new ArrayList<>();
            Bitmap logoImg = null;
            if (!logoSetting.isCust()){
                logoImg = BitmapFileUtils.fromResource(activity, DalmerenUI.getDefaultLogoResId());
            } else if (logoSetting.isTextType()) {
                String text = logoSetting.getText();
                if (TextUtils.isEmpty(text)) {
                    logoImg = BitmapFileUtils.fromResource(activity, DalmerenUI.getDefaultLogoResId());
                } else {
                    logoImg = BitmapFileUtils.fromText(logoSetting.getTextSize(),
                            logoSetting.getTextFont(), logoSetting.getTextColor(),
                            logoSetting.getBorderWidth(), logoSetting.getBorderColor(),
                            logoSetting.isGradient(), logoSetting.getGradientColors(),
                            logoSetting.getShadowColor(), logoSetting.getShadowRadius(),
                            text);
                }
            } else {
                if (logoSetting.getIndex() < 0 || logoSetting.getIndex() >= logoSetting.getImgs().size()) {
                    logoImg = BitmapFileUtils.fromResource(activity, DalmerenUI.getDefaultLogoResId());
                } else {
                    // A custom image logo is decoded from the chosen file at 135x135.
                    logoImg = BitmapFileUtils.fromFile(logoSetting.getImgs().get(logoSetting.getIndex()), 135, 135);
                }
            }
            if (logoImg != null) {
                logoInfos.add(new LogoInfo(logoImg, logoSetting.getPosition()));
                previewPlayer.setLogoInfos(logoInfos);
            }
        }
    }

    /**
     * Values starting with "g_" are stored as the colour of every subtitle and line, as they are,
     * after border, shadow and gradient are cleared. Values starting with "#" go to setTextColors.
     * Any other value is ignored.
     */
    private void applyTextStyle(String style) {
        if (TextUtils.isEmpty(style)) return;

        if (style.startsWith("g_")) {
            List<Subtitle> subtitles = av.getSubtitles();
            if (subtitles != null) {
                for (int i = 0; i < subtitles.size(); i++) {
                    subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                    subtitles.get(i).setBorderWidth(0);
                    subtitles.get(i).setGradient(false);
                    subtitles.get(i).setShadowRadius(0);
                    subtitles.get(i).setShadowOffsetX(0);
                    subtitles.get(i).setShadowOffsetY(0);
                    subtitles.get(i).setColor(style);
                }
            }
            for (int i = 0; i < subtitleLines.size(); i++) {
                LineInfo line = subtitleLines.get(i);
                line.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                line.setBorderWidth(0);
                line.setGradient(false);
                line.setShadowRadius(0);
                line.setShadowOffsetX(0);
                line.setShadowOffsetY(0);
                line.setTextColor(style);
            }
            previewPlayer.initCaption();
        } else if (style.startsWith("#")) {
            setTextColors(style);
        }
    }

    /**
     * The original-voice volume is always stored on av and audioConfig. New music is applied only
     * when its file exists and MediaInfo can read it. Otherwise av and audioConfig keep their
     * previous music. Start and end positions are multiplied by 1000, as in onCreate, so 12
     * becomes 12000.
     */
    private void applyMusic(float orgVolume, Music music) {
        av.setVolume(orgVolume);
        if (audioConfig == null) {
            audioConfig = new AudioConfig();
        }
        audioConfig.mOrgVolume = orgVolume;
        if (music != null) {
            if (FileUtils2.exists(music.getPath())) {
                MediaInfo mediaInfo = new MediaInfo(music.getPath());
                if (mediaInfo.prepare()) {
                    av.setMusic(music);
                    audioConfig.setAudioPath(music.getPath()); // setAudioPath, audioVolume, startPos, endPos
                    audioConfig.setAudioVolume(music.getVolume());
                    audioConfig.setStartPosition(music.getStartPosition() * 1000);
                    audioConfig.setEndPosition(music.getEndPosition() * 1000);
                    Logger.verbose("weiyk", "音乐时长："+ music.getEndPosition() + " 起始位置："+ music.getStartPosition());
                } else {
                    ToastUtils2.showShort(activity, "音乐文件格式不支持");
                }
            }
        }
        Logger.debug("weiyk", "设置音乐.原声：" + audioConfig.mOrgVolume + " 音乐：" + audioConfig.mAudioVolume + " " + audioConfig.mAudioPath);
        // Music changes what restartVideo plays, so the preview is rebuilt, but it does not start
        // playing.
        renderVideo(false);
    }

    /**
     * Stores the effect, refreshes the jump icon for effects 25 and 13, and then tells the player.
     * Because refreshJumpIcon only switches effects other than 25 or 13, the effect chosen here is
     * kept.
     */
    private void setTextEffect(int effect) {
        av.setTextEffect(effect);
        if (effect == 25 || effect == 13) {
            refreshJumpIcon();
        }
        previewPlayer.onEffectChange(effect, av.isKaraok2Line());
    }

    private void setTextEmoji(String emoji) {
        av.setTextEmoji(emoji);
        refreshJumpIcon();
    }

    /**
     * Only the stored size on each line and subtitle is changed. The player is not told here, so
     * the size is seen only when the captions are next built from these objects.
     */
    private void setJumpIconSize(int size) {
        if (subtitleLines != null) {
            for (LineInfo lineInfo : subtitleLines) {
                lineInfo.setJumpIconSize(size);
            }
        }
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                subtitle.setJumpIconSize(size);
            }
        }
    }

    /**
     * The font path is set on each subtitle, on each line and on every WordInfo of each line. The
     * words are covered too so the player's refreshCaption draws every word in the new font.
     */
    private void setTypeface2(String typefacePath) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                subtitle.setTypeface(typefacePath);
            }
        }
        if (subtitleLines != null) {
            for (LineInfo lineInfo : subtitleLines) {
                lineInfo.setFontPath(typefacePath);
                if (lineInfo.getWordInfos() != null) {
                    for (WordInfo wi : lineInfo.getWordInfos()) {
                        wi.setTypeface(typefacePath);
                    }
                }
            }
        }
        previewPlayer.refreshCaption();
    }

    /**
     * Needs exactly two comma-separated colours. "#FF0000,#0000FF" is applied, while one colour or
     * three are ignored. Border and shadow are cleared so that only the gradient shows.
     */
    private void setGradientColors2(String colorsText) {
        if (TextUtils.isEmpty(colorsText)) return;
        String[] cs = colorsText.split(",");
        if (cs.length == 0) return;
        if (cs.length != 2) return;

        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
                subtitles.get(i).setBorderWidth(0);
                subtitles.get(i).setShadowRadius(0);
                subtitles.get(i).setShadowOffsetX(0);
                subtitles.get(i).setShadowOffsetY(0);
                subtitles.get(i).setGradient(true);
                subtitles.get(i).setGradientColors(cs);
            }
        }
        if (subtitleLines != null) {
            for (int i = 0; i < subtitleLines.size(); i++) {
                LineInfo line = subtitleLines.get(i);
                line.setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
                line.setBorderWidth(0);
                line.setShadowRadius(0);
                line.setShadowOffsetX(0);
                line.setShadowOffsetY(0);
                line.setGradient(true);
                line.setGradientColors(cs);
            }
        }
    }

    /**
     * Stores the mask value on every subtitle and line as it is. Case 4 calls initCaption
     * afterwards so the player picks it up.
     */
    private void setMask2(String maskText) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setMask(maskText);
            }
        }
        if (subtitleLines != null) {
            for (LineInfo lineInfo : subtitleLines) {
                lineInfo.setMask(maskText);
            }
        }
    }

    /**
     * Null resets every subtitle to the default font at size 36. A style whose type does not parse
     * or is not above zero only shows a message. Otherwise every subtitle gets the style font at
     * size 72 with border, shadow and gradient cleared, a colour pattern chosen by type and index,
     * then the style's background, and the type itself becomes the text effect.
     */
    private void applyStyle(StyleEntity style) {

        if (style == null) {
            Logger.debug("weiyk", "动画风格: null");
            List<Subtitle> subtitles = av.getSubtitles();
            String defaultFontPath = FileManager.get().getDefaultFontPath();
            // The null case expects av's subtitle list to be non-null and does not render.
            // onCreate relies on this and builds the lines right after it.
            for (int i = 0; i < subtitles.size(); i++) {
                av.getSubtitles().get(i).setTypeface(defaultFontPath);
                av.getSubtitles().get(i).setSize(36);
            }
            return;
        }
        Logger.debug("weiyk", "动画风格：" + JsonUtils.toJson(style));
        int styleType = -1;
        try {
            styleType = Integer.valueOf(style.type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (styleType > 0) {
            List<Subtitle> subtitles = av.getSubtitles();
            String styleFontPath = CommUtil.getStyleFontPath(this, style.ext1);
            Logger.debug("weiyk", "文字动画风格：" + styleType + " 字体：" + styleFontPath);
            for (int i = 0; i < subtitles.size(); i++) {
                av.getSubtitles().get(i).setBorderWidth(0);
                av.getSubtitles().get(i).setShadowOffsetX(0);
                av.getSubtitles().get(i).setShadowRadius(0);
                av.getSubtitles().get(i).setShadowOffsetY(0);
                av.getSubtitles().get(i).setGradient(false);

                av.getSubtitles().get(i).setTypeface(styleFontPath);
                av.getSubtitles().get(i).setSize(72);

                // The patterns alternate by index. With type 51, even indexes get the first colour
                // and odd indexes white.
                if (styleType == 50) {
                    av.getSubtitles().get(i).setColor("#FFFFFF");
                } else if (styleType == 51) {
                    if (i % 2 == 0) {
                        av.getSubtitles().get(i).setColor("#FF4950");
                    } else {
                        av.getSubtitles().get(i).setColor("#FFFFFF");
                    }
                } else if (styleType == 52) {
                    if (i % 2 == 0) {
                        av.getSubtitles().get(i).setColor("#FEE231");
                    } else {
                        av.getSubtitles().get(i).setColor("#FFFFFF");
                    }
                } else if (styleType == 53) {
                    av.getSubtitles().get(i).setColor("#FFFFFF");
                } else if (styleType == 54) {
                    if (i % 2 == 0) {
                        av.getSubtitles().get(i).setColor("#FEE231");
                    } else {
                        av.getSubtitles().get(i).setColor("#FFFFFF");
                    }
                } else if (styleType == 55) {
                    if (i % 2 == 0) {
                        av.getSubtitles().get(i).setColor("#1594FF");
                    } else {
                        av.getSubtitles().get(i).setColor("#FFFFFF");
                    }
                } else if (styleType == 56) {
                    // i % 3 is tested before i % 2. Indexes 0 to 6 therefore get first, white,
                    // second, first, second, white, first.
                    if (i % 3 == 0) {
                        av.getSubtitles().get(i).setColor("#ff7900");
                    } else if (i % 2 == 0) {
                        av.getSubtitles().get(i).setColor("#5113FF");
                    } else {
                        av.getSubtitles().get(i).setColor("#FFFFFF");
                    }
                } else if (styleType == 57) {
                    setRainbowColor(i);
                } else if (styleType == 58) {
                    setRainbowColor(i);
                } else if (styleType == 59) {
                    setRainbowColor(i);
                } else if (styleType == 60) {
                    setRainbowColor(i);
                }

                else if (styleType == 81) {
                    av.getSubtitles().get(i).setColor("#EF262B");
                } else if (styleType == 82) {
                    av.getSubtitles().get(i).setColor("#EF262B");
                    av.getSubtitles().get(i).setBorderColor("#FFFFFF");
                    av.getSubtitles().get(i).setBorderWidth(2);
                } else if (styleType == 83) {
                    av.getSubtitles().get(i).setColor("#FFFFFF");
                } else if (styleType == 84) {
                    av.getSubtitles().get(i).setColor("#000000");
                } else if (styleType == 85) {
                    av.getSubtitles().get(i).setColor("#000000");
                    av.getSubtitles().get(i).setBorderColor("#FFFFFF");
                    av.getSubtitles().get(i).setBorderWidth(2);
                } else if (styleType == 86) {
                    if (i % 3 == 0) {
                        av.getSubtitles().get(i).setColor("#ff7900");
                    } else if (i % 2 == 0) {
                        av.getSubtitles().get(i).setColor("#5113FF");
                    } else {
                        av.getSubtitles().get(i).setColor("#FFFFFF");
                    }
                }
                else if (styleType == 87) {
                    if (i % 3 == 0) {
                        av.getSubtitles().get(i).setColor("#ff13a5");
                    } else if (i % 2 == 0) {
                        av.getSubtitles().get(i).setColor("#B776FF");
                    } else {
                        av.getSubtitles().get(i).setColor("#1594FF");
                    }
                }
                else if (styleType == 88) {
                    setRainbowColor(i);
                } else if (styleType == 89) {
                    setRainbowColor(i);
                    av.getSubtitles().get(i).setBorderColor("#FFFFFF");
                    av.getSubtitles().get(i).setBorderWidth(2);
                }
                else if (styleType == 90) {
                    setRainbowColor(i);
                    av.getSubtitles().get(i).setBorderColor("#FFFFFF");
                    av.getSubtitles().get(i).setBorderWidth(2);
                }
                else if (styleType == 91) {
                    setRainbowColor(i);
                    av.getSubtitles().get(i).setBorderColor("#FFFFFF");
                    av.getSubtitles().get(i).setBorderWidth(2);
                }
                else if (styleType == 100) {
                    av.getSubtitles().get(i).setColor("#FEE231");
                }
                else if (styleType == 101) {
                    if (i % 2 == 0) {
                        av.getSubtitles().get(i).setColor("#ee0031");
                    } else {
                        av.getSubtitles().get(i).setColor("#FFFFFF");
                    }
                }
                else if (styleType == 102) {
                    setRainbowColor(i);
                }
                else if (styleType == 103) {
                    av.getSubtitles().get(i).setColor("#840CC7");
                    av.getSubtitles().get(i).setBorderColor("#FFFFFF");
                    av.getSubtitles().get(i).setBorderWidth(2);
                } else if (styleType == 104) {
                    av.getSubtitles().get(i).setColor("#FFFFFF");
                } else if (styleType == 105) {
                    av.getSubtitles().get(i).setColor("#FFFFFF");
                    av.getSubtitles().get(i).setBorderColor("#FD4274");
                    av.getSubtitles().get(i).setBorderWidth(2);
                } else if (styleType == 106) {
                    av.getSubtitles().get(i).setColor("#840CC7");
                } else {
                    setRainbowColor(i);
                }
            }

            // The style's background file is sorted by kind: video becomes type 5, image type 2
            // and GIF type 4. A missing or unrecognised file leaves the current background alone.
            String bg = CommUtil.getStyleBgPath(this, style.ext1);
            Logger.debug("weiyk", "文字动画风格：" + styleType + " 背景：" + bg);
            if (!TextUtils.isEmpty(bg)) {
                if (CommUtil.isVidioFile(bg)) {
                    setBackground(5, bg);
                } else if (CommUtil.isImageFile(bg)) {
                    setBackground(2, bg);
                } else if (CommUtil.isGIFFile(bg)) {
                    setBackground(4, bg);
                }
            }
            av.setTextEffect(styleType);
            // Only the Subtitle objects were changed above, so the lines are rebuilt from them
            // before rendering, and playback starts.
            refreshAndRender(true);
        } else {
            showToast("动画风格上新中...");
        }
    }

    /**
     * Sets the font of the selected title and rebuilds only the titles. Nothing happens when the
     * index is outside the title list.
     */
    private void setTitleTypeface(String path) {
        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
            av.getTitles().get(selectedTitleIndex).setTypeface(path);
            renderTitles();
        }
    }

    /**
     * Type 3 goes into the RongTu slot and every other type into the main background. Replacing an
     * existing main background resets its crop to the full frame {0,0,1,1}, so an old crop is
     * never applied to new media. The caller must render afterwards.
     */
    private void setBackground(int type, String value) {
        if (type == 3) {
            if (av.getRongTuBackground() == null) {
                av.setRongTuBackground(new AVBackground(type, value));
            } else {
                av.getRongTuBackground().set(type, value);
            }
            rongTu = createRongTu();
        } else {
            if (av.getBackground() == null) {
                av.setBackground(new AVBackground(type, value));
            } else {
                av.getBackground().set(type, value);
                // new background, reset the crop
                av.getBackground().setCropRect(new float[] {0, 0, 1f, 1f});
            }
            background = createBackground();
        }
    }

    /**
     * Each panel is created the first time it is asked for and reused after that, so its state
     * stays between openings. The starting values it is given, such as margins, music and scale,
     * are only read when it is first created.
     */
    private void showMenu(int menu) {
        menuShown = true;
        switch (menu) {
            case 1:
                if (styleView == null) {
                    styleView = new AudioSettingStyleView(this);
                    float lineMargin = 0;
                    float wordMargin;
                    // The first line's margins are used for the whole panel. Both are 0 when there
                    // are no lines yet.
                    if (subtitleLines.size() > 0) {
                        lineMargin = subtitleLines.get(0).getLineMargin();
                        wordMargin = subtitleLines.get(0).getWordMargin();
                    } else {
                        wordMargin = 0;
                    }
                    styleView.setLineMargin(lineMargin, wordMargin);
                    styleView.setUp(settingChangedListener);
                }
                showMenuContent(styleView);
                break;
            case 2:
                if (effectView == null) {
                    effectView = new AudioSettingEffectView(this);
                    effectView.setUp(settingChangedListener);
                }
                showMenuContent(effectView);
                break;
            case 3:
                if (backgroundView == null) {
                    backgroundView = new AudioSettingBackgroundView(this);
                    backgroundView.setUp(settingChangedListener);
                }
                showMenuContent(backgroundView);
                break;
            case 4:
                if (musicView == null) {
                    musicView = new SettingMusicView(this);
                    musicView.setUp(settingChangedListener);
                    // The duration is cast to int and then divided by 1000, so 65500 ms is handed
                    // over as 65.
                    musicView.updateMusic(av.getMusic(), av.getVolume(), (int) av.getDuration() / 1000);
                }
                showMenuContent(musicView);
                break;
            case 5:
                if (voiceChangeView == null) {
                    voiceChangeView = new VoiceChangeEffectView(this);
                    voiceChangeView.setUp(settingChangedListener);
                }
                showMenuContent(voiceChangeView);
                break;
            case 6:
                if (scaleView == null) {
                    scaleView = new SettingScaleView(this);
                    scaleView.setUp(settingChangedListener);
                    scaleView.setScaleRatio(scaleRatio);
                }
                showMenuContent(scaleView);
                break;
            default:
                break;
        }
    }

    @Keep
    public static void start(Activity context, DraftAV av, boolean isDraft) {
        AV aa = null;
        if (av != null) {
            if (av instanceof AV) {
                aa = (AV) av;
            } else {
                aa = AV.getFromId(av.getId());
            }
        }
        Intent intent = new Intent(context, AudioSubtitleEditActivity.class);
        intent.putExtra("av", aa);
        intent.putExtra("isDraft", isDraft);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this screen is in front, so it does not turn off during a long
        // preview or compose.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_audio_subtitle_edit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the progress bar and drops any pending handler callbacks, so nothing posted
        // earlier can reach views after the screen is gone.
        progressBar.release();
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent messageEvent) {
        if (messageEvent.getCode() == MessageEvent.SAVE_SUCCESS) {
            if (av != null) {
                LocalData.get().saveAVToDraft(av);
                LocalData.get().saveCacheAV(null);
            }
            finish();
        } else if (messageEvent.getCode() == MessageEvent.SAVE_CANCEL) {
            if (av != null) {
                LocalData.get().saveAVToDraft(av);
                LocalData.get().saveCacheAV(null);
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayers();
    }

    @Override
    protected void initViews() {
        // Save opens a quality dialog. Its two selected values go to composeVideo, which uses the
        // first as the resolution input to getComposeDestSize and the second as the frame rate.
        // The preview's progress bar is paused while composing.
        setTitleBar("文字视频", view -> onBackPressed()).setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new VideoQualityDialog(AudioSubtitleEditActivity.this, true, new ResolutionListener() {
                    @Override
                    public void onResolutionSelected(int width, int height) {
                        showProgressDialog(false, "视频合成中，进度0%");
                        composeVideo(width, height);
                        progressBar.pause();
                    }
                }).show();
            }
        }).setRightText2("比例", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(6);
            }
        }).setRightText2Color(getResources().getColor(R.color.colorAccent));

        previewPlayer = findViewById(R.id.drawpadview_player);
        menuLayout = findViewById(R.id.menuLayout);
        progressBar = findViewById(R.id.videoFrameProgressbar);
        bottomLayout = findViewById(R.id.bottomLayout);
        menuContentLayout = findViewById(R.id.menuContentLayout);

        // Each menu item is given a fifth and a half of the screen width, so five and a half items
        // fit across. A 1080 px wide screen gives items of 196 px.
        int itemWidth = (int) (ScreenUtils.getScreenWidth(this) / 5.5f);
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuLayout.getChildAt(i).getLayoutParams();
            params.width = itemWidth;
        }
        menuLayout.requestLayout();
        // edit subtitles
        findViewById(R.id.menuText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubtitleEditActivity.start(activity, av, 1);
            }
        });
        findViewById(R.id.menuStyle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(1);
            }
        });
        findViewById(R.id.text_video_edit_tiezhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(2);
            }
        });
        findViewById(R.id.text_video_edit_biansheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(5);
            }
        });
        findViewById(R.id.text_video_edit_yinyue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(4);
            }
        });

        findViewById(R.id.menuBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(3);
            }
        });
        findViewById(R.id.bg_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCropDialog();
            }
        });

        findViewById(R.id.add_img_draw_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImgDrawUnit();
            }
        });

        findViewById(R.id.menuAddAnnouncer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnnouncerMenu();
            }
        });
        findViewById(R.id.huai_jiu_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHuaiJiuMenu();
            }
        });
        findViewById(R.id.menuSticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStickerMenu();
            }
        });

        // The AV from the intent must be non-null, because toString is called on it right away.
        av = (AV) getIntent().getSerializableExtra("av");
        Logger.debug("weiyk", "编辑视频AV:" + av.toString());
        // Action 0 slides the title panel away and then applies the title. Action 134 applies the
        // title without closing the panel.
        titleSettingView = new SettingTitleView(this, av.getDuration(), new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object object) {
                if (action == 0) {
                    if (PermissionUtils.hasPermission(activity)) {
                        PermissionUtils.requestPermission(activity);
                    } else {
                        animateMenuOut();
                        Subtitle subtitle = (Subtitle) object;
                        if (subtitle != null) {
                            onSubtitleEdited(subtitle);
                        }
                    }
                } else if (action == 134) {
                    Subtitle subtitle = (Subtitle) object;
                    if (subtitle != null) {
                        onSubtitleEdited(subtitle);
                    }
                }
            }
        });
        findViewById(R.id.menuTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitleEdit(null);
            }
        });
        audioPath = av.getAudioPath();

        // Progress is reported as elapsed time and total duration and is posted to the UI thread
        // as a fraction. 12.5 of 50 becomes 0.25.
        previewPlayer.setPreviewListener(new DrawPadViewPlayer.PreviewListener() {
            @Override
            public void onProgress(final float progress, final float duration) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress * 1f / duration);
                    }
                });
            }
        });
        previewPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                MediaInfo audioInfo = new MediaInfo(av.getAudioPath());
                if (audioInfo.prepare()) {
                    audioDuration = audioInfo.aDuration;
                }
                // The bar duration is the AV duration in whole seconds, so 65000 ms becomes 65.
                progressBar.setDuration((int) (av.getDuration() / 1000L));
            }
        });
        // When playback completes, the bar and the player start again, so the preview plays in a
        // loop.
        previewPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                progressBar.start();
                previewPlayer.restart();
            }
        });
        previewPlayer.setPlayerController(progressBar);
        previewPlayer.setEditListener(new DrawPadViewPlayer.EditListener() {
            @Override
            public void onDelete(final String id, boolean title) {
                new PromptDialog(AudioSubtitleEditActivity.this, "确定删除吗？", (dialog, yesClick) -> {
                    dialog.dismiss();
                    if (yesClick) {
                        if (!title) {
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
            public void onEdit(String id, boolean title) {
                if (!title) {
                    Subtitle subtitle = findSubtitleById(id);
                    if (subtitle != null) {
                        List<Subtitle> list = av.getSubtitles();
                        // av's own subtitle list is sorted by start time in place, so the
                        // neighbours of the edited subtitle can be found by index.
                        Collections.sort(list, new Comparator<Subtitle>() {
                            @Override
                            public int compare(Subtitle o1, Subtitle o2) {
                                return (int) (o1.getStartTimeMs() - o2.getStartTimeMs());
                            }
                        });
                        // The editable time range runs from the previous subtitle's end to the
                        // next subtitle's start, or from 0 to the full duration at either end.
                        // With [0-2000], [2500-4000] and [4200-6000], editing the middle one
                        // allows 2000 to 4200.
                        int index = list.indexOf(subtitle);
                        long subtitleMax = av.getDuration();
                        long subtitleMin = 0;
                        int top = index - 1;
                        int bottom = index + 1;
                        if (top >= 0 && top < list.size()) {
                            subtitleMin = list.get(top).getEndTimeMs();
                        }
                        if (bottom >= 0 && bottom < list.size()) {
                            subtitleMax = list.get(bottom).getStartTimeMs();
                        }
                        // The request code CAPTION_TEXT_EDIT must match the branch in
                        // onActivityResult that reads "has_edit", "subtitle" and "apply_all".
                        TextEditActivity2.launch(activity, subtitle, RequestCode.CAPTION_TEXT_EDIT, subtitleMin, subtitleMax);
                    }
                } else {
                    Subtitle title1 = findTitleById(id);
                    showTitleEdit(title1);
                }
            }

            @Override
            public void onSetGesture(String captionId, boolean set) {
                if (subtitleLines != null && subtitleLines.size() > 0) {
                    LineInfo lineInfo = subtitleLines.get(0);
                    setHandDrawGesture(lineInfo, new SettingChangedListener() {

                        @Override
                        public void onSettingChanged(int action, Object object) {
                            if (action == -1) {
                                hideMenuContentLayout();
                            } else if (action == 51) {
                                GestureInfo info = (GestureInfo) object;
                                if (av.getSubtitles() != null) {
                                    for (Subtitle subtitle : av.getSubtitles()) {
                                        // Each subtitle and each line gets its own copy of the
                                        // gesture, so no two of them share one mutable
                                        // GestureInfo.
                                        subtitle.setGestureInfo(info == null ? null : info.copy());
                                    }
                                }
                                if (subtitleLines != null) {
                                    for (LineInfo lineInfo : subtitleLines) {
                                        lineInfo.setGestureInfo(info == null ? null : info.copy());
                                    }
                                }
                                // Choosing a gesture with an id of 0 or more while the current
                                // effect is not a handwriting animation switches the effect to 41.
                                if (info != null) {
                                    if (info.getId() >= 0) {
                                        if (!CaptionAnimationStyles.isHandWriteAnimation(av.getTextEffect())) {
                                            setTextEffect(41);
                                        }
                                    }
                                }
                            } else if (action == 52) {
                                float progress = (Float) object;
                                if (av.getSubtitles() != null) {
                                    for (Subtitle subtitle : av.getSubtitles()) {
                                        subtitle.setGestureSize(progress);
                                    }
                                }
                                if (subtitleLines != null) {
                                    for (LineInfo lineInfo : subtitleLines) {
                                        lineInfo.setGestureSize(progress);
                                    }
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onEdit(EditInfo editInfo) {

            }

            @Override
            public void onDeleteEditInfo(EditInfo editInfo) {
                // After confirmation, the edit info is only marked removed. It is not taken out of
                // any list here.
                new PromptDialog(activity, "确定删除吗？", (dialog, confirmed) -> {
                    dialog.dismiss();
                    if (confirmed) {
                        editInfo.setRemoved(true);
                    }
                }).show();
            }

            // Title moves, rotations and scales are written to the title's Subtitle only, so they
            // are kept in the AV. The id must match an existing title, since the result is used
            // without a null check.
            @Override
            public void onTitleOffsetXChange(String id, float offset) {
                Subtitle title = findTitleById(id);
                title.setOffsetX(offset);
            }

            @Override
            public void onTitleOffsetYChange(String id, float offset) {
                Subtitle title = findTitleById(id);
                title.setOffsetY(offset);
            }

            @Override
            public void onMove(CaptionStyle captionStyle) {
            }

            @Override
            public void onRotateChange(List<String> idList, int rotateDegree) {
                // The ids are put into a map used as a set, so each subtitle needs only one
                // constant-time check. Subtitles that are not in the set keep their values.
                HashMap<String, Boolean> hashMap = new HashMap<>();
                for (String id : idList) {
                    hashMap.put(id, true);
                }
                List<Subtitle> subtitles = av.getSubtitles();
                for (Subtitle word : subtitles) {
                    if (hashMap.containsKey(word.getId())) {
                        word.setRotateDegree(rotateDegree);
                    }
                }
            }

            @Override
            public void onScaleChange(List<String> idList, float scale) {
                HashMap<String, Boolean> hashMap = new HashMap<>();
                for (String id : idList) {
                    hashMap.put(id, true);
                }
                List<Subtitle> subtitles = av.getSubtitles();
                for (Subtitle word : subtitles) {
                    if (hashMap.containsKey(word.getId())) {
                        word.setScale(scale);
                    }
                }
            }

            @Override
            public void onOffsetXChange(List<String> idList, float offset) {
                HashMap<String, Boolean> hashMap = new HashMap<>();
                for (String id : idList) {
                    hashMap.put(id, true);
                }
                List<Subtitle> subtitles = av.getSubtitles();
                for (Subtitle word : subtitles) {
                    if (hashMap.containsKey(word.getId())) {
                        word.setOffsetX(offset);
                    }
                }
            }

            @Override
            public void onOffsetYChange(List<String> idList, float offset) {
                HashMap<String, Boolean> hashMap = new HashMap<>();
                for (String id : idList) {
                    hashMap.put(id, true);
                }
                List<Subtitle> subtitles = av.getSubtitles();
                for (Subtitle word : subtitles) {
                    if (hashMap.containsKey(word.getId())) {
                        word.setOffsetY(offset);
                    }
                }
            }

            @Override
            public void onTitleRotateChange(String id, int degree) {
                Subtitle title = findTitleById(id);
                title.setRotateDegree(degree);
            }

            @Override
            public void onTitleScaleChange(String id, float scale) {
                Subtitle title = findTitleById(id);
                title.setScale(scale);
            }

            @Override
            public void onLineInfoSelectChange() {
            }
        });

        // Handles action codes from the style, effect, background, music, voice and scale panels.
        // Actions that run inside decorateRx2 change the model and the lines inside execute and
        // leave onFinish empty. Background and scale actions call renderVideo. Actions 45, 51 and
        // 52 only change stored values.
        settingChangedListener = new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object object) {
                Logger.debug("weiyk", "SettingChangedListener=>action:" + action);
                switch (action) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 0:
                        if (PermissionUtils.hasPermission(activity)) {
                            PermissionUtils.requestPermission(activity);
                        } else {
                            animateMenuOut();
                        }
                        break;
                    // Actions 1, 2, 3 and 73 restyle all subtitles. Actions 2 and 3 call
                    // initCaption themselves, while setTextColors and the "g_" branch of
                    // applyTextStyle call it inside their own bodies.
                    case 1: {
                        MenuAction menuAction = (MenuAction) object;
                        decorateRx2("请稍候", new DecorateTask() {
                            @Override
                            public void execute() {
                                setTextColors(menuAction.getValue());
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                        break;
                    }
                    case 2: {
                        String typefacePath = (String) object;
                        decorateRx2("请稍候", new DecorateTask() {
                            @Override
                            public void execute() {
                                setTypeface2(typefacePath);
                                previewPlayer.initCaption();
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                        break;
                    }
                    case 3: {
                        MenuAction ma = (MenuAction) object;
                        decorateRx2("请稍候", new DecorateTask() {
                            @Override
                            public void execute() {
                                setGradientColors2(ma.getValue());
                                previewPlayer.initCaption();
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                        break;
                    }
                    case 4: {
                        MenuAction maskAction = (MenuAction) object;
                        setMask2(maskAction.getValue());
                        previewPlayer.initCaption();
                        break;
                    }
                    // Actions 7, 8, 10, 12 and 11 map to background types 1, 2, 4, 4 and 3. Type 3
                    // replaces only the RongTu image, and all of them render without starting
                    // playback.
                    case 7: {
                        MenuAction menuAction = (MenuAction) object;
                        setBackground(1, menuAction.getValue());
                        renderVideo(false);
                        break;
                    }
                    case 8: {
                        MenuAction menuAction = (MenuAction) object;
                        setBackground(2, menuAction.getValue());
                        renderVideo(false);
                        break;
                    }
                    case 10: {
                        MenuAction menuAction = (MenuAction) object;
                        setBackground(4, menuAction.getValue());
                        renderVideo(false);
                        break;
                    }
                    case 11: {
                        MenuAction menuAction = (MenuAction) object;
                        setBackground(3, menuAction.getValue());
                        renderVideo(false);
                        break;
                    }
                    case 12: {
                        MenuAction menuAction = (MenuAction) object;
                        setBackground(4, menuAction.getValue());
                        renderVideo(false);
                        break;
                    }
                    case 15: {
                        MenuAction menuAction = (MenuAction) object;
                        onEffectChange(menuAction.getAction(), menuAction.getValue());
                        break;
                    }
                    // An empty language value removes any translation. Otherwise the original
                    // subtitle text is sent to be translated into that language.
                    case 16: {
                        MenuAction menuAction = (MenuAction) object;
                        if (TextUtils.isEmpty(menuAction.getValue())) {
                            applyBilingual("");
                            break;
                        }
                        translate3(menuAction.getValue(), getAllSubtitleText());
                        break;
                    }
                    case 17: {
                        MenuAction menuAction = (MenuAction) object;
                        setTextEffect(Integer.parseInt(menuAction.getValue()));
                        break;
                    }
                    case 18: {
                        MenuAction menuAction = (MenuAction) object;
                        setTextEmoji(menuAction.getValue());
                        break;
                    }
                    case 19: {
                        StyleEntity entity = (StyleEntity) object;
                        applyStyle(entity);
                        break;
                    }
                    case 22: {
                        MenuAction menuAction = (MenuAction) object;
                        setBackground(5, menuAction.getValue());
                        renderVideo(true);
                        break;
                    }
                    case 23: {
                        MenuAction menuAction = (MenuAction) object;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            av.getTitles().get(selectedTitleIndex).setTitleTemplateId(menuAction.getValue());
                            renderTitles();
                        }
                        break;
                    }
                    case 24: {
                        MenuAction menuAction = (MenuAction) object;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            av.getTitles().get(selectedTitleIndex).setBorderWidth(Integer.parseInt(menuAction.getValue()));
                            renderTitles();
                        }
                        break;
                    }
                    case 25: {
                        MenuAction menuAction = (MenuAction) object;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            av.getTitles().get(selectedTitleIndex).setBorderColor(menuAction.getValue());
                            renderTitles();
                        }
                        break;
                    }
                    case 26: {
                        MenuAction menuAction = (MenuAction) object;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            // ACTION_CLEAR sets the shadow radius to 0 and anything else sets it
                            // to 5. The colour value is stored either way.
                            av.getTitles().get(selectedTitleIndex).setShadowRadius(menuAction.getAction() == MenuAction.ACTION_CLEAR ? 0 : 5);
                            av.getTitles().get(selectedTitleIndex).setShadowColor(menuAction.getValue());
                            renderTitles();
                        }
                        break;
                    }
                    case 27: {
                        MenuAction menuAction = (MenuAction) object;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            av.getTitles().get(selectedTitleIndex).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                            av.getTitles().get(selectedTitleIndex).setGradient(false);
                            av.getTitles().get(selectedTitleIndex).setColor(menuAction.getValue());
                            renderTitles();
                        }
                        break;
                    }
                    case 28: {
                        MenuAction menuAction = (MenuAction) object;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            String[] gradientColors = menuAction.getValue().split(",");
                            av.getTitles().get(selectedTitleIndex).setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
                            av.getTitles().get(selectedTitleIndex).setGradient(true);
                            av.getTitles().get(selectedTitleIndex).setGradientColors(gradientColors);
                            renderTitles();
                        }
                        break;
                    }
                    case 29: {
                        String path = (String) object;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()) {
                            av.getTitles().get(selectedTitleIndex).setTypeface(path);
                            renderTitles();
                        }

                        setTitleTypeface(path);
                        break;
                    }
                    case 30: {
                        MenuAction menuAction = (MenuAction) object;
                        if (selectedTitleIndex >= 0 && selectedTitleIndex < av.getTitles().size()
                                && !TextUtils.isEmpty(menuAction.getValue())) {
                            int size = Integer.parseInt(menuAction.getValue());
                            av.getTitles().get(selectedTitleIndex).setSize(size);
                            renderTitles();
                        }
                        break;
                    }
                    case 33: {
                        VoiceType voiceType = (VoiceType) object;
                        // A null or original voice type goes back to the audio path captured at
                        // load time. If that path is already in use, nothing is re-rendered.
                        if (voiceType == null || voiceType.isOrigin()) {
                            if (TextUtils.equals(audioPath, av.getAudioPath())) {
                                return;
                            }
                            av.setAudioPath(audioPath);
                            renderVideo(true);
                            return;
                        }
                        LoadingDialog2 mDialog = new LoadingDialog2(AudioSubtitleEditActivity.this, "音频转换中...");
                        mDialog.setCancelable(false);
                        mDialog.show();

                        String channel2AudioPath = audioPath;
                        // 检测音频的声道
                        MediaInfo info1 = new MediaInfo(audioPath);
                        // Mono audio is first converted to two channels in a sibling file whose
                        // name is prefixed with "channel2", so "/a/voice.mp3" becomes
                        // "/a/channel2voice.mp3". For stereo audio the path stays the original,
                        // which already exists, so no conversion runs.
                        if (info1.prepare() && info1.aChannels == 1) {
                            channel2AudioPath = new File(audioPath).getParent() + File.separator + "channel2" + new File(audioPath).getName();
                        }

                        String finalChannel2AudioPath = channel2AudioPath;
                        ObservableDecorator.decorate(rx.Observable.create(emitter -> {
                            // A converted file left from an earlier run is reused. The value
                            // emitted is not read by onNext, which always processes
                            // finalChannel2AudioPath.
                            if (new File(finalChannel2AudioPath).exists()) {
                                // 已经转成双声道则直接使用
                                emitter.onNext(finalChannel2AudioPath);
                            } else {
                                emitter.onNext(new AudioEditor().executeChangeAudioChannel(audioPath, finalChannel2AudioPath, 2));
                            }
                        })).subscribe(new rx.Observer() {
                            @Override
                            public void onNext(Object o) {
                                new VoiceProcessor(finalChannel2AudioPath, new VoiceProcessor.ProcessListener() {
                                    @Override
                                    public void onSuccess(String outputAudioPath) {
                                        // The loading dialog is cancelled on success, on
                                        // processing failure and on a conversion error. An empty
                                        // output path leaves the audio unchanged.
                                        mDialog.cancel();
                                        if (TextUtils.isEmpty(outputAudioPath)) return;
                                        av.setAudioPath(outputAudioPath);
                                        renderVideo(true);
                                    }

                                    @Override
                                    public void onFailure() {
                                        mDialog.cancel();
                                        showToast("转换失败");
                                    }
                                }).processVoice(voiceType);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                mDialog.cancel();
                                showToast("转换失败");
                            }
                        });
                        break;
                    }
                    case 35: {
                        Bundle bundle = (Bundle) object;
                        if (bundle != null) {
                            float orgVolume = bundle.getFloat("volume");
                            Music music = (Music) bundle.getSerializable("music");
                            applyMusic(orgVolume, music);
                        }
                        break;
                    }
                    case 42: {
                        int index = Integer.parseInt(((MenuAction) object).getValue());
                        // The panel sends an index, which is turned into a ratio and stored both
                        // in the field and on av before rendering.
                        scaleRatio = SettingScaleFragment.getRatioForIndex(index);
                        av.setScaleRatio(scaleRatio);
                        renderVideo(true);
                        break;
                    }
                    case 45: {
                        MenuAction sizeAction = (MenuAction) object;
                        setJumpIconSize(Integer.parseInt(sizeAction.getValue()));
                        break;
                    }
                    case 48: {
                        MenuAction sizeAction = (MenuAction) object;
                        decorateRx2("请稍候", new DecorateTask() {
                            @Override
                            public void execute() {
                                // The margin goes straight to the player and to every Subtitle, so
                                // it survives the next refreshLineInfos. The lines themselves are
                                // not changed here.
                                float margin = Float.parseFloat(sizeAction.getValue());
                                previewPlayer.setWordMargin(margin);
                                if (av.getSubtitles() != null) {
                                    for (Subtitle sub : av.getSubtitles()) {
                                        sub.setWordMargin(margin);
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                        break;
                    }
                    case 51: {
                        GestureInfo info = (GestureInfo) object;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setGestureInfo(info == null ? null : info.copy());
                            }
                        }
                        if (subtitleLines != null) {
                            for (LineInfo lineInfo : subtitleLines) {
                                lineInfo.setGestureInfo(info == null ? null : info.copy());
                            }
                        }
                        break;
                    }
                    case 52: {
                        float progress = (Float) object;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setGestureSize(progress);
                            }
                        }
                        if (subtitleLines != null) {
                            for (LineInfo lineInfo : subtitleLines) {
                                lineInfo.setGestureSize(progress);
                            }
                        }
                        break;
                    }
                    case 62: {
                        MenuAction spaceAction = (MenuAction) object;
                        decorateRx2("请稍后", new DecorateTask() {
                            @Override
                            public void execute() {
                                float space = Float.parseFloat(spaceAction.getValue());
                                previewPlayer.setLineMargin(space);
                                if (av.getSubtitles() != null) {
                                    for (Subtitle sub : av.getSubtitles()) {
                                        sub.setLineMargin(space);
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                        break;
                    }
                    case 73: {
                        MenuAction menuAction = (MenuAction) object;
                        decorateRx2("请稍候", new DecorateTask() {
                            @Override
                            public void execute() {
                                applyTextStyle(menuAction.getValue());
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                        break;
                    }

                    default:
                        break;
                }
            }
        };
        // This instance is assigned last, so it is the one that showTitleEdit and showTitleMenu
        // use.
        titleSettingView = new SettingTitleView(this, av.getDuration(), new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object object) {
                if (action == 0) {
                    if (PermissionUtils.hasPermission(activity)) {
                        PermissionUtils.requestPermission(activity);
                    } else {
                        animateMenuOut();
                        Subtitle subtitle = (Subtitle) object;
                        if (subtitle != null) {
                            onSubtitleEdited(subtitle);
                        }
                    }
                } else if (action == 134) {
                    Subtitle subtitle = (Subtitle) object;
                    if (subtitle != null) {
                        onSubtitleEdited(subtitle);
                    }
                }
            }
        });
        // A new project gets the default font and size before its lines are built, so the first
        // LineInfo objects already have them. Drafts keep their saved style.
        if (!getIntent().getBooleanExtra("isDraft", false)) {
            applyStyle(null);
        }
        refreshLineInfos();

        refreshTitleLineInfos();
        background = createBackground();
        rongTu = createRongTu();

        // The audio settings are rebuilt from the AV in the same units that applyMusic uses, so a
        // reopened draft plays its music range as it was saved.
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

        scaleRatio = av.getScaleRatio();

        applyLogo();

        // The template must exist before the player receives it, because every handler that adds
        // an image draw unit calls addDrawUnit on it.
        if (av.getMaterialTemplate() == null) {
            MaterialTemplate template = new MaterialTemplate();
            av.setMaterialTemplate(template);
        }

        operateListener = new MaterialTemplateTouchView.OperateListener() {
            @Override
            public void onDrawUnitSelected(MaterialTemplateTouchView templateTouchView, DrawUnit unit) {

            }

            @Override
            public void onDrawUnitPosChange(MaterialTemplateTouchView templateTouchView, DrawUnit unit) {

            }

            // A crop changes only the unit's crop percentage and redraws the touch view, without a
            // full render.
            @Override
            public void onDrawUnitCrop(MaterialTemplateTouchView view, ImgDrawUnit unit) {
                CropLansoPicLayerDialog dialog = new CropLansoPicLayerDialog(AudioSubtitleEditActivity.this);
                dialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                    @Override
                    public void onCropped(RectF rectF) {
                        unit.setCropPercent(rectF);
                        view.postInvalidate();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.setImgDrawUnit(unit);
                dialog.show();
            }

            @Override
            public void onReplacePic(MaterialTemplateTouchView templateTouchView, ImgDrawUnit unit) {
                MediaSelector selector = new MediaSelector(AudioSubtitleEditActivity.this);
                selector.selectElement(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String path) {
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            // The image is replaced inside an Rx2 observable while the progress
                            // dialog is shown. After the replacement the video is rendered again
                            // so the new image is drawn.
                            Observable<Boolean> observable = Observable.create(emitter -> {
                                unit.replacePath(activity, path);
                                emitter.onNext(Boolean.TRUE);
                            });
                            showProgressDialog(false, "素材导入中");
                            ObservableDecorator.decorateRx2(observable).subscribe(new Observer<Boolean>() {
                                @Override
                                public void onNext(Boolean aBoolean) {
                                    dismissProgressDialog();
                                    // after replace pic, need re-render
                                    renderVideo(false);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    dismissProgressDialog();
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onSubscribe(Disposable d) {

                                }
                            });
                        } else {
                            ToastUtils2.showShort(activity, "文件不存在，请选择其他素材！");
                        }
                    }
                });
            }

            @Override
            public void onSetTop(MaterialTemplateTouchView templateTouchView, DrawUnit unit) {

            }

            @Override
            public void onDrawUnitDelete(MaterialTemplateTouchView templateTouchView, DrawUnit unit) {
                new PromptDialog(AudioSubtitleEditActivity.this, "确定删除吗？", (dialog, ok) -> {
                    dialog.dismiss();
                    if (ok) {
                        // After confirmation, the unit is removed from the template and from the
                        // player, so the model and the preview stay in step.
                        av.getMaterialTemplate().removeDrawUnit(unit);
                        previewPlayer.onMaterialDrawUnitRemoved(unit);
                    }
                }).show();
            }

            @Override
            public void onTextWordEdit(MaterialTemplateTouchView templateTouchView, MaterialTextLineInfo textLineInfo) {

            }

            @Override
            public void onDrawUnitModify(MaterialTemplateTouchView templateTouchView, DrawUnit unit) {

            }

            @Override
            public void onAddKeyFrame(MaterialTemplateTouchView templateTouchView, DrawUnit unit) {

            }
        };

        previewPlayer.setMaterialTemplate(av.getMaterialTemplate(), operateListener);

        // The first render starts playback right away. Every field it reads has been set above.
        renderVideo(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 returns from the subtitle list editor with a replacement av, or none, and the
        // lines are always rebuilt. Request CAPTION_TEXT_EDIT returns from single-subtitle editing.
        if (requestCode == 1) {
            if (data != null) {
                // The replacement AV comes from the result intent. The lines are rebuilt even when
                // there is none, so the preview always matches av.
                av = (AV) data.getSerializableExtra("av");
            }
            refreshLineInfos();
            renderVideo(true);
        } else if (requestCode == RequestCode.CAPTION_TEXT_EDIT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isChange = data.getBooleanExtra("has_edit", false);
                Subtitle subtitle = (Subtitle) data.getSerializableExtra(
                        "subtitle");
                boolean applyAll = data.getBooleanExtra("apply_all", false);
                // With an edit, setSubtitles merges the returned subtitle into av, to all
                // subtitles when apply_all is set, and the lines are rebuilt only when a subtitle
                // came back. Without an edit, the existing lines are rendered again.
                if (isChange) {
                    Subtitle.setSubtitles(av, subtitle, applyAll);
                    if (subtitle != null) { // 编辑字幕
                        refreshAndRender(true);
                    }
                } else {
                    renderVideo(true);
                }
            }
        }
    }

    @Override
    protected void hideMenuContentLayout() {
        menuShown = false;
        int h = menuContentLayout.getHeight();
        float shy = h - menuLayout.getHeight();

        float h2 = previewPlayer.getHeight();
        float ry = (h2 - shy) / h2;
        previewPlayer.setPivotX(previewPlayer.getWidth() / 2);
        // The pivot is the top centre, so the preview shrinks and grows toward its top edge and
        // stays clear of the panel below.
        previewPlayer.setPivotY(0);

        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", -shy, 0);
        ObjectAnimator previewScaleX = ObjectAnimator.ofFloat(previewPlayer, "scaleX", ry, 1);
        ObjectAnimator previewScaleY = ObjectAnimator.ofFloat(previewPlayer, "scaleY", ry, 1);
        Animator animator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, h);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(bottomAnimator, previewScaleX, previewScaleY, animator);
        animatorSet.start();
    }

    @Override
    protected void showMenuContent(View view) {
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(view);

        int h = ScreenUtils.dp2px(this, 200);
        float shy = h - menuLayout.getHeight();

        float h2 = previewPlayer.getHeight();
        float ry = (h2 - shy) / h2;
        previewPlayer.setPivotX(previewPlayer.getWidth() / 2);
        previewPlayer.setPivotY(0);

        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, -shy);
        ObjectAnimator previewScaleX = ObjectAnimator.ofFloat(previewPlayer, "scaleX", 1, ry);
        ObjectAnimator previewScaleY = ObjectAnimator.ofFloat(previewPlayer, "scaleY", 1, ry);
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", h, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(bottomAnimator, previewScaleX, previewScaleY, animator);
        animatorSet.start();
    }

    /**
     * Playback is paused and the title panel opened. A null title becomes a new title with id "-1"
     * that spans the whole duration, which onSubtitleEdited treats as a new title.
     */
    private void showTitleEdit(Subtitle subtitle) {
        pausePlayers();

        showTitleMenu();
        if (subtitle == null) {
            subtitle = new Subtitle();
            subtitle.setId("-1");
            subtitle.setStartTimeMs(0L);
            subtitle.setEndTimeMs(av.getDuration());
        }
        lastSubtitle = subtitle;
        titleSettingView.setSubtitle(subtitle);
    }

    private void showTitleMenu() {
        // If any panel is already showing, the method returns without adding the title panel and
        // without setting titleMode. Only the subtitle is then handed to the title view.
        if (menuContentLayout.getChildCount() > 0) return;

        menuContentLayout.addView(titleSettingView);
        titleMode = true;
        menuContentLayout.setVisibility(View.VISIBLE);

        int dp = ScreenUtils.dp2px(this, 366);
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", dp, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator);
        animatorSet.start();
    }


    private void composeVideo(int resolution, int frameRate) {
        // The output size is worked out from the resolution value and the preview canvas size.
        // Each progress callback updates the dialog text with the percentage.
        int[] size = getComposeDestSize(resolution, previewPlayer.getCanvasWidth(), previewPlayer.getCanvasHeight());
        previewPlayer.startCompose(size[0], size[1], frameRate, new OnBridaTixSDKProgressListener() {
            @Override
            public void onBridaTixSDKProgress(long pts, int percent) {
                Logger.debug("weiyk", "合成视频：progress = l : " + pts + " , progress : " + percent);
                showProgressDialog("视频合成中，进度" + percent + "%");
            }
        }, new OnBridaTixSDKCompletedListener() {
            @Override
            public void onBridaTixSDKCompleted(final String path) {
                dismissProgressDialog();
                Logger.debug("weiyk", "合成视频：" + path);
                // A non-empty output path opens the preview screen, with the first title's text as
                // its title or "" when there are no titles. An empty path or an error shows a
                // failure message.
                if (!TextUtils.isEmpty(path)) {
                    String title = "";
                    if (av != null && av.getTitles().size() > 0) {
                        title = av.getTitles().get(0).getText();
                    }
                    VideoPreviewActivity.start(activity, path, title, 2, true);
                } else {
                    showToast("视频合成失败，请重试~");
                }
            }
        }, new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int errorInfo) {
                dismissProgressDialog();
                showToast("视频合成失败，请重试~");
            }
        });
    }

    /**
     * Earlier translations, marked foreign, are removed first, so translating again replaces them
     * instead of adding more. Empty text only removes them and sets effect 0.
     */
    private void applyBilingual(String text) {
        if (av.getSubtitles() == null) {
            return;
        }
        for (Iterator<Subtitle> it = av.getSubtitles().iterator(); it.hasNext(); ) {
            Subtitle subtitle = it.next();
            if (subtitle.isforeign()) {
                it.remove();
            }
        }
        Logger.debug("weiyk", "双语前字幕数：" + av.getSubtitles().size());
        if (!TextUtils.isEmpty(text)) {
            String regex = "[,.;?!，。；？！、]";
            Pattern pattern = Pattern.compile(regex);
            // The translation is split at ASCII and CJK punctuation. Java drops empty pieces at
            // the end, so "a,\nb," splits into "a" and "\nb". Piece i is paired with subtitle i,
            // extra pieces are ignored, and later subtitles without a piece get no copy.
            String[] sentences = pattern.split(text);
            // A snapshot is iterated because the copies are added to av's own list inside the
            // loop.
            List<Subtitle> subtitles = new ArrayList<>(av.getSubtitles());
            if (sentences.length > 0) {
                for (int i = 0; i < subtitles.size(); i++) {
                    subtitles.get(i).setKaraoke(false);
                    if (i < sentences.length) {
                        Subtitle subtitleCopy = (Subtitle) subtitles.get(i).clone();
                        // In RENDER_MODE_WORD each letter has its own style. The translated text
                        // gets one style per character, reusing the old letter styles in a cycle.
                        // With 2 old styles and a 5-character translation, the styles run
                        // 0,1,0,1,0. Without letter styles, the copy falls back to
                        // RENDER_MODE_NORMAL.
                        if (subtitleCopy.isWordEdit()) {
                            List<SubtitleStyle> letters = subtitleCopy.getSubLetters();
                            if (letters != null && letters.size() > 0) {
                                ArrayList<SubtitleStyle> newSubLetters = new ArrayList<>();
                                String translate = sentences[i].trim();
                                for (int j = 0; j < translate.length(); j++) {
                                    SubtitleStyle oldLetter = letters.get(j % letters.size());
                                    SubtitleStyle newLetter = oldLetter.copy();
                                    newLetter.setText("" + translate.charAt(j));
                                    newSubLetters.add(newLetter);
                                }
                                subtitleCopy.setSubLetters(newSubLetters);
                            } else {
                                subtitleCopy.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                            }
                        }
                        subtitleCopy.setIsforeign(true);
                        subtitleCopy.setKaraoke(false);
                        // The copy is 70 percent of the original size, so 72 becomes 50. Its id
                        // gets the suffix "_f", and it is added at the end of the list.
                        int size = (int) (subtitleCopy.getSize() * 0.7);
                        subtitleCopy.setSize(size);
                        // The copy's text is the untrimmed piece, while its letter styles above
                        // were built from the trimmed piece.
                        subtitleCopy.setText(sentences[i]);
                        subtitleCopy.setId(subtitles.get(i).getId() + "_f");
                        Logger.debug("weiyk", "译文：" + subtitleCopy.toString());
                        av.getSubtitles().add(subtitleCopy);
                    }
                }
                // Effect 22 is set only when the split gave at least one piece. The lines are then
                // rebuilt from the changed subtitles.
                av.setTextEffect(22);
            }
        } else {
            av.setTextEffect(0);
        }
        Logger.debug("weiyk", "双语后字幕数：" + av.getSubtitles().size());
        refreshAndRender(false);
    }

    /**
     * Action 13 adds the chosen image as a draw unit 300 wide, with the preview's aspect ratio,
     * that is visible for the whole video. A 1080x1920 preview gives a height of 533.3. The video
     * is rendered again after the unit is added.
     */
    private void showAnnouncerMenu() {
        SettingHandDrawAnnouncerView view = new SettingHandDrawAnnouncerView(this);
        view.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object object) {
                if (action == -1) {
                    hideMenuContentLayout();
                } else if (action == 13) {
                    if (object instanceof MenuAction) {
                        MenuAction menuAction = (MenuAction) object;
                        decorateRx2(new DecorateTask() {
                            @Override
                            public void execute() {
                                float h = previewPlayer.getHeight() * 300.0F / previewPlayer.getWidth();
                                ImgDrawUnit img = ImgDrawUnit.createImgDrawUnit(AudioSubtitleEditActivity.this, menuAction.getValue(), 300.0F, h);
                                setDrawUnitTime(img);
                                av.getMaterialTemplate().addDrawUnit(img);
                            }

                            @Override
                            public void onFinish() {
                                renderVideo(false);
                            }
                        });
                    }
                }
            }
        });
        showMenuContent(view);
    }

    /**
     * Works like showAnnouncerMenu, but the panel is set up through setUpForHuaiJiuPerson and the
     * add action is 136.
     */
    private void showHuaiJiuMenu() {
        SettingBackgroundView view = new SettingBackgroundView(this);
        view.setUpForHuaiJiuPerson(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object object) {
                if (action == -1) {
                    hideMenuContentLayout();
                } else if (action == 136) {
                    if (object instanceof MenuAction) {
                        MenuAction menuAction = (MenuAction) object;
                        decorateRx2(new DecorateTask() {
                            @Override
                            public void execute() {
                                float h = previewPlayer.getHeight() * 300.0F / previewPlayer.getWidth();
                                ImgDrawUnit img = ImgDrawUnit.createImgDrawUnit(AudioSubtitleEditActivity.this, menuAction.getValue(), 300.0F, h);
                                setDrawUnitTime(img);
                                av.getMaterialTemplate().addDrawUnit(img);
                            }

                            @Override
                            public void onFinish() {
                                renderVideo(false);
                            }
                        });
                    }
                }
            }
        });
        showMenuContent(view);
    }

    /**
     * The picked file must exist. Otherwise a message is shown and nothing is added.
     */
    private void selectImgDrawUnit() {
        MediaSelector selector = new MediaSelector(this);
        selector.selectElement(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String path) {
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    decorateRx2(new DecorateTask() {
                        @Override
                        public void execute() {

                            float h = previewPlayer.getHeight() * 300.0F / previewPlayer.getWidth();
                            ImgDrawUnit img = ImgDrawUnit.createImgDrawUnit(AudioSubtitleEditActivity.this, path, 300.0F, h);
                            setDrawUnitTime(img);
                            av.getMaterialTemplate().addDrawUnit(img);
                        }

                        @Override
                        public void onFinish() {
                            renderVideo(false);
                        }
                    });
                } else {
                    ToastUtils2.showShort(activity, "文件不存在，请选择其他素材！");
                }
            }
        });
    }

    /**
     * Same flow as the other image panels, with 53 as the add action.
     */
    private void showStickerMenu() {
        SettingStickerView view = new SettingStickerView(this);
        view.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int action, Object object) {
                if (action == -1) {
                    hideMenuContentLayout();
                } else if (action == 53) {
                    if (object instanceof MenuAction) {
                        MenuAction menuAction = (MenuAction) object;
                        decorateRx2(new DecorateTask() {
                            @Override
                            public void execute() {

                                float h = previewPlayer.getHeight() * 300.0F / previewPlayer.getWidth();
                                ImgDrawUnit materialItem = ImgDrawUnit.createImgDrawUnit(AudioSubtitleEditActivity.this, menuAction.getValue(), 300.0F, h);
                                setDrawUnitTime(materialItem);
                                av.getMaterialTemplate().addDrawUnit(materialItem);
                            }

                            @Override
                            public void onFinish() {
                                renderVideo(false);
                            }
                        });
                    }
                }
            }
        });
        showMenuContent(view);
    }

    /**
     * Nothing is sent when there is no original text. The text is always translated from "cn" into
     * the given language. A response with data goes to applyBilingual, and a response without data
     * or an error shows the same message. The progress dialog is dismissed on every one of these
     * paths.
     */
    public void translate3(String lang, String allSubtitles) {
        if(TextUtils.isEmpty(allSubtitles)) return;

        showProgressDialog();
        TranslateParams params = new TranslateParams();
        params.setFromLang("cn");
        params.setToLang(lang);
        params.setSource(allSubtitles);
        ObservableDecorator.decorateRx2(ResourceRequest.get().translate(params)).subscribe(new ApiObserver<TranslateResponse>() {
            @Override
            public void onResult(TranslateResponse translateResponse) {
                dismissProgressDialog();
                TranslateData d = translateResponse.getData();
                if (d != null) {
                    applyBilingual(d.getDestination());
                } else {
                    showToast("服务连接失败，请稍后重试~");
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dismissProgressDialog();
                showToast("服务连接失败，请稍后重试~");
            }
        });
    }
}
