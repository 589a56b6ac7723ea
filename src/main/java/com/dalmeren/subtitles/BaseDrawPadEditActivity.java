/*
 * Backs a subtitle video editing screen that keeps two synchronized copies of the caption state:
 * the Subtitle models held by av, and the LineInfo lists rebuilt from them, which the
 * DrawPadViewPlayer renders. initData reads av from the launching intent and derives the line
 * infos, background, audio config and sticker/announcer time ranges. initViews binds the views and
 * registers the player listeners. Setting panels opened by openMenu report numeric menu codes to
 * menuListener or to panel-specific listeners. Each handler writes the change into both copies,
 * then asks the player either to rebuild captions (initCaption) or to restart the whole preview
 * (refreshPreview). Panels slide in over a shrinking player through showMenuContentAnimated and
 * leave through hideMenuContentLayout.
 */
package com.dalmeren.subtitles;

import animation.OpenAnimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import utils.BitmapFileUtils;
import com.blankj.utilcode.util.FileUtils;
import app.util.JsonUtils;
import app.util.Logger;
import utils.PermissionUtils;
import util.PinyinConverter;
import app.resource.ResourceUtils;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.CacheData;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.RequestCode;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AVBackground;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingColorView;
import com.dalmeren.subtitles.subviews.SettingEffectView;
import com.dalmeren.subtitles.subviews.SettingHandDrawAnnouncerView;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.subtitles.subviews.SettingOpenAnimationView;
import com.dalmeren.subtitles.subviews.SettingScaleFragment;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.subtitles.subviews.SettingStickerView;
import com.dalmeren.subtitles.subviews.SettingTitleView;
import com.dalmeren.subtitles.subviews.SettingWordKadianView;
import com.dalmeren.text.view.CropLansoPicLayerDialog;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.view.CommonProgressBar;
import com.dalmeren.view.LineInfoListView;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.ApngObject;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.ColorBackground;
import com.valnero.animation.data.EditInfo;
import com.valnero.animation.data.GifBackground;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.LogoInfo;
import com.valnero.animation.data.MvBackground;
import com.valnero.animation.data.ParticleInfo;
import com.valnero.animation.data.RongTu;
import com.valnero.animation.data.Video3D;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.data.WordProgress;
import com.valnero.animation.utils.EditTextUtils;
import com.valnero.animation.widget.ApngView;
import com.valnero.animation.widget.DrawPadViewPlayer;
import com.valnero.animation.widget.LinesDrawArea;
import com.valnero.animation.widget.handdraw.GestureInfo;
import com.valnero.animation.widget.handdraw.StickerRangeInfo;
import com.valnero.animation.widget.handdraw.TimeRangeInfo;

import app.editor.model.MenuAction;
import app.editor.model.SubtitleStyle;
import app.editor.model.TranslateData;
import app.editor.model.TranslateParams;
import app.editor.model.TranslateResponse;

import app.util2.ToastUtils2;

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

import io.reactivex.disposables.Disposable;

import pl.droidsonroids.gif.GifDrawable;

import callback.SettingChangedListener;

import logo.LogoSetting;

import io.reactivex.Observer;
import io.reactivex.Emitter;
import io.reactivex.Observable;

/**
 * Base editing activity. Subclasses reach its protected state and call openMenu, refreshPreview,
 * editSubtitle, cropBackground and composeVideo. Most private handlers assume initData has already
 * run, because they read av and the announcer and sticker lists without null checks on av itself.
 */
public class BaseDrawPadEditActivity extends BaseActivity {
    protected DrawPadViewPlayer drawPadPlayer;
    protected CommonProgressBar progressBar;
    protected LinearLayout bottomLayout;
    protected ViewGroup menuListView;
    protected LinearLayout menuContentLayout;
    /**
     * Ratio passed to the player on every refresh. It also centres new stickers and shapes the
     * crop dialog. It is loaded from av in initData and replaced by menu code 42 through
     * SettingScaleFragment.getRatioForIndex.
     */
    protected float scaleRatio = 0;
    /**
     * Only its style and duration are read. refreshPreview pushes both to the player, so a style
     * changed by menu code 43 takes effect on the next refresh.
     */
    protected OpenAnimation openAnimation = new OpenAnimation();
    protected AV av;
    /**
     * Render copies of av.getSubtitles(), rebuilt in the same order by reloadSubtitleLineInfos.
     * applyLineBeginTimes and applyWordProgress pair entry i here with entry i of the subtitle
     * list, so the two lists must stay the same length and order.
     */
    protected ArrayList<LineInfo> lineInfos = new ArrayList<>();
    /**
     * Render copies of av.getTitles(). Unlike lineInfos, they are matched to titles by id rather
     * than by position.
     */
    protected ArrayList<LineInfo> titleLineInfos = new ArrayList<>();
    /**
     * Main background built by createBackground. It stays null until initData runs, and
     * cropBackground refuses to run while it is null.
     */
    protected VideoBackground background;
    /**
     * Separate background layer stored under av's rong-tu background and rebuilt by createRongTu
     * whenever setBackground receives type 3.
     */
    protected RongTu rongTu;
    protected Video3D video3D;
    /**
     * Length in seconds, 10 by default. applyAudio replaces it with the audio duration. Callers
     * multiply it by 1000 to get the millisecond values given to av, to new sticker ranges and to
     * the title panel.
     */
    protected float duration = 10f;
    /**
     * Shared list of sticker and announcer ranges. reloadAnnouncers takes entries with scene id
     * "scene_id_1" and reloadStickers takes those with "scene_id_0". Delete handlers remove
     * entries by the range object an ApngObject holds.
     */
    protected ArrayList<TimeRangeInfo> timeRanges = new ArrayList<>();
    /**
     * Created in initData. The reload methods call clear() on both lists, so refreshPreview must
     * not run before initData.
     */
    protected ArrayList<ApngObject> announcers;
    protected ArrayList<ApngObject> stickers;
    /**
     * Set back to false at the end of applyAudio.
     */
    protected boolean busy = false;
    protected SettingTitleView titleSettingView;
    protected AudioConfig audioConfig;
    /**
     * Non-null only while the panel from showWordKadian is open. The player progress callback
     * feeds it the playback time, and its close code resets it to null.
     */
    private SettingWordKadianView wordKadianView;
    /**
     * Decoded again by createJumpIcon on every refreshPreview and updateJumpIcon, then handed to
     * the player.
     */
    protected Bitmap jumpIcon;
    protected VideoEditor videoEditor = new VideoEditor();
    /**
     * Set true when showMenuContentAnimated opens a panel and false when hideMenuContentLayout
     * starts closing it.
     */
    protected boolean menuShown = false;

    /**
     * Clears and rebuilds lineInfos from av.getSubtitles() in list order, which keeps the index
     * pairing other methods rely on. A null subtitle list leaves lineInfos empty. av must already
     * be set.
     */
    protected void reloadSubtitleLineInfos() {
        lineInfos.clear();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle s : subtitles) {
                LineInfo lineInfo = Subtitle.subtitle2LineInfo(this, s);
                lineInfos.add(lineInfo);
            }
        }

    }

    /**
     * Same rebuild for titles. It is only called from initData; later title changes update
     * titleLineInfos in place.
     */
    private void reloadTitleLineInfos() {
        titleLineInfos.clear();
        List<Subtitle> subtitles = av.getTitles();
        if (subtitles != null) {
            for (Subtitle s : subtitles) {
                LineInfo lineInfo = Subtitle.subtitle2LineInfo(this, s);
                titleLineInfos.add(lineInfo);
            }
        }
    }

    /**
     * A title whose id is "-1" is new; editSubtitle creates such a placeholder. An existing title
     * is re-aligned and its LineInfo is updated in place, followed by a light title re-init. A new
     * title gets an id and hand-draw defaults and is appended to both lists, followed by a full
     * refreshPreview.
     */
    protected void saveTitle(Subtitle title) {
        String id = null;
        if (!TextUtils.equals(title.getId(), "-1")) {
            id = title.getId();
            // The title's current on-canvas area and the canvas size go to onAlignIndexChange
            // before the LineInfo is rebuilt, so the LineInfo picks up whatever that call changes
            // on the title.
            RectF drawArea = drawPadPlayer.getTitleDrawArea(id);
            Subtitle.onAlignIndexChange(drawArea, title, drawPadPlayer.getCanvasWidth(), drawPadPlayer.getCanvasHeight());
            for (LineInfo lineInfo : titleLineInfos) {
                if (TextUtils.equals(lineInfo.getId(), id)) {
                    // The overload writes into the existing LineInfo instead of creating a new
                    // one. Only the first LineInfo with the id is updated.
                    Subtitle.subtitle2LineInfo(this, lineInfo, title);
                    break;
                }
            }
            // Only title captions are re-initialized here; subtitles and the playing video are
            // left alone.
            drawPadPlayer.initTitleCaptions();
        } else {
            // A new title with empty text is dropped without feedback, and neither list changes.
            if (TextUtils.isEmpty(title.getText())) return;
            // The "-1" marker must be replaced before the title is stored. Otherwise a later save
            // would treat it as new again and add a duplicate.
            title.updateId();
            title.setEffectType(41);
            title.setGestureSize(0.5f);
            // Default hand-draw gesture for new titles. Its numeric arguments are passed through
            // unchanged to GestureInfo.
            GestureInfo gestureInfo = new GestureInfo(0, "penhand1", 699, 1200, 42, 182, true);
            title.setGestureInfo(gestureInfo);
            LineInfo lineInfo = Subtitle.subtitle2LineInfo(this, title);
            titleLineInfos.add(lineInfo);
            // This assumes av.getTitles() is non-null; reloadTitleLineInfos allows null, but this
            // line does not.
            av.getTitles().add(title);
            refreshPreview(false);
        }
    }

    /**
     * Chooses the emoji name in order: av's own text emoji if set, else the value of entry 1 of
     * CacheData.textEmojiList when that list has at least two entries, else "". For example, with
     * no av emoji and a three-entry cache list, the name comes from index 1. ResourceUtils turns
     * the name into a drawable id, which is decoded as a bitmap.
     */
    private Bitmap createJumpIcon() {
        String value = !TextUtils.isEmpty(av.getTextEmoji()) ? av.getTextEmoji() : CacheData.textEmojiList.size() > 1 ? CacheData.textEmojiList.get(1).getValue() : "";
        int resId = ResourceUtils.getDrawableId(value);
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * Returns null when av is null, when there is no rong-tu background, or when its value is
     * empty. Otherwise the value is a drawable name that is resolved and decoded into the RongTu
     * bitmap.
     */
    private RongTu createRongTu() {
        if (av != null) {
            AVBackground rongTuBg = av.getRongTuBackground();
            if (rongTuBg != null && !TextUtils.isEmpty(rongTuBg.getValue())) {
                return new RongTu(ResourceUtils.decodeBitmap(ResourceUtils.getDrawableId(rongTuBg.getValue())));
            }
        }
        return null;
    }

    /**
     * 刷新预览
     */
    protected void refreshPreview(boolean reloadTextAnim) {
        jumpIcon = createJumpIcon();
        decorateRx2("素材导入中", new DecorateTask() {
            @Override
            public void execute() {
                drawPadPlayer.setScaleRatio(scaleRatio);
                drawPadPlayer.setDurationS(duration);
                drawPadPlayer.setOpenAnimationType(openAnimation.getOpenAnimationStyle());
                drawPadPlayer.setOpenAnimationDuration(openAnimation.getOpenAnimationDuration());
                // Sorting uses TimeRangeInfo's own ordering. The announcer and sticker lists built
                // next inherit that order.
                Collections.sort(timeRanges);
                //动态素材
                reloadAnnouncers();
                bindAnnouncerPositions();
                //贴纸
                reloadStickers();
                bindStickerPositions();
                //字幕动画
                drawPadPlayer.initTextAnimation(lineInfos, titleLineInfos, av.getTextEffect(), jumpIcon);
                // Every refresh caches av. saveDraftAndExit later clears this cache by saving
                // null.
                LocalData.get().saveCacheAV(av);
            }

            @Override
            public void onFinish() {
                // Playback restarts from av's video and audio paths with the current caption
                // lists, background layers and audio config.
                drawPadPlayer.restartVideo(av.getVideoPath(), av.getAudioPath(), lineInfos, titleLineInfos, av.getTextEffect(), jumpIcon,
                        reloadTextAnim, background, rongTu, audioConfig,
                        null, av.isKaraok2Line());
                // The bar is paused here. The player's prepared callback starts it again once the
                // restarted video is ready.
                progressBar.pause();
            }
        });
    }

    /**
     * onChange copies a dragged announcer's area back into av's matching entry. onDelete asks for
     * confirmation, then removes the announcer from the list, from av and from timeRanges. The
     * loop breaks right after removing, so the for-each iterator is not advanced over a modified
     * list, which would throw ConcurrentModificationException.
     */
    private void bindAnnouncerPositions() {
        drawPadPlayer.setApngPos(announcers, new ApngView.ChangeListener() {
            @Override
            public void onChange(ApngObject apngObject) {
                String id = apngObject.getId();
                RectF drawArea = apngObject.getDrawArea();
                // This assumes av still holds an announcer with this id.
                av.getAnnouncer(id).setDrawArea(drawArea);
            }

            @Override
            public void onActiveChange(ApngObject apngObject) {

            }

            @Override
            public void onDelete(ApngObject apngObject) {
                new PromptDialog(BaseDrawPadEditActivity.this, "确定删除吗？", (dialog, isOk) -> {
                    dialog.dismiss();
                    if (isOk) {
                        for (ApngObject a : announcers) {
                            if (TextUtils.equals(a.getId(), apngObject.getId())) {
                                announcers.remove(a);
                                av.removeAnnouncer(apngObject.getId());
                                // The range object owned by the ApngObject is removed, so
                                // timeRanges must hold that same instance. reloadAnnouncers builds
                                // each ApngObject from the timeRanges entry itself.
                                timeRanges.remove(a.getApngPos());
                                break;
                            }
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Rebuilds announcers from timeRanges entries tagged "scene_id_1". The cast holds because
     * initData and createAnnouncerObject only put StickerRangeInfo into timeRanges.
     */
    private void reloadAnnouncers() {
        announcers.clear();
        for (int i = 0; i < timeRanges.size(); i++) {
            if (TextUtils.equals(timeRanges.get(i).getSceneId(), "scene_id_1")) {
                ApngObject apngObject = new ApngObject(this, (StickerRangeInfo) timeRanges.get(i));
                announcers.add(apngObject);
            }
        }
    }

    /**
     * Sticker twin of bindAnnouncerPositions: drags update av's sticker area by id, and confirmed
     * deletes clear the list, av and timeRanges in one pass that stops at the first id match.
     */
    private void bindStickerPositions() {
        drawPadPlayer.setStickerPos(stickers, new ApngView.ChangeListener() {
            @Override
            public void onChange(ApngObject apngObject) {
                String id = apngObject.getId();
                RectF drawArea = apngObject.getDrawArea();
                av.getSticker(id).setDrawArea(drawArea);
            }

            @Override
            public void onActiveChange(ApngObject apngObject) {

            }

            @Override
            public void onDelete(ApngObject apngObject) {
                new PromptDialog(BaseDrawPadEditActivity.this, "确定删除吗？", (dialog, isOk) -> {
                    dialog.dismiss();
                    if (isOk) {
                        for (ApngObject a : stickers) {
                            if (TextUtils.equals(a.getId(), apngObject.getId())) {
                                stickers.remove(a);
                                av.removeSticker(apngObject.getId());
                                timeRanges.remove(a.getApngPos());
                                break;
                            }
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Rebuilds stickers from entries tagged "scene_id_0", the tag createStickerObject assigns.
     */
    private void reloadStickers() {
        stickers.clear();
        for (int i = 0; i < timeRanges.size(); i++) {
            if (TextUtils.equals(timeRanges.get(i).getSceneId(), "scene_id_0")) {
                ApngObject apngObject = new ApngObject(this, (StickerRangeInfo) timeRanges.get(i));
                stickers.add(apngObject);
            }
        }
    }

    /**
     * Returns null only when av is null. Otherwise the default is a black ColorBackground,
     * replaced by type: 1 is a colour string, 2 a bitmap decoded from a file path, 4 a GIF path, 5
     * a video. Other stored types, such as 6, keep the black default but still receive the crop
     * rectangle.
     */
    private VideoBackground createBackground() {
        VideoBackground mVideoBackground = null;
        if (av != null) {
            mVideoBackground = new ColorBackground("#000000");
            AVBackground avBackground = av.getBackground();
            if (avBackground != null && !TextUtils.isEmpty(avBackground.getValue())) {
                if (avBackground.getType() == 1) {
                    mVideoBackground = new ColorBackground(avBackground.getValue());
                } else if (avBackground.getType() == 2) {
                    mVideoBackground = new BitmapBackground(BitmapFactory.decodeFile(avBackground.getValue()));
                } else if (avBackground.getType() == 4) {
                    mVideoBackground = new GifBackground(0);
                    ((GifBackground) mVideoBackground).setPath(avBackground.getValue());
                } else if (avBackground.getType() == 5) {
                    // For type 5 the video track is extracted with executeGetVideoTrack. If that
                    // returns null, the original file path is used directly.
                    String trackPath = videoEditor.executeGetVideoTrack(avBackground.getValue());
                    if (trackPath != null) {
                        mVideoBackground = new MvBackground(trackPath);
                    } else {
                        mVideoBackground = new MvBackground(avBackground.getValue());
                    }
                }
                // The stored crop is four fractions: left, top, right, bottom. setBackground
                // resets it to 0, 0, 1, 1, which is the full frame. The array must have at least
                // four entries.
                mVideoBackground.setCropPercent(new RectF(avBackground.getCropRect()[0], avBackground.getCropRect()[1], avBackground.getCropRect()[2], avBackground.getCropRect()[3]));
            }
        }
        return mVideoBackground;
    }

    /**
     * The map goes from line id to a begin time 1000 times larger than LineInfo units, hence each
     * division by 1000. A moved line also ends the line before it at the new begin. For example,
     * the previous line begins at 2000 and the new value is 5000000: the previous duration becomes
     * 3000 and its subtitle ends at 5000. A null or empty map returns before the progress bar is
     * invalidated.
     */
    private void applyLineBeginTimes(HashMap<String, Long> lineProgresses) {
        if (lineProgresses == null || lineProgresses.isEmpty()) return;
        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo lineInfo = lineInfos.get(i);
            // Pairing by index assumes lineInfos mirrors av.getSubtitles() one to one.
            Subtitle subtitle = av.getSubtitles().get(i);
            if (lineProgresses.containsKey(lineInfo.getId())) {
                // The value is present because of the containsKey check above. Null entries are
                // not expected.
                Long beginTime = lineProgresses.get(lineInfo.getId());
                //更新当前行的开始时间
                lineInfo.setBeginTime(beginTime / 1000);
                subtitle.setStartTimeMs(beginTime / 1000);
                //重置上一行的结束时间
                int fromPosition = i - 1;
                // For i of at least 1 the upper bound always holds, so this only excludes the
                // first line, which has no predecessor.
                if (fromPosition >= 0 && fromPosition < lineInfos.size()) {
                    LineInfo preInfo = lineInfos.get(fromPosition);
                    Subtitle preSubtitle = av.getSubtitles().get(fromPosition);
                    // The previous line is changed only when the new begin is strictly later than
                    // its own. This avoids a zero or negative duration.
                    if (beginTime / 1000 > preInfo.getBeginTime()) {
                        preInfo.setDuration(beginTime / 1000 - preInfo.getBeginTime());
                        preSubtitle.setEndTimeMs(beginTime / 1000);
                    }
                }
            }
        }
        // The progress bar's line list is redrawn so it shows the new begin times.
        onLineKadianFinish();
    }

    /**
     * The map goes from line id to one timestamp per character, in LineInfo time units times 1000.
     * Each character gets a [begin, end] fraction of its line: begin is (stamp minus line begin)
     * over duration, and end is the next character's begin or 1.0 for the last. For example, a
     * line at 1000 lasting 2000 with stamps 1000000, 1500000, 2000000 gives [0, 0.25], [0.25,
     * 0.5], [0.5, 1].
     */
    private void applyWordProgress(HashMap<String, ArrayList<Long>> wordProgresses) {
        if (wordProgresses == null || wordProgresses.isEmpty()) return;
        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo lineInfo = lineInfos.get(i);
            Subtitle subtitle = av.getSubtitles().get(i);
            ArrayList<Long> wordProgress = wordProgresses.get(lineInfo.getId());
            // Newlines are removed before splitting, and an emoji counts as a single character, so
            // the count of characters matches the count of stamps.
            ArrayList<String> chars = EditTextUtils.splitStrWidthEmoji(lineInfo.getStr().replace("\n", ""));
            // A line with no entry or with fewer stamps than characters keeps its old ranges
            // untouched.
            if (wordProgress == null || wordProgress.size() < chars.size()) continue;
            // Existing ranges are cleared rather than appended to, so applying progress twice
            // replaces the earlier result.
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
            // This local duration shadows the seconds field of the same name. Both values are
            // scaled by 1000L in long arithmetic to match the stamp units.
            long beginTime = lineInfo.getBeginTime() * 1000L;
            long duration = lineInfo.getDuration() * 1000L;
            for (int j = 0; j < chars.size(); j++) {
                String word = EditTextUtils.getWord(chars, j);
                float begin = (wordProgress.get(j) - beginTime) * 1.0f / duration;
                float end;
                if (j + 1 < chars.size()) {
                    end = (wordProgress.get(j + 1) - beginTime) * 1.0f / duration;
                } else {
                    end = 1.0f;
                }
                // The LineInfo and the Subtitle receive separate WordProgress objects with equal
                // values, so later edits to one list do not reach the other.
                lineInfo.getWordProgressRange().add(new WordProgress(word, new float[]{begin, end}));
                subtitle.getWordProgressRange().add(new WordProgress(word, new float[]{begin, end}));
            }
        }
    }


    /**
     * Handles edits made directly on the player canvas. Group callbacks carry a list of caption
     * ids and apply one value to every matching subtitle. Title callbacks carry a single id. These
     * callbacks write only into av's Subtitle models and do not touch the LineInfo copies.
     */
    private DrawPadViewPlayer.EditListener editListener = new DrawPadViewPlayer.EditListener() {

        @Override
        public void onOffsetXChange(List<String> captionsId, float offsetX) {
            // The ids go into a map so each subtitle is checked with a hash lookup instead of a
            // scan of the id list.
            Map<String, Boolean> maps = new HashMap<>();
            for (String lineId : captionsId) {
                maps.put(lineId, true);
            }
            List<Subtitle> subtitles = av.getSubtitles();
            for (Subtitle subtitle : subtitles) {
                if (!maps.containsKey(subtitle.getId())) continue;
                subtitle.setOffsetX(offsetX);
            }
        }

        @Override
        public void onOffsetYChange(List<String> captionsId, float offsetY) {
            Map<String, Boolean> maps = new HashMap<>();
            for (String lineId : captionsId) {
                maps.put(lineId, true);
            }
            List<Subtitle> subtitles = av.getSubtitles();
            for (Subtitle subtitle : subtitles) {
                if (!maps.containsKey(subtitle.getId())) continue;
                subtitle.setOffsetY(offsetY);
            }
        }

        @Override
        public void onRotateChange(List<String> captionsId, int rotate) {
            Map<String, Boolean> maps = new HashMap<>();
            for (String lineId : captionsId) {
                maps.put(lineId, true);
            }
            List<Subtitle> subtitles = av.getSubtitles();
            for (Subtitle subtitle : subtitles) {
                if (!maps.containsKey(subtitle.getId())) continue;
                subtitle.setRotateDegree(rotate);
            }
        }

        @Override
        public void onTitleOffsetXChange(String captionId, float offsetX) {
            // This assumes the id belongs to one of av's titles, because findTitle returns null
            // otherwise.
            Subtitle subtitle = findTitle(captionId);
            subtitle.setOffsetX(offsetX);
        }

        @Override
        public void onTitleOffsetYChange(String captionId, float offsetY) {
            Subtitle subtitle = findTitle(captionId);
            subtitle.setOffsetY(offsetY);
        }

        @Override
        public void onTitleRotateChange(String captionId, int rotate) {
            Subtitle subtitle = findTitle(captionId);
            subtitle.setRotateDegree(rotate);
        }

        @Override
        public void onTitleScaleChange(String captionId, float scale) {
            Subtitle subtitle = findTitle(captionId);
            subtitle.setScale(scale);
        }

        @Override
        public void onScaleChange(List<String> captionsId, float scale) {
            Map<String, Boolean> maps = new HashMap<>();
            for (String lineId : captionsId) {
                maps.put(lineId, true);
            }
            List<Subtitle> subtitles = av.getSubtitles();
            for (Subtitle subtitle : subtitles) {
                if (!maps.containsKey(subtitle.getId())) continue;
                subtitle.setScale(scale);
            }
        }

        // Deletion waits for the confirm dialog. isTitle chooses between removing a subtitle,
        // which also drops its LineInfo and player caption, and removing a title.
        @Override
        public void onDelete(String id, boolean isTitle) {
            new PromptDialog(BaseDrawPadEditActivity.this, "确定删除吗？", (dialog, isOk) -> {
                dialog.dismiss();
                if (isOk) {
                    if (!isTitle) {
                        Subtitle subtitle = findSubtitle(id);
                        if (subtitle != null) {
                            removeSubtitle(subtitle);
                        }
                    } else {
                        removeTitle(id);
                    }
                }
            }).show();
        }

        @Override
        public void onEdit(String id, boolean isTitle) {
            // Title edits reuse the title panel through editSubtitle instead of the text editor
            // activity.
            if (isTitle) {
                Subtitle subtitle = findTitle(id);
                editSubtitle(subtitle);
            } else {
                Subtitle subtitle = findSubtitle(id);
                if (subtitle != null) {
                    // A start-time-sorted copy of the list gives the neighbours that bound the
                    // editor without reordering av's own list. For example, with starts 0, 2000,
                    // 5000 and ends 1800, 4500, 8000, editing the middle one passes 1800 and 5000.
                    List<Subtitle> subtitles = new ArrayList<>(av.getSubtitles());
                    Collections.sort(subtitles, new Comparator<Subtitle>() {
                        @Override
                        public int compare(Subtitle o1, Subtitle o2) {
                            // Orders by start time ascending; the long difference is cast to int.
                            return (int) (o1.getStartTimeMs() - o2.getStartTimeMs());
                        }
                    });
                    int index = subtitles.indexOf(subtitle);
                    long duration = av.getDuration();
                    //后一个字幕的开始时间
                    long nextSubtitleStart = 0;
                    int nextIndex = index + 1;
                    if (nextIndex >= 0 && nextIndex < subtitles.size()) {
                        nextSubtitleStart = subtitles.get(nextIndex).getStartTimeMs();
                    } else {
                        // The last subtitle is bounded by av's duration instead of a following
                        // start.
                        nextSubtitleStart = duration;
                    }
                    //前一字幕的结束时间
                    long preSubtitleEnd = 0;
                    int preIndex = index - 1;
                    if (preIndex >= 0 && preIndex < subtitles.size()) {
                        // The first subtitle keeps a lower bound of 0.
                        preSubtitleEnd = subtitles.get(preIndex).getEndTimeMs();
                    }
                    // The result comes back in onActivityResult under CAPTION_TEXT_EDIT.
                    TextEditActivity2.launch(activity, subtitle, RequestCode.CAPTION_TEXT_EDIT, preSubtitleEnd, nextSubtitleStart);
                }
            }

        }

        @Override
        public void onLineInfoSelectChange() {
        }

        @Override
        public void onEdit(EditInfo info) {

        }

        @Override
        public void onDeleteEditInfo(EditInfo info) {
            // Only the removed flag on the EditInfo is set; no list in this class changes.
            new PromptDialog(activity, "确定删除吗？", (dialog, isOk) -> {
                dialog.dismiss();
                if (isOk) {
                    info.setRemoved(true);
                }
            }).show();
        }

        @Override
        public void onMove(CaptionStyle captionStyle) {

        }

        // Opens the hand-draw gesture panel seeded from the first LineInfo whatever id was passed,
        // and applies results to all subtitles. With no line infos nothing opens. Codes -1, 51 and
        // 52 behave as in menuListener.
        @Override
        public void onSetGesture(String id, boolean isTitle) {
            if (lineInfos != null && lineInfos.size() > 0) {
                setHandDrawGesture(lineInfos.get(0), new SettingChangedListener() {
                    @Override
                    public void onSettingChanged(int menuItem, Object param) {
                        switch (menuItem) {
                            case -1:
                                hideMenuContentLayout();
                                break;
                            case 51:
                                GestureInfo gestureInfo = (GestureInfo) param;
                                if (av.getSubtitles() != null) {
                                    for (Subtitle s : av.getSubtitles()) {
                                        // Each subtitle gets its own copy of the gesture, so later
                                        // changes to one do not reach the others. A null gesture
                                        // clears it everywhere.
                                        s.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                                    }
                                }
                                if (lineInfos != null) {
                                    for (LineInfo lineInfo : lineInfos) {
                                        lineInfo.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                                    }
                                }
                                //如果选择了新手写笔
                                if (gestureInfo != null && gestureInfo.getId() >= 0) {
                                    if (!CaptionAnimationStyles.isHandWriteAnimation(av.getTextEffect())) {
                                        setTextEffect(41);
                                    }
                                }
                                break;
                            case 52:
                                float handDrawSize = (float) param;
                                if (av.getSubtitles() != null) {
                                    for (Subtitle s : av.getSubtitles()) {
                                        s.setGestureSize(handDrawSize);
                                    }
                                }
                                if (lineInfos != null) {
                                    for (LineInfo lineInfo : lineInfos) {
                                        lineInfo.setGestureSize(handDrawSize);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    };

    /**
     * An open panel is closed instead of exiting. Only with no panel does the save-to-draft prompt
     * appear, which ends in saveDraftAndExit.
     */
    private void confirmExit() {
        if (menuContentLayout.getChildCount() > 0) {
            hideMenuContentLayout();
        } else {
            new PromptDialog(this, "是否保存到草稿箱", (dialog, isOk) -> saveDraftAndExit(dialog, isOk)).show();
        }
    }

    /**
     * Does nothing if any panel is already showing. Unlike showMenuContentAnimated, it slides the
     * title panel up from 366dp below over 300ms without shrinking the player or moving
     * bottomLayout. closeMenuContent is its counterpart.
     */
    private void showTitleSettings() {
        if (menuContentLayout.getChildCount() > 0) {
            return;
        }
        menuContentLayout.addView(titleSettingView);
        menuContentLayout.setVisibility(View.VISIBLE);
        int translationY = ScreenUtils.dp2px(this, 366);
        ObjectAnimator scaleAnimator1 = ObjectAnimator.ofFloat(menuContentLayout, "translationY", translationY, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(scaleAnimator1);
        animatorSet.start();
    }

    /**
     * Default listener for panels opened by openMenu. It dispatches on numeric menu codes, usually
     * reading a string from MenuAction.getValue. Style codes update both subtitles and line infos
     * and then call initCaption. Background, ratio and animation codes call refreshPreview, which
     * restarts playback.
     */
    private SettingChangedListener menuListener = new SettingChangedListener() {
        @Override
        public void onSettingChanged(int menuItem, Object menuParam) {
            switch (menuItem) {
                case -1:
                    hideMenuContentLayout();
                    break;
                case 15:
                    // The action and value go to applyEffectAction, which expects the value as two
                    // comma-separated colours.
                    MenuAction effectMenuAction = (MenuAction) menuParam;
                    int action = effectMenuAction.getAction();
                    String value = effectMenuAction.getValue();
                    applyEffectAction(action, value);
                    break;
                case 1:
                    MenuAction gradientMenuAction = (MenuAction) menuParam;
                    applyColorList(gradientMenuAction.getValue());
                    drawPadPlayer.initCaption();
                    break;
                case 3:
                    MenuAction gradientMAction = (MenuAction) menuParam;
                    applyGradient(gradientMAction.getValue());
                    drawPadPlayer.initCaption();
                    break;
                case 2:
                    String typeface = (String) menuParam;
                    applyTypeface(typeface);
                    drawPadPlayer.initCaption();
                    break;
                case 73:
                    MenuAction emojiMenuAction = (MenuAction) menuParam;
                    applyColorString(emojiMenuAction.getValue());
                    drawPadPlayer.initCaption();
                    break;
                case 16:
                    // An empty value removes translations. Id 21 converts the original text to
                    // pinyin. Any other id sends the text for translation, with the value as the
                    // target language.
                    MenuAction translateMenuAction = (MenuAction) menuParam;
                    if (TextUtils.isEmpty(translateMenuAction.getValue())) {
                        applyTranslation("");
                    } else {
                        if (translateMenuAction.getId() == 21) {
                            applyPinyin(joinSubtitleTexts());
                        } else {
                            translateSubtitles(translateMenuAction.getValue(), joinSubtitleTexts());
                        }
                    }
                    break;
                case 19:
                    MenuAction formatMenuAction = (MenuAction) menuParam;
                    // A value that is not an integer makes Integer.parseInt throw here.
                    applyTextStyle(Integer.parseInt((formatMenuAction).getValue()), formatMenuAction.isSelected());
                    break;
                case 179:
                    // The float parameter is truncated to long before being stored on every
                    // subtitle and line info.
                    float endPauseTime = (float) menuParam;
                    if (av.getSubtitles() != null) {
                        for (Subtitle sub : av.getSubtitles()) {
                            sub.setEndPauseTimeMs((long) endPauseTime);
                        }
                    }
                    if(lineInfos!=null) {
                        for (LineInfo info : lineInfos) {
                            info.setEndPauseTimeMs((long) endPauseTime);
                        }
                    }
                    break;
                case 75:
                    MenuAction particleMenuAction = (MenuAction) menuParam;
                    applyParticle(particleMenuAction);
                    // Only a particle id above 0 switches the text effect to 41. Id 0 clears
                    // particles without changing the effect.
                    if (particleMenuAction != null && particleMenuAction.getId() > 0) {
                        setTextEffect(41);
                    }
                    break;
                case 76:
                    // Codes 76 to 78 adjust count, speed and direction only on items that already
                    // have particle info. Items without it are skipped.
                    float pCount = (float) menuParam;
                    if (av.getSubtitles() != null) {
                        for (Subtitle sub : av.getSubtitles()) {
                            if (sub.getParticleInfo() == null) continue;
                            sub.getParticleInfo().setParticleCount(pCount);
                        }
                    }
                    if(lineInfos!=null) {
                        for (LineInfo info : lineInfos) {
                            if (info.getParticleInfo() == null) continue;
                            info.getParticleInfo().setParticleCount(pCount);
                        }
                    }
                    break;
                case 77:
                    float pSpeed = (float) menuParam;
                    if (av.getSubtitles() != null) {
                        for (Subtitle sub : av.getSubtitles()) {
                            if (sub.getParticleInfo() == null) continue;
                            sub.getParticleInfo().setParticleSpeed(pSpeed);
                        }
                    }
                    if(lineInfos!=null) {
                        for (LineInfo info : lineInfos) {
                            if (info.getParticleInfo() == null) continue;
                            info.getParticleInfo().setParticleSpeed(pSpeed);
                        }
                    }
                    break;
                case 78:
                    float pDirection = (float) menuParam;
                    if (av.getSubtitles() != null) {
                        for (Subtitle sub : av.getSubtitles()) {
                            if (sub.getParticleInfo() == null) continue;
                            sub.getParticleInfo().setParticleDirection(pDirection);
                        }
                    }
                    if(lineInfos!=null) {
                        for (LineInfo info : lineInfos) {
                            if (info.getParticleInfo() == null) continue;
                            info.getParticleInfo().setParticleDirection(pDirection);
                        }
                    }
                    break;
                case 17:
                    MenuAction effectMenuAction1 = (MenuAction) menuParam;
                    // Effects 130 and 131 open the change-colour panel with different labels.
                    // Effect 132 opens the gesture panel with this same listener, so its 51 and 52
                    // results come back through the cases below.
                    int effect = Integer.parseInt(effectMenuAction1.getValue());
                    setTextEffect(Integer.parseInt(effectMenuAction1.getValue()));
                    if (effect == 130) {
                        if (lineInfos != null && lineInfos.size() > 0) {
                            setChangeColor(lineInfos, lineInfos.get(0), "卡拉ok变色", "卡拉ok描边");
                        }
                    } else if (effect == 131) {
                        if (lineInfos != null && lineInfos.size() > 0) {
                            setChangeColor(lineInfos, lineInfos.get(0), "当前行变色", "当前行描边");
                        }
                    } else if (effect == 132) {
                        if (lineInfos != null && lineInfos.size() > 0) {
                            setHandDrawGesture(lineInfos.get(0), this);
                        }
                    }
                    break;
                case 47: {
                    MenuAction align = (MenuAction) menuParam;
                    int alignIndex = Integer.parseInt(align.getValue());
                    // The draw areas are read before the index changes, and onAlignIndexChange
                    // uses them with the canvas size to update each subtitle. The resulting
                    // offsets, keyed by subtitle id, are then sent to the player.
                    ArrayList<LinesDrawArea> linesDrawArea = drawPadPlayer.getDrawArea();
                    if (av.getSubtitles() != null && av.getSubtitles().size() > 0) {
                        for (Subtitle s : av.getSubtitles()) {
                            s.setCaptionAlignIndex(alignIndex);
                        }
                    }
                    Subtitle.onAlignIndexChange(linesDrawArea, av.getSubtitles(),
                            drawPadPlayer.getCanvasWidth(), drawPadPlayer.getCanvasHeight());
                    HashMap<String, float[]> offset = new HashMap<>();
                    // This loop assumes av.getSubtitles() is non-null, unlike the guarded loop
                    // above.
                    for (Subtitle s : av.getSubtitles()) {
                        float[] point = new float[]{s.getOffsetX(), s.getOffsetY()};
                        offset.put(s.getId(), point);
                    }
                    drawPadPlayer.setCaptionAlignIndex(alignIndex, offset);
                    break;
                }
                case 45:
                    MenuAction iconSizeMArg = (MenuAction) menuParam;
                    setJumpIconSize(Integer.parseInt(iconSizeMArg.getValue()));
                    break;
                case 48:
                    float wordMargin = Float.parseFloat(((MenuAction) menuParam).getValue());
                    // The player gets the margin once. It is also stored on each subtitle so it
                    // persists with av; line infos are not updated here.
                    drawPadPlayer.setWordMargin(wordMargin);
                    if (av.getSubtitles() != null) {
                        for (Subtitle s : av.getSubtitles()) {
                            s.setWordMargin(wordMargin);
                        }
                    }
                    break;
                case 62:
                    float lineMargin = Float.parseFloat(((MenuAction) menuParam).getValue());
                    drawPadPlayer.setLineMargin(lineMargin);
                    if (av.getSubtitles() != null) {
                        for (Subtitle s : av.getSubtitles()) {
                            s.setLineMargin(lineMargin);
                        }
                    }
                    break;
                case 18:
                    MenuAction emojiArg = (MenuAction) menuParam;
                    setTextEmoji(emojiArg.getValue());
                    break;
                case 7:
                    MenuAction bgMArg = (MenuAction) menuParam;
                    // Background menu codes map to stored types: 7 to 1, 8 to 2, 11 to 3, 10 and
                    // 12 to 4, 22 to 5, and 41 to 6. Only 22 and 41 restart with reloadTextAnim
                    // set.
                    setBackground(1, bgMArg.getValue());
                    refreshPreview(false);
                    break;
                case 8:
                    MenuAction bitmapMArg = (MenuAction) menuParam;
                    setBackground(2, bitmapMArg.getValue());
                    refreshPreview(false);
                    break;
                case 11:
                    MenuAction rongtuMArg = (MenuAction) menuParam;
                    setBackground(3, rongtuMArg.getValue());
                    refreshPreview(false);
                    break;
                case 10:
                    MenuAction gifMArg = (MenuAction) menuParam;
                    setBackground(4, gifMArg.getValue());
                    refreshPreview(false);
                    break;
                case 12:
                    MenuAction gifMArg2 = (MenuAction) menuParam;
                    setBackground(4, gifMArg2.getValue());
                    refreshPreview(false);
                    break;
                case 22:
                    MenuAction mvMArg = (MenuAction) menuParam;
                    setBackground(5, mvMArg.getValue());
                    refreshPreview(true);
                    break;
                case 41:
                    MenuAction bgType6MArg = (MenuAction) menuParam;
                    setBackground(6, bgType6MArg.getValue());
                    refreshPreview(true);
                    break;
                case 46:
                    MenuAction envMArg = (MenuAction) menuParam;
                    // With needBackground true, loadVideo3D can also store the folder's PNG as a
                    // type 2 background before the path is recorded on av.
                    loadVideo3D(envMArg.getValue(), true);
                    av.setGif3dPath(envMArg.getValue());
                    refreshPreview(true);
                    break;
                case 42:
                    MenuAction ratio = (MenuAction) menuParam;
                    // The value is an index into the ratio choices, not a ratio itself. The field
                    // and av both keep the mapped ratio.
                    int index = Integer.parseInt(ratio.getValue());
                    scaleRatio = SettingScaleFragment.getRatioForIndex(index);
                    av.setScaleRatio(scaleRatio);
                    refreshPreview(true);
                    break;
                case 43:
                    MenuAction animationT = (MenuAction) menuParam;
                    int openAnmT = Integer.parseInt(animationT.getValue());
                    openAnimation.setOpenAnimationStyle(openAnmT);
                    av.setOpenAnimationStyle(openAnmT);
                    refreshPreview(true);
                    break;
                case 4:
                    MenuAction maskMArg = (MenuAction) menuParam;
                    applyMask(maskMArg.getValue());
                    drawPadPlayer.initCaption();
                    break;
                case 35:
                    // The bundle carries the original-track volume under "volume" and a Music
                    // under "music". A null bundle is ignored.
                    Bundle bundle = (Bundle) menuParam;
                    if (bundle != null) {
                        float oriVolume = bundle.getFloat("volume");
                        Music music = (Music) bundle.getSerializable("music");
                        applyMusic(oriVolume, music);
                    }
                    break;
                case 34:
                    MenuAction styleMArg = (MenuAction) menuParam;
                    Subtitle.setTextWordStyle(BaseDrawPadEditActivity.this, av, styleMArg, lineInfos);
                    drawPadPlayer.initCaption();
                    break;
                case 51: {
                    GestureInfo gestureInfo = (GestureInfo) menuParam;
                    if (av.getSubtitles() != null) {
                        for (Subtitle s : av.getSubtitles()) {
                            s.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                        }
                    }
                    if (lineInfos != null) {
                        for (LineInfo lineInfo : lineInfos) {
                            lineInfo.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                        }
                    }
                    //如果选择了新手写笔
                    if (gestureInfo != null && gestureInfo.getId() >= 0) {
                        if (!CaptionAnimationStyles.isHandWriteAnimation(av.getTextEffect())) {
                            setTextEffect(41);
                        }
                    }
                    break;
                }
                case 52: {
                    float handDrawSize = (float) menuParam;
                    if (av.getSubtitles() != null) {
                        for (Subtitle s : av.getSubtitles()) {
                            s.setGestureSize(handDrawSize);
                        }
                    }
                    if (lineInfos != null) {
                        for (LineInfo lineInfo : lineInfos) {
                            lineInfo.setGestureSize(handDrawSize);
                        }
                    }
                    break;
                }
                case 63: {
                    MenuAction emojiColorAction = (MenuAction) menuParam;
                    int emojiAction = emojiColorAction.getAction();
                    String emojiColor = "";
                    // This keeps the colour only when the action is exactly 0. Any other action,
                    // including -1, clears the emoji colour to "".
                    if (emojiAction != -1 && emojiAction == 0) {
                        emojiColor = emojiColorAction.getValue();
                    }
                    for (Subtitle s : av.getSubtitles()) {
                        s.setEmojiColor(emojiColor);
                    }
                    if (drawPadPlayer != null) {
                        drawPadPlayer.setEmojiColor(emojiColor);
                    }
                    break;
                }
                default:
                    break;
            }

        }
    };

    /**
     * Sets av's volume and the audio config's original volume. New music replaces av's audio path;
     * if MediaInfo can read it, duration becomes the audio length. New music also clears every
     * subtitle before a full refresh. busy is reset on every path.
     */
    protected void applyAudio(float oriVolume, Music music) {
        av.setVolume(oriVolume);
        if (audioConfig == null) {
            audioConfig = new AudioConfig();
        }
        audioConfig.mOrgVolume = oriVolume;
        if (music != null) {
            av.setAudioPath(music.getPath());
            MediaInfo mediaInfo = new MediaInfo(av.getAudioPath());
            if (mediaInfo.prepare()) {
                duration = mediaInfo.aDuration;
            }
            av.getSubtitles().clear();
            refreshAll(true);
        }
        busy = false;
    }

    /**
     * Unlike applyAudio, this keeps the subtitles. Music is accepted only if its file exists and
     * MediaInfo can prepare it; its start and end positions are scaled by 1000 into the audio
     * config. The preview refreshes even with null music, so a volume-only change still takes
     * effect.
     */
    private void applyMusic(float oriVolume, Music music) {
        av.setVolume(oriVolume);
        if (audioConfig == null) {
            audioConfig = new AudioConfig();
        }
        audioConfig.mOrgVolume = oriVolume;
        if (music != null && FileUtils.isFileExists(music.getPath())) {
            if (new MediaInfo(music.getPath()).prepare()) {
                av.setMusic(music);
                audioConfig.setAudioPath(music.getPath());
                audioConfig.setAudioVolume(music.getVolume());
                audioConfig.setStartPosition(music.getStartPosition() * 1000);
                audioConfig.setEndPosition(music.getEndPosition() * 1000);
            } else {
                ToastUtils2.showShort(activity, "音乐文件格式不支持");
            }
        }
        refreshPreview(false);
    }

    /**
     * Rebuilds the subtitle line infos before refreshing. createTitle is passed as
     * refreshPreview's reloadTextAnim flag.
     */
    private void refreshAll(boolean createTitle) {
        reloadSubtitleLineInfos();
        refreshPreview(createTitle);
    }

    /**
     * Removes the first subtitle with this id from av, the first LineInfo with it from lineInfos,
     * and the caption from the player. This keeps the index pairing of the two lists. The break
     * after removal stops the for-each before its iterator would see the modified list.
     */
    private void removeSubtitle(Subtitle subtitle) {
        String id = subtitle.getId();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle s : subtitles) {
                if (id.equals(s.getId())) {
                    subtitles.remove(s);
                    break;
                }
            }
        }
        int idx = -1;
        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo lineInfo = lineInfos.get(i);
            if (id.equals(lineInfo.getId())) {
                idx = i;
                break;
            }
        }
        if (idx != -1) {
            lineInfos.remove(idx);
        }
        drawPadPlayer.deleteCaption(id);
    }

    /**
     * Title counterpart of removeSubtitle. It removes by index from av's titles and titleLineInfos
     * and then tells the player. It assumes av.getTitles() is non-null.
     */
    private void removeTitle(String id) {
        int idx = -1;
        for (int i = 0; i < av.getTitles().size(); i++) {
            Subtitle title = av.getTitles().get(i);
            if (id.equals(title.getId())) {
                idx = i;
                break;
            }
        }
        if (idx != -1) {
            av.getTitles().remove(idx);
        }
        idx = -1;
        for (int i = 0; i < titleLineInfos.size(); i++) {
            LineInfo lineInfo = titleLineInfos.get(i);
            if (TextUtils.equals(id, lineInfo.getId())) {
                idx = i;
                break;
            }
        }
        if (idx != -1) {
            titleLineInfos.remove(idx);
        }
        drawPadPlayer.onTitleDelete(id);

    }

    /**
     * Foreign copies from any earlier translation are removed first, so repeated calls replace
     * rather than stack. Translated line i pairs with the i-th remaining original; originals
     * beyond the translated line count get none. Each copy is a clone with id suffix "_f", karaoke
     * off and size times 0.7 truncated (40 becomes 28). Any lines set effect 22, and an empty
     * translation sets effect 0.
     */
    private void applyTranslation(String translation) {
        if (av.getSubtitles() == null) return;
        Iterator<Subtitle> iterator = av.getSubtitles().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isforeign()) {
                iterator.remove();
            }
        }
        Logger.d("tracer", "双语前字幕数：" + av.getSubtitles().size());
        if (!TextUtils.isEmpty(translation)) {
            // Splits on newline characters. Pattern.split drops trailing empty strings, so a
            // translation made only of newlines yields length 0 and the branch below adds nothing.
            Pattern pattern = Pattern.compile("[\n]");
            String lineStr[] = pattern.split(translation);
            // The loop walks a snapshot, so clones appended to av's list are not visited again.
            List<Subtitle> subtitles = new ArrayList<>(av.getSubtitles());
            if (lineStr.length > 0) {
                for (int i = 0; i < subtitles.size(); i++) {
                    subtitles.get(i).setKaraoke(false);
                    if (i < lineStr.length) {
                        Subtitle cloneSub = (Subtitle) subtitles.get(i).clone();
                        if (cloneSub.isWordEdit()) {
                            List<SubtitleStyle> subLetters = cloneSub.getSubLetters();
                            if (subLetters != null && subLetters.size() > 0) {
                                ArrayList<SubtitleStyle> mixedLetters = new ArrayList<>();
                                String text = lineStr[i].trim();
                                for (int j = 0; j < text.length(); j++) {
                                    // Letter styles are reused in a cycle: with 3 styles and a
                                    // 5-character line, characters take styles 0, 1, 2, 0, 1.
                                    SubtitleStyle style = subLetters.get(j % subLetters.size()).copy();
                                    style.setText("" + text.charAt(j));
                                    mixedLetters.add(style);
                                }
                                cloneSub.setSubLetters(mixedLetters);
                            } else {
                                // Per-letter render mode with no letter styles falls back to
                                // RENDER_MODE_NORMAL.
                                cloneSub.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                            }
                        }
                        cloneSub.setIsforeign(true);
                        cloneSub.setKaraoke(false);
                        cloneSub.setSize((int) (cloneSub.getSize() * 0.7));
                        cloneSub.setText(lineStr[i].trim());
                        cloneSub.setId(subtitles.get(i).getId() + "_f");
                        Logger.d("tracer", "译文：" + cloneSub.toString());
                        av.getSubtitles().add(cloneSub);
                    }
                }
                av.setTextEffect(22);
            }
        } else {
            av.setTextEffect(0);
        }
        refreshAll(false);
    }

    /**
     * Each token of type 2 contributes its text and every other token its pinyin, separated by
     * single spaces. The trailing space is removed and the result is lower-cased. It then goes
     * through applyTranslation as if it were a translation.
     */
    private void applyPinyin(String simple) {
        Logger.d("tracer", "中文：" + simple);
        ArrayList<PinyinConverter.PinyinToken> chineses = PinyinConverter.getInstance().convert(simple);
        StringBuilder spell = new StringBuilder();
        if (chineses != null && chineses.size() > 0) {
            for (PinyinConverter.PinyinToken chinese : chineses) {
                Logger.d("tracer", "Token:" + JsonUtils.toJson(chinese));
                if (2 == chinese.type) {
                    spell.append(chinese.text);
                    spell.append(" ");
                } else {
                    spell.append(chinese.pinyin);
                    spell.append(" ");
                }
            }
        }
        if (spell.length() > 0) {
            spell.deleteCharAt(spell.length() - 1);
        }
        Logger.d("tracer", "拼音：" + spell.toString());
        applyTranslation(spell.toString().toLowerCase());
    }

    /**
     * A value starting with "g_" is stored unchanged as the colour of every subtitle and line,
     * after resetting render mode, border, gradient and shadow. A value starting with "#" goes to
     * applyColorList. Any other value changes nothing.
     */
    private void applyColorString(String value) {
        if (TextUtils.isEmpty(value)) return;
        if (value.startsWith("g_")) {
            if (av.getSubtitles() != null) {
                for (int i = 0; i < av.getSubtitles().size(); i++) {
                    av.getSubtitles().get(i).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                    av.getSubtitles().get(i).setBorderWidth(0);
                    av.getSubtitles().get(i).setGradient(false);
                    av.getSubtitles().get(i).setShadowRadius(0);
                    av.getSubtitles().get(i).setShadowOffsetX(0);
                    av.getSubtitles().get(i).setShadowOffsetY(0);
                    av.getSubtitles().get(i).setColor(value);
                }
            }
            for (int i = 0; i < lineInfos.size(); i++) {
                LineInfo info = lineInfos.get(i);
                info.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                info.setBorderWidth(0);
                info.setGradient(false);
                info.setShadowRadius(0);
                info.setShadowOffsetX(0);
                info.setShadowOffsetY(0);
                info.setTextColor(value);
            }
        } else if (value.startsWith("#")) {
            applyColorList(value);
        }
    }

    /**
     * Colours are assigned round-robin by index. For example, "#f00,#0f0" over three lines gives
     * red, green, red. Render mode, border, gradient and shadow are reset so the plain colour
     * shows. An empty input falls back to black. Input such as "," splits to zero entries and
     * returns early.
     */
    private void applyColorList(String colors) {
        if (TextUtils.isEmpty(colors)) {
            colors = "#000000";
        }
        String[] clist = colors.split(",");
        if (clist.length == 0) return;
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                subtitles.get(i).setBorderWidth(0);
                subtitles.get(i).setGradient(false);
                subtitles.get(i).setShadowRadius(0);
                subtitles.get(i).setShadowOffsetX(0);
                subtitles.get(i).setShadowOffsetY(0);
                subtitles.get(i).setColor(clist[i % clist.length]);
            }
        }

        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo info = lineInfos.get(i);
            info.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
            info.setBorderWidth(0);
            info.setGradient(false);
            info.setShadowRadius(0);
            info.setShadowOffsetX(0);
            info.setShadowOffsetY(0);
            info.setTextColor(clist[i % clist.length]);
        }
    }

    /**
     * The jump icon only draws with effects 25 and 13. Any other current effect is forced to 13
     * and pushed to the player so the new icon appears.
     */
    private void updateJumpIcon() {
        jumpIcon = createJumpIcon();
        drawPadPlayer.setJumpIcon(jumpIcon);
        int textEffect = av.getTextEffect();
        if (textEffect != 25 && textEffect != 13) {
            textEffect = 13;
            av.setTextEffect(textEffect);
            drawPadPlayer.onEffectChange(textEffect, av.isKaraok2Line());
        }
    }

    /**
     * ACTION_CUSTOM2 only toggles av's karaok2Line flag and re-applies the current effect.
     * Otherwise the value must be exactly two comma-separated colours: the second becomes the text
     * colour and the first the emoji colour. Action -1 sets effect 0 and any other action sets
     * effect 1.
     */
    private void applyEffectAction(int action, String value) {
        if (action == MenuAction.ACTION_CUSTOM2) {
            av.setKaraok2Line(!av.isKaraok2Line());
            drawPadPlayer.onEffectChange(av.getTextEffect(), av.isKaraok2Line());
            return;
        }
        if (TextUtils.isEmpty(value)) {
            return;
        }
        String clist[] = value.split(",");
        if (clist.length != 2) return;
        if (action == -1) {
            av.setTextEffect(0);
        } else {
            av.setTextEffect(1);
        }
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                subtitles.get(i).setColor(clist[1]);
                subtitles.get(i).setEmojiColor(clist[0]);
            }
        }

        if(lineInfos!= null) {
            for (int i = 0; i < lineInfos.size(); i++) {
                LineInfo info = lineInfos.get(i);
                info.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                info.setTextColor(clist[1]);
                info.setEmojiColor(clist[0]);
            }
        }
        drawPadPlayer.onEffectChange(av.getTextEffect(), av.isKaraok2Line());
    }

    /**
     * Does nothing when no logo setting exists or it is switched off. A custom text logo becomes a
     * rendered text bitmap, or the default logo when the text is empty. A custom image logo
     * decodes the selected path with 135 and 135 as size arguments, falling back to the default
     * for an out-of-range index. The single result is placed at the setting's position.
     */
    private void applyLogo() {
        LogoSetting logo = LocalData.get().getLogoSetting();
        if (logo == null || !logo.isOpen()) return;
        ArrayList<LogoInfo> logos = new ArrayList<>();
        Bitmap bitmap = null;
        if (logo.isCust()) {
            if (logo.isTextType()) {
                String text = logo.getText();
                if (TextUtils.isEmpty(text)) {
                    bitmap = BitmapFileUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
                } else {
                    bitmap = BitmapFileUtils.createTextBitmap(logo.getTextSize(), logo.getTextFont(), logo.getTextColor(),
                            logo.getBorderWidth(), logo.getBorderColor(), logo.isGradient(),
                            logo.getGradientColors(), logo.getShadowColor(), logo.getShadowRadius(), text);
                }
            } else {
                if (logo.getIndex() >= 0 && logo.getIndex() < logo.getImgs().size()) {
                    String path = logo.getImgs().get(logo.getIndex());
                    bitmap = BitmapFileUtils.decodeFile(path, 135, 135);
                } else {
                    bitmap = BitmapFileUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
                }
            }
        } else {
            bitmap = BitmapFileUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
        }
        if (bitmap != null) {
            logos.add(new LogoInfo(bitmap, logo.getPosition()));
            drawPadPlayer.setLogoInfos(logos);
        }
    }

    /**
     * A null action or id 0 clears particles everywhere. Items without particle info get their own
     * clone. Items that already have one only change id and element, so count, speed and direction
     * set through codes 76 to 78 survive a particle switch.
     */
    private void applyParticle(MenuAction particleMenuAction) {
        ParticleInfo particleInfo = null;
        if (particleMenuAction != null && particleMenuAction.getId() != 0) {
            particleInfo = new ParticleInfo(particleMenuAction.getId(), particleMenuAction.getValue());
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
        if(lineInfos!= null) {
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
     * Builds and prepares the announcer inside an Rx Observable and shows a progress dialog while
     * it loads. On success the range goes into timeRanges and av, and the object into announcers;
     * the preview is not refreshed here. An exception thrown while preparing reaches onError and
     * shows a failure toast.
     */
    private void importAnnouncer(String uri) {
        Observable<ApngObject> observable = Observable.create(s -> createAnnouncerObject(uri, s));
        showProgressDialog(false, "素材导入中");
        ObservableDecorator.decorateRx2(observable).subscribe(new Observer<ApngObject>() {
            @Override
            public void onNext(ApngObject apngObject) {
                dismissProgressDialog();
                timeRanges.add(apngObject.getApngPos());
                announcers.add(apngObject);
                // The same range instance is shared by timeRanges and av here, whereas
                // importSticker gives av a clone.
                av.addAnnouncer(apngObject.getApngPos());
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastUtils2.showShort(activity, "素材导入失败！");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * The tag "scene_id_1" is what makes reloadAnnouncers treat the range as an announcer. The
     * range covers the whole clip in milliseconds; duration 10 gives 0 to 10000.
     */
    private void createAnnouncerObject(String path, Emitter emitter) throws Exception {
        StickerRangeInfo info = new StickerRangeInfo();
        info.setSceneId("scene_id_1");
        info.setPath(path);
        info.setTimeRange(0L, (long) (duration * 1000));
        info.setSceneBeginTimeMs(0L);
        info.setSceneEndTimeMs((long) (duration * 1000));
        ApngObject apngObject = new ApngObject(this, info);
        // prepare runs inside the Observable, so a failure there goes to the subscriber's onError
        // instead of escaping to the caller.
        apngObject.prepare();
        emitter.onNext(apngObject);
    }

    private void importSticker(String uri) {
        Observable<ApngObject> observable = Observable.create(s -> createStickerObject(uri, s));
        showProgressDialog(false, "素材导入中");
        ObservableDecorator.decorateRx2(observable).subscribe(new Observer<ApngObject>() {
            @Override
            public void onNext(ApngObject apngObject) {
                dismissProgressDialog();
                timeRanges.add(apngObject.getApngPos());
                stickers.add(apngObject);
                av.addSticker(apngObject.getApngPos().clone());
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastUtils2.showShort(activity, "素材导入失败！");
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    /**
     * Same as createAnnouncerObject but tagged "scene_id_0" for reloadStickers. adjust2CenterY
     * receives the current scaleRatio before the path and time range are set.
     */
    private void createStickerObject(String path, Emitter emitter) throws Exception {
        StickerRangeInfo info = new StickerRangeInfo();
        info.setSceneId("scene_id_0");
        info.adjust2CenterY(scaleRatio);
        info.setPath(path);
        info.setTimeRange(0L, (long) (duration * 1000));
        info.setSceneBeginTimeMs(0L);
        info.setSceneEndTimeMs((long) (duration * 1000));
        ApngObject apngObject = new ApngObject(this, info);
        apngObject.prepare();
        emitter.onNext(apngObject);
    }

    /**
     * Binds views and player listeners. Each menu item is sized to 2/11 of the screen width;
     * integer math gives 196 px on a 1080 px screen. The cast requires the items' layout params to
     * be LinearLayout.LayoutParams.
     */
    @Override
    protected void initViews() {
        drawPadPlayer = findViewById(R.id.drawpadview_player);
        progressBar = findViewById(R.id.progress_bar);
        initPlayerListeners();

        bottomLayout = findViewById(R.id.bottomLayout);

        menuListView = findViewById(R.id.menu_list_view);
        int childCount = menuListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = menuListView.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth(this) * 2 / 11;
            child.setLayoutParams(layoutParams);
        }
        menuContentLayout = findViewById(R.id.menuContentLayout);

        applyLogo();
    }

    /**
     * Reads av from the intent extra "av" and derives everything else from it: line infos,
     * background layers, audio config (music positions times 1000) and scale ratio. Announcer
     * ranges are cloned into timeRanges. Sticker ranges are cloned only when their file exists;
     * missing ones are removed from av. It also creates the title panel, whose listener saves
     * titles.
     */
    protected void initData() {
        av = (AV) getIntent().getSerializableExtra("av");
        reloadSubtitleLineInfos();
        reloadTitleLineInfos();
        background = createBackground();
        rongTu = createRongTu();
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
        announcers = new ArrayList<>();
        if (av.getAnnouncerInfos() != null) {
            for (Map.Entry<String, StickerRangeInfo> entry : av.getAnnouncerInfos().entrySet()) {
                StickerRangeInfo value = entry.getValue();
                // Clones keep timeRanges independent from av's stored ranges, so sorting and
                // deletion here do not alter av's entries directly.
                timeRanges.add(value.clone());
            }
        }
        stickers = new ArrayList<>();
        if (av.getStickerInfos() != null) {
            for (Map.Entry<String, StickerRangeInfo> entry : av.getStickerInfos().entrySet()) {
                StickerRangeInfo value = entry.getValue();
                if (!TextUtils.isEmpty(value.getPath()) && new File(value.getPath()).exists()) {
                    timeRanges.add(value.clone());
                    continue;
                }
                av.removeSticker(entry.getKey());
            }
        }
        // Code 0 first checks permission; when no request is needed it closes the panel and saves.
        // Code 134 saves without closing, so the panel stays open.
        titleSettingView = new SettingTitleView(this, av.getDuration(), new SettingChangedListener() {
            @Override
            public void onSettingChanged(int menuItem, Object param) {
                switch (menuItem) {
                    case 0:
                        if (PermissionUtils.shouldRequest(activity)) {
                            PermissionUtils.request(activity);
                        } else {
                            closeMenuContent();
                            Subtitle title = (Subtitle) param;
                            if (title != null) {
                                saveTitle(title);
                            }
                        }
                        break;
                    case 134: {
                        Subtitle title = (Subtitle) param;
                        if (title != null) {
                            saveTitle(title);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Progress callbacks are posted to the UI thread. The bar gets progress as a fraction of
     * duration, and an open word panel gets the raw progress. On prepare, av's duration becomes
     * the seconds field times 1000, and the bar's duration is that value times 1000 again;
     * duration 10 gives 10000 and 10000000. Completion restarts playback to loop.
     */
    protected void initPlayerListeners() {
        drawPadPlayer.setPreviewListener(new DrawPadViewPlayer.PreviewListener() {
            @Override
            public void onProgress(float progress, float duration) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress * 1.0f / duration);
                        if (wordKadianView != null) {
                            wordKadianView.setTimeSeconds(progress);
                        }
                    }
                });
            }
        });
        drawPadPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                av.setDuration((long) (duration * 1000));
                progressBar.start();
                progressBar.setDuration(av.getDuration() * 1000L);
                progressBar.showLineInfosWithListener(lineInfos, null, false, false, new LineInfoListView.OnLineInfoListener() {
                    @Override
                    public void onLineInfoChanged(LineInfo li) {
                        if (li == null) return;
                        List<Subtitle> subtitles = av.getSubtitles();
                        if (subtitles == null) return;
                        for (Subtitle sub : subtitles) {
                            if (TextUtils.equals(sub.getId(), li.getId())) {
                                sub.setStartTimeMs(li.getBeginTime());
                                sub.setEndTimeMs(li.getBeginTime() + li.getDuration());
                                break;
                            }
                        }
                    }

                    @Override
                    public void onLineInfoSelected(LineInfo li) {

                    }

                    @Override
                    public void onKeyPointClick(LineInfo li) {

                    }

                    @Override
                    public void onSetAnimationClick(LineInfo li) {

                    }
                });
            }
        });
        drawPadPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                progressBar.start();
                drawPadPlayer.restart();
            }
        });
        drawPadPlayer.setPlayerController(progressBar);
        drawPadPlayer.setEditListener(editListener);
    }

    /**
     * Returns the first subtitle whose id equals the argument, or null if none matches or the list
     * is null. The id must be non-null.
     */
    private Subtitle findSubtitle(String id) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle sub : subtitles) {
                if (id.equals(sub.getId())) {
                    return sub;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null or empty subtitle list. openMenu uses this to fall back to default
     * panel values.
     */
    private Subtitle getFirstSubtitle() {
        if (av.getSubtitles() == null || av.getSubtitles().isEmpty()) return null;
        return av.getSubtitles().get(0);
    }

    /**
     * Pauses playback and shows the title panel sized to the current duration in milliseconds. A
     * null subtitle becomes a placeholder with id "-1" that spans the whole of av's duration,
     * which saveTitle later recognizes as a new title.
     */
    protected void editSubtitle(Subtitle subtitle) {
        titleSettingView.setDuration((long) (duration * 1000));
        pausePlayback();
        showTitleSettings();
        if (subtitle == null) {
            subtitle = new Subtitle();
            subtitle.setId("-1");
            subtitle.setStartTimeMs(0);
            subtitle.setEndTimeMs(av.getDuration());
        }
        titleSettingView.setSubtitle(subtitle);
    }

    /**
     * Colour backgrounds and a null background are rejected with a toast. The dialog gets a
     * preview bitmap chosen by background type. On crop, the fractional rectangle is stored on
     * both the live background and av's saved background, and the preview restarts. The dialog is
     * shown even when no bitmap could be set.
     */
    protected void cropBackground() {
        if (background == null) {
            Toast.makeText(this, "无背景", Toast.LENGTH_SHORT).show();
            return;
        }
        if (background instanceof ColorBackground) {
            Toast.makeText(this, "纯色背景不支持裁剪", Toast.LENGTH_SHORT).show();
            return;
        }
        CropLansoPicLayerDialog cropLansoPicLayerDialog = new CropLansoPicLayerDialog(this);
        cropLansoPicLayerDialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {

            @Override
            public void onCropped(RectF rectF) {
                background.setCropPercent(rectF);
                if (av.getBackground() != null) {
                    av.getBackground().setCropRect(new float[]{rectF.left, rectF.top, rectF.right, rectF.bottom});
                }
                refreshPreview(true);
            }

            @Override
            public void onCancel() {

            }
        });
        float maxLength = 600;
        if (background instanceof BitmapBackground) {
            cropLansoPicLayerDialog.setBitmap(((BitmapBackground) background).getBitmap(), scaleRatio);
        } else if (background instanceof MvBackground) {
            String path = ((MvBackground) background).getPath();
            MediaInfo mediaInfo = new MediaInfo(path);
            // If MediaInfo cannot read the video, width and height stay at 600 and the square
            // branch below keeps 600 by 600.
            float w = maxLength, h = maxLength, thumbW = maxLength, thumbH = maxLength;
            if (mediaInfo.prepare()) {
                w = mediaInfo.getWidth();
                h = mediaInfo.getHeight();
            }
            // The longer side is capped at 600 and the aspect ratio is kept: 1920x1080 gives 600
            // by 337.5, truncated to 337. A square 800x800 gives 600 by 600; smaller videos keep
            // their own size.
            if (w > h) {
                thumbW = w;
                thumbH = h;
                if (w > maxLength) {
                    thumbW = maxLength;
                    thumbH = h * maxLength / w;
                }
            } else if (h > w) {
                thumbW = w;
                thumbH = h;
                if (h > maxLength) {
                    thumbH = maxLength;
                    thumbW = w * maxLength / h;
                }
            } else {
                thumbW = w;
                thumbH = h;
                if (w > maxLength) {
                    thumbW = maxLength;
                    thumbH = maxLength;
                }
            }

            cropLansoPicLayerDialog.setBitmap(VideoEditor.createVideoThumbnail(path, (int) thumbW, (int) thumbH), scaleRatio);
        } else if (background instanceof GifBackground) {
            GifDrawable gifFromPath = null;
            try {
                String path = ((GifBackground) background).getPath();
                gifFromPath = new GifDrawable(path);
                // Frame 0 of the GIF is the crop preview. The drawable is recycled in finally
                // after the frame is handed to the dialog, and also when reading fails.
                cropLansoPicLayerDialog.setBitmap(gifFromPath.seekToFrameAndGet(0), scaleRatio);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (gifFromPath != null) {
                    gifFromPath.recycle();
                }
            }
        } else if (video3D != null) {
            String path = video3D.getVideoPath();
            MediaInfo mediaInfo = new MediaInfo(path);
            float w = maxLength, h = maxLength, thumbW = maxLength, thumbH = maxLength;
            if (mediaInfo.prepare()) {
                w = mediaInfo.getWidth();
                h = mediaInfo.getHeight();
            }
            if (w > h) {
                thumbW = w;
                thumbH = h;
                if (w > maxLength) {
                    thumbW = maxLength;
                    thumbH = h * maxLength / w;
                }
            } else if (h > w) {
                thumbW = w;
                thumbH = h;
                if (h > maxLength) {
                    thumbH = maxLength;
                    thumbW = w * maxLength / h;
                }
            } else {
                thumbW = w;
                thumbH = h;
                if (w > maxLength) {
                    thumbW = maxLength;
                    thumbH = maxLength;
                }
            }

            cropLansoPicLayerDialog.setBitmap(VideoEditor.createVideoThumbnail(path, (int) thumbW, (int) thumbH), scaleRatio);
        }
        cropLansoPicLayerDialog.show();
    }

    /**
     * For effects 25 and 13 the jump icon is rebuilt first. updateJumpIcon then leaves the effect
     * alone because it is already one of those two. Every effect index is forwarded to the player
     * with av's karaok2Line flag.
     */
    private void setTextEffect(int effectIndex) {
        av.setTextEffect(effectIndex);
        if (effectIndex == 25 || effectIndex == 13) {
            updateJumpIcon();
        }
        drawPadPlayer.onEffectChange(effectIndex, av.isKaraok2Line());
    }

    private void setTextEmoji(String emoji) {
        av.setTextEmoji(emoji);
        updateJumpIcon();
    }

    /**
     * Stores the size on every line info and subtitle without calling the player. The new size is
     * picked up when captions or the preview are next rebuilt.
     */
    private void setJumpIconSize(int iconSize) {
        if(lineInfos!=null) {
            for (LineInfo info : lineInfos) {
                info.setJumpIconSize(iconSize);
            }
        }
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                subtitle.setJumpIconSize(iconSize);
            }
        }
    }

    /**
     * The emoji-style panel's border width, border colour and emoji colour apply to firstLineInfo,
     * every given line info and every subtitle, then captions are rebuilt. firstLineInfo is
     * usually also in the list, so it may be set twice with the same value. Code 63 keeps the
     * colour only when the action is 0.
     */
    @Override
    protected void setChangeColor(ArrayList<LineInfo> lineInfo, LineInfo firstLineInfo, String ktColorTitle, String ktBorderTitle) {
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForEmojiStyle(firstLineInfo, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int menuItem, Object param) {
                switch (menuItem) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 24:
                        int outlineWidth = Integer.parseInt(((MenuAction) param).getValue());
                        float outlineWidthF = outlineWidth;
                        LineInfo.setEmojiBorderWidth(firstLineInfo, outlineWidthF);
                        if (lineInfo != null) {
                            for (LineInfo lInfo : lineInfo) {
                                LineInfo.setEmojiBorderWidth(lInfo, outlineWidthF);
                            }
                        }
                        if (av.getSubtitles() != null) {
                            for (Subtitle sub : av.getSubtitles()) {
                                sub.setEmojiBorderWidth(outlineWidthF);
                            }
                        }
                        drawPadPlayer.initCaption();
                        break;
                    case 25:
                        String borderColor = ((MenuAction) param).getValue();
                        LineInfo.setEmojiBorderColor(firstLineInfo, borderColor);
                        if (lineInfo != null) {
                            for (LineInfo lInfo : lineInfo) {
                                LineInfo.setEmojiBorderColor(lInfo, borderColor);
                            }
                        }
                        if (av.getSubtitles() != null) {
                            for (Subtitle sub : av.getSubtitles()) {
                                sub.setEmojiBorderColor(borderColor);
                            }
                        }
                        drawPadPlayer.initCaption();
                        break;
                    case 63:
                        MenuAction emojiMenuAction = (MenuAction) param;
                        int action = emojiMenuAction.getAction();
                        String value = "";
                        if (action != -1 && action == 0) {
                            value = emojiMenuAction.getValue();
                        }
                        firstLineInfo.setEmojiColor(value);
                        if (lineInfo != null) {
                            for (LineInfo lInfo : lineInfo) {
                                lInfo.setEmojiColor(value);
                            }
                        }
                        if (av.getSubtitles() != null) {
                            for (Subtitle sub : av.getSubtitles()) {
                                sub.setEmojiColor(value);
                            }
                        }
                        drawPadPlayer.initCaption();
                        break;
                    default:
                        break;
                }
            }
        }, ktColorTitle, ktBorderTitle);
        showMenuContent(settingBackgroundView);
    }

    /**
     * Type 3 goes to av's separate rong-tu slot and rebuilds rongTu. Every other type replaces the
     * main background and rebuilds it. When an existing background entry is reused, its crop is
     * reset to the full frame 0, 0, 1, 1 so an old crop does not apply to a new image.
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
                av.getBackground().setCropRect(new float[]{0, 0, 1, 1});
            }
            background = createBackground();
        }
    }

    /**
     * The cached av is always cleared. Confirming saves av to drafts. Declining deletes av's root
     * folder, unless the screen was opened with the isDraft extra, so an existing draft is never
     * deleted here. The activity finishes either way.
     */
    private void saveDraftAndExit(Dialog dialog, boolean boo) {
        dialog.dismiss();
        LocalData.get().saveCacheAV(null);
        if (boo) {
            LocalData.get().saveAVToDraft(av);
        } else {
            if (!getIntent().getBooleanExtra("isDraft", false)) {
                FileUtils.delete(new File(av.getRoot()));
            }
        }
        finish();
    }

    /**
     * Pauses both the player and the bar so the bar does not run ahead of a stopped video.
     */
    private void pausePlayback() {
        drawPadPlayer.pause();
        progressBar.pause();
    }

    /**
     * Border width and colour from the panel go to every given line info and every subtitle,
     * followed by a caption rebuild. Code -1 closes the panel.
     */
    protected void showBorderSettings(ArrayList<LineInfo> lineInfo, LineInfo firstLineInfo) {
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setupBorder(firstLineInfo, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int menuItem, Object param) {
                switch (menuItem) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 24:
                        int outlineWidth = Integer.parseInt(((MenuAction) param).getValue());
                        if (lineInfo != null) {
                            for (LineInfo info : lineInfo) {
                                LineInfo.setBorderWidth(info, outlineWidth);
                            }
                        }
                        if (av.getSubtitles() != null) {
                            for (Subtitle sub : av.getSubtitles()) {
                                sub.setBorderWidth(outlineWidth);
                            }
                        }
                        drawPadPlayer.initCaption();
                        break;
                    case 25:
                        String borderColor = ((MenuAction) param).getValue();
                        if (lineInfo != null) {
                            for (LineInfo info : lineInfo) {
                                LineInfo.setBorderColor(info, borderColor);
                            }
                        }
                        if (av.getSubtitles() != null) {
                            for (Subtitle sub : av.getSubtitles()) {
                                sub.setBorderColor(borderColor);
                            }
                        }
                        drawPadPlayer.initCaption();
                        break;
                    default:
                        break;
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    /**
     * Slides the panel 366dp down over 300ms and removes its views when the animation ends. It
     * leaves menuShown and the player's scale alone, matching showTitleSettings.
     */
    protected void closeMenuContent() {
        int translationY = ScreenUtils.dp2px(this, 366);
        ObjectAnimator scaleAnimator1 = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, translationY);
        scaleAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(scaleAnimator1);
        animatorSet.start();
    }

    /**
     * Applies a gradient only for exactly two colors. It sets RENDER_MODE_GRADIENT and clears
     * border and shadow.
     */
    private void applyGradient(String value) {
        if (TextUtils.isEmpty(value)) return;
        String[] clist = value.split(",");
        // A value such as "," splits to zero entries and returns here. Any count other than two
        // passes this check but changes nothing below.
        if (clist.length == 0) return;
        if (clist.length == 2) {
            List<Subtitle> subtitles = av.getSubtitles();
            if (subtitles != null) {
                for (int i = 0; i < subtitles.size(); i++) {
                    subtitles.get(i).setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
                    subtitles.get(i).setBorderWidth(0);
                    subtitles.get(i).setShadowRadius(0);
                    subtitles.get(i).setShadowOffsetX(0);
                    subtitles.get(i).setShadowOffsetY(0);
                    subtitles.get(i).setGradient(true);
                    // The same colour array instance is handed to every subtitle and line info.
                    subtitles.get(i).setGradientColors(clist);
                }
            }
            if (lineInfos != null) {
                for (int i = 0; i < lineInfos.size(); i++) {
                    LineInfo info = lineInfos.get(i);
                    info.setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
                    info.setBorderWidth(0);
                    info.setShadowRadius(0);
                    info.setShadowOffsetX(0);
                    info.setShadowOffsetY(0);
                    info.setGradient(true);
                    info.setGradientColors(clist);
                }
            }
        }
    }

    /**
     * The value is stored unchanged on every subtitle and line info, so null or empty is passed
     * through as is. The menu handler rebuilds captions afterwards.
     */
    private void applyMask(String value) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (int i = 0; i < subtitles.size(); i++) {
                subtitles.get(i).setMask(value);
            }
        }
        if (lineInfos != null) {
            for (LineInfo info : lineInfos) {
                info.setMask(value);
            }
        }
    }

    /**
     * Subtitles get the typeface, while line infos get it as their font path and also on every
     * word info. The player is refreshed with refreshCaption rather than initCaption.
     */
    private void applyTypeface(String value) {
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null) {
            for (Subtitle sub : subtitles) {
                sub.setTypeface(value);
            }
        }
        if (lineInfos != null) {
            for (LineInfo info : lineInfos) {
                info.setFontPath(value);
                if (info.getWordInfos() == null) continue;
                for (WordInfo word : info.getWordInfos()) {
                    word.setTypeface(value);
                }
            }
        }
        drawPadPlayer.refreshCaption();
    }

    private void applyTextStyle(int styleId, boolean enable) {
        List<Subtitle> subtitles = av.getSubtitles();
        // An enabled style 1 only opens the border panel; nothing is applied until that panel
        // reports values. An empty lineInfos list means nothing happens.
        if (styleId == 1 && enable) {
            if (lineInfos != null && lineInfos.size() > 0) {
                showBorderSettings(lineInfos, lineInfos.get(0));
            }
            return;
        }
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                Subtitle.setTextStyle(subtitle, styleId, enable);
            }
        }
        if (lineInfos != null) {
            for (LineInfo info : lineInfos) {
                Subtitle.setTextStyle(info, styleId, enable);
            }
        }
        drawPadPlayer.initCaption();
    }

    /**
     * Unlike findSubtitle, this compares with TextUtils.equals, so a null id does not throw.
     */
    private Subtitle findTitle(String captionId) {
        List<Subtitle> subtitles = av.getTitles();
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                if (TextUtils.equals(captionId, subtitle.getId())) {
                    return subtitle;
                }
            }
        }
        return null;
    }

    /**
     * Joins only non-foreign subtitles with newlines and drops the final newline, so "A", "B" and
     * a foreign copy give "A\nB". Its line order matches the order applyTranslation uses to pair
     * translated lines with originals.
     */
    private String joinSubtitleTexts() {
        StringBuffer sentence = new StringBuffer();
        List<Subtitle> subtitles = av.getSubtitles();
        if (subtitles != null && subtitles.size() > 0) {
            for (int j = 0; j < subtitles.size(); j++) {
                if (subtitles.get(j).isforeign()) {
                    continue;
                }
                sentence.append(subtitles.get(j).getText());
                sentence.append("\n");
            }
        }
        if (sentence.length() > 0) {
            sentence = new StringBuffer(sentence.substring(0, sentence.length() - 1));
        }
        return sentence.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 4112, av is replaced by the returned copy and the subtitle line infos are
        // rebuilt. The refresh is posted 300ms later and runs even when no data came back.
        if (requestCode == 4112) {
            if (data != null) {
                av = (AV) data.getSerializableExtra("av");
                reloadSubtitleLineInfos();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPreview(false);
                }
            }, 300);
        } else if (requestCode == RequestCode.CAPTION_TEXT_EDIT) {
            // CAPTION_TEXT_EDIT is the result of editing one subtitle. With has_edit the change is
            // applied to that subtitle or, with apply_all, to all of them, and the line infos are
            // rebuilt. Without it the preview is only refreshed.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean isEdit = data.getBooleanExtra("has_edit", false);
                    Subtitle subtitle = (Subtitle) data.getSerializableExtra("subtitle");
                    boolean isOk = data.getBooleanExtra("apply_all", false);
                    if (isEdit) {
                        // Subtitle.setSubtitles receives the edited subtitle and the apply_all
                        // flag; the line infos are rebuilt only when a subtitle was actually
                        // returned.
                        Subtitle.setSubtitles(av, subtitle, isOk);
                        if (subtitle != null) {
                            refreshAll(false);
                        }
                    } else {
                        refreshPreview(false);
                    }
                }
            }
        }
    }

    /**
     * An empty path clears video3D, while a missing folder leaves it unchanged. Files are sorted
     * by name into three roles: any "mask.mp4" as mask, any other .mp4 as video, any .png as
     * image. A later file of the same role overwrites an earlier one. All three roles must be
     * present to set video3D, and the PNG becomes a type 2 background when needBackground is true.
     */
    private void loadVideo3D(String path, boolean needBackground) {
        if (TextUtils.isEmpty(path)) {
            video3D = null;
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        File[] videos = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".png") || name.endsWith(".mp4");
            }
        });
        if (videos == null) return;

        HashMap<Integer, String> map = new HashMap<>();
        for (File video : videos) {
            String fileName = video.getName();
            if (fileName.endsWith(".mp4")) {
                if (fileName.endsWith("mask.mp4")) {
                    map.put(1, video.getPath());
                } else {
                    map.put(0, video.getPath());
                }
            } else if (fileName.endsWith(".png")) {
                map.put(2, video.getPath());
            }
        }
        // The map holds at most keys 0, 1 and 2, so a size of 3 means every role was found.
        if (map.size() == 3) {
            if (video3D == null) {
                video3D = new Video3D(map.get(0), map.get(1));
            } else {
                video3D.setVideoPath(map.get(0));
                video3D.setMaskVideoPath(map.get(1));
            }
            if (needBackground) {
                setBackground(2, map.get(2));
            }
        } else {
            Logger.d("tracer", "3D环绕背景设置失败，文件缺失");
        }
    }

    /**
     * The output size comes from getComposeDestSize using the chosen resolution and the player
     * canvas. Progress updates the dialog text. A non-empty output path opens the preview with the
     * first title's text, or "" with no titles. An empty path or an error code shows a failure
     * toast.
     */
    protected void composeVideo(int resolution, int frameRate) {
        int[] size = getComposeDestSize(resolution, drawPadPlayer.getCanvasWidth(), drawPadPlayer.getCanvasHeight());
        drawPadPlayer.startCompose(size[0], size[1], frameRate, new OnBridaTixSDKProgressListener() {
            @Override
            public void onBridaTixSDKProgress(long pts, int progress) {
                Logger.d("tracer", "合成视频：progress = l : " + pts + " , progress : " + progress);
                showProgressDialog("视频合成中，进度" + progress + "%");
            }
        }, new OnBridaTixSDKCompletedListener() {
            @Override
            public void onBridaTixSDKCompleted(String dstVideoPath) {
                dismissProgressDialog();
                if (!TextUtils.isEmpty(dstVideoPath)) {
                    String title = "";
                    // This assumes av.getTitles() is non-null.
                    if (av != null && av.getTitles().size() > 0) {
                        title = av.getTitles().get(0).getText();
                    }
                    VideoPreviewActivity.start(activity, dstVideoPath, title, 2, true);
                } else {
                    showToast("视频合成失败，请重试~");
                }
            }
        }, new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int errorCode) {
                dismissProgressDialog();
                showToast("视频合成失败，请重试~");
            }
        });
    }

    /**
     * Empty text sends no request. The source language is fixed to "cn", and the value passed as
     * from is set as the target language. A response carrying data goes to applyTranslation. A
     * missing response, missing data or a failed request shows a connection toast.
     */
    public void translateSubtitles(String from, String text) {
        if (TextUtils.isEmpty(text)) return;
        showProgressDialog("双语字幕转换中");
        TranslateParams params = new TranslateParams();
        params.setFromLang("cn");
        params.setToLang(from);
        params.setSource(text);
        ObservableDecorator.decorateRx2(ResourceRequest.get().translate(params))
                .subscribe(new ApiObserver<TranslateResponse>() {
                    @Override
                    public void onResult(TranslateResponse translateResponse) {
                        dismissProgressDialog();
                        if (translateResponse != null) {
                            TranslateData translateData = translateResponse.getData();
                            if (translateData != null) {
                                applyTranslation(translateData.getDestination());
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

    @Override
    public void onBackPressed() {
        // Back opens a confirm dialog. Confirming goes to confirmExit, which either closes an open
        // panel or asks whether to save a draft, so exiting takes two confirmations.
        new PromptDialog(this, "是否确定要退出", (dialog, confirm) -> confirmBackExit(dialog, confirm)).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bar is paused on destroy so it stops updating after the activity is gone.
        progressBar.pause();
    }

    @Override
    protected void onLineKadianFinish() {
        progressBar.invalidateLineInfoList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses both player and bar.
        pausePlayback();
    }

    private void confirmBackExit(Dialog dialog, boolean confirm) {
        dialog.dismiss();
        if (confirm) {
            confirmExit();
        }
    }

    /**
     * Opens the word timing panel on lineInfos. Code -1 saves the menu state, clears
     * wordKadianView, restores normal speed and closes. Code 61 changes playback speed. Code 149
     * applies per-word timings, and code 60 sends one subtitle's ranges to the player. Code 176
     * applies line begin times. Codes 149 and 176 rebuild captions after writing.
     */
    protected void showWordKadian() {
        wordKadianView = new SettingWordKadianView(this);
        wordKadianView.setupKadianFragments(lineInfos, new SettingChangedListener() {

            @Override
            public void onSettingChanged(int menuItem, Object param) {
                switch (menuItem) {
                    case -1:
                        if (param instanceof MenuAction) {
                            MenuAction menuAction = (MenuAction) param;
                            av.getUiMenuMap().put(menuAction.menuName, menuAction.menuIndex);
                        }
                        wordKadianView = null;
                        drawPadPlayer.setPlaySpeed(1f);
                        hideMenuContentLayout();
                        break;
                    case 61:
                        if (param instanceof MenuAction) {
                            MenuAction menuAction = (MenuAction) param;
                            float speed = Float.parseFloat(menuAction.getValue());
                            drawPadPlayer.setPlaySpeed(speed);
                        }
                        break;
                    case 149:
                        HashMap<String, ArrayList<Long>> word_progresses = (HashMap<String, ArrayList<Long>>) param;
                        applyWordProgress(word_progresses);
                        drawPadPlayer.initCaption();
                        break;
                    case 60:
                        if (param instanceof Subtitle) {
                            Subtitle subtitle = (Subtitle) param;
                            drawPadPlayer.changeWordProgress(subtitle.getId(), subtitle.getWordProgressRange());
                        }
                        break;
                    case 176:
                        HashMap<String, Long> lineProgresses = (HashMap<String, Long>) param;
                        applyLineBeginTimes(lineProgresses);
                        drawPadPlayer.initCaption();
                        break;
                }
            }
        });
        // true selects the taller 250dp panel height instead of 200dp.
        showMenuContentAnimated(wordKadianView, true);
    }

    /**
     * Replaces the panel content and shrinks the player from its top centre so the panel fits.
     * translationY is panel height minus the menu list height, and the player scales to (height
     * minus translationY) over height. For example, a 600 px panel, a 150 px list and a 1200 px
     * player give 450 and a scale of 0.625. bottomLayout rises by the same amount over 300ms.
     */
    protected void showMenuContentAnimated(View view, boolean kadian) {
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(view);
        menuShown = true;

        int fixHeight = ScreenUtils.dp2px(this, 200);
        int height = kadian ? ScreenUtils.dp2px(this, 250) : fixHeight;
        int menuListViewHeight = menuListView.getHeight();
        float translationY = height - menuListViewHeight;
        float currentHeight = drawPadPlayer.getHeight() - translationY;
        float ratio = currentHeight * 1.0f / drawPadPlayer.getHeight();
        drawPadPlayer.setPivotX(drawPadPlayer.getWidth() / 2);
        drawPadPlayer.setPivotY(0);

        ObjectAnimator scaleAnimator1 = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, -translationY);
        ObjectAnimator scaleAnimator2 = ObjectAnimator.ofFloat(drawPadPlayer, "scaleX", 1, ratio);
        ObjectAnimator scaleAnimator3 = ObjectAnimator.ofFloat(drawPadPlayer, "scaleY", 1, ratio);
        ObjectAnimator scaleAnimator4 = ObjectAnimator.ofFloat(menuContentLayout, "translationY", height, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(scaleAnimator1, scaleAnimator2, scaleAnimator3, scaleAnimator4);
        animatorSet.start();
    }

    @Override
    protected void showMenuContent(View view) {
        showMenuContentAnimated(view, false);
    }

    /**
     * Returns at once when nothing is shown. Otherwise it reverses showMenuContentAnimated using
     * the panel's measured height. The views are removed when the animation ends, so getChildCount
     * stays above 0 until then.
     */
    @Override
    protected void hideMenuContentLayout() {
        if (menuContentLayout.getChildCount() == 0) return;
        menuShown = false;
        int menuContentHeight = menuContentLayout.getHeight();
        int menuListViewHeight = menuListView.getHeight();
        float translationY = menuContentHeight - menuListViewHeight;
        float currentHeight = drawPadPlayer.getHeight() - translationY;
        float ratio = currentHeight * 1.0f / drawPadPlayer.getHeight();
        drawPadPlayer.setPivotX(drawPadPlayer.getWidth() / 2);
        drawPadPlayer.setPivotY(0);

        ObjectAnimator scaleAnimator1 = ObjectAnimator.ofFloat(bottomLayout, "translationY", -translationY, 0);
        ObjectAnimator scaleAnimator2 = ObjectAnimator.ofFloat(drawPadPlayer, "scaleX", ratio, 1);
        ObjectAnimator scaleAnimator3 = ObjectAnimator.ofFloat(drawPadPlayer, "scaleY", ratio, 1);
        ObjectAnimator scaleAnimator4 = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, menuContentHeight);
        scaleAnimator4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(scaleAnimator1, scaleAnimator2, scaleAnimator3, scaleAnimator4);
        animatorSet.start();
    }

    /**
     * Opens the panel for a menu index, using the caller's listener or menuListener when null.
     * Indices 11 and 12 always use their own listeners, which import announcers or stickers.
     * Indices without a case show nothing.
     */
    protected void openMenu(int index, SettingChangedListener listener) {
        switch (index) {
            case 1: {
                SettingColorView subtitleColorView = new SettingColorView(BaseDrawPadEditActivity.this);
                subtitleColorView.setupTabs(listener == null ? menuListener : listener, av.getUiMenuMap());
                showMenuContent(subtitleColorView);
                break;
            }
            case 2: {
                SettingEffectView effectView = new SettingEffectView(BaseDrawPadEditActivity.this);
                int alignIndex = 1;
                int gestureInfoId = -1;
                // The effect panel is seeded from the first subtitle: alignment X for horizontal
                // and Y for vertical text, plus margins, icon size, gesture and particle. With no
                // subtitles it uses alignment 1, gesture id -1, zero sizes and no particle.
                Subtitle subtitle = getFirstSubtitle();
                float wordMargin = 0;
                float lineMargin;
                int jumpIconSize;
                float gestureSize;
                ParticleInfo particleInfo;
                if (subtitle != null) {
                    alignIndex = !subtitle.isVertical() ? subtitle.getAlignX() : subtitle.getAlignY();
                    wordMargin = subtitle.getWordMargin();
                    lineMargin = subtitle.getLineMargin();
                    jumpIconSize = subtitle.getJumpIconSize();
                    gestureSize = subtitle.getGestureSize();
                    if (subtitle.getGestureInfo() != null) {
                        gestureInfoId = subtitle.getGestureInfo().getId();
                    }
                    particleInfo = subtitle.getParticleInfo();
                } else {
                    particleInfo = null;
                    lineMargin = 0;
                    jumpIconSize = 0;
                    gestureSize = 0;
                }
                effectView.setCaptionAlignIndex(alignIndex);
                effectView.setWordMargin(wordMargin);
                effectView.setLineMargin(lineMargin);
                effectView.setEmojiIconSize(jumpIconSize);
                effectView.setHandDrawParams(gestureInfoId, gestureSize);
                effectView.setParticleInfo(particleInfo);
                effectView.setupFragments(listener == null ? menuListener : listener, av.getUiMenuMap(), av.isKaraok2Line(),
                        lineInfos != null && lineInfos.size() > 0 ? lineInfos.get(0) : null);
                showMenuContent(effectView);
                break;
            }
            case 3: {
                SettingBackgroundView backgroundView = new SettingBackgroundView(BaseDrawPadEditActivity.this);
                backgroundView.setFilterEnabled(true);
                // Filtering is switched on and then off again, so the panel ends with filtering
                // disabled after receiving av's type.
                backgroundView.setAvType(av.getType());
                backgroundView.setFilterEnabled(false);
                backgroundView.setUpForBackground(listener == null ? menuListener : listener, av.getUiMenuMap(), false);
                showMenuContent(backgroundView);
                break;
            }
            case 4: {
                SettingMusicView musicView = new SettingMusicView(BaseDrawPadEditActivity.this);
                musicView.setUp(listener == null ? menuListener : listener);
                // The duration is given in seconds: av's millisecond duration is cast to int and
                // divided by 1000.
                musicView.updateMusic(av.getMusic(), av.getVolume(), (int) av.getDuration() / 1000);
                showMenuContent(musicView);
                break;
            }
            case 6: {
                SettingScaleView scaleView = new SettingScaleView(BaseDrawPadEditActivity.this);
                scaleView.setUp(listener == null ? menuListener : listener);
                scaleView.setScaleRatio(scaleRatio);
                showMenuContent(scaleView);
                break;
            }
            case 7: {
                SettingOpenAnimationView openAnimationView = new SettingOpenAnimationView(BaseDrawPadEditActivity.this);
                openAnimationView.setUp(listener == null ? menuListener : listener);
                openAnimationView.setAnimation(openAnimation);
                showMenuContent(openAnimationView);
                break;
            }
            case 11: {
                SettingHandDrawAnnouncerView announcerView = new SettingHandDrawAnnouncerView(BaseDrawPadEditActivity.this);
                announcerView.setUp(new SettingChangedListener() {
                    @Override
                    public void onSettingChanged(int menuItem, Object param) {
                        switch (menuItem) {
                            case -1:
                                if (param instanceof MenuAction) {
                                    MenuAction menuAction = (MenuAction) param;
                                    av.getUiMenuMap().put(menuAction.menuName, menuAction.menuIndex);
                                }
                                hideMenuContentLayout();
                                break;
                            case 13:
                                if (param instanceof MenuAction) {
                                    MenuAction mArg = (MenuAction) param;
                                    // The MenuAction value is the source passed to
                                    // importAnnouncer. Non-MenuAction parameters are ignored.
                                    importAnnouncer(mArg.getValue());
                                }
                                break;
                        }
                    }
                });
                showMenuContent(announcerView);
                break;
            }
            case 12: {
                SettingStickerView stickerView = new SettingStickerView(activity);
                stickerView.setUp(new SettingChangedListener() {
                    @Override
                    public void onSettingChanged(int menuItem, Object param) {
                        switch (menuItem) {
                            case -1:
                                if (param instanceof MenuAction) {
                                    MenuAction menuAction = (MenuAction) param;
                                    av.getUiMenuMap().put(menuAction.menuName, menuAction.menuIndex);
                                }
                                hideMenuContentLayout();
                                break;
                            case 53:
                                if (param instanceof MenuAction) {
                                    MenuAction menuAction = (MenuAction) param;
                                    // The value goes to importSticker, which prepares it in the
                                    // background before adding it to timeRanges, stickers and av.
                                    importSticker(menuAction.getValue());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                showMenuContent(stickerView);
                break;
            }
        }

    }
}
