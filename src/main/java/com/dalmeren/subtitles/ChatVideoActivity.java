/*
 * Edits, previews and exports a chat-style video. initViews loads or creates the AV project, and
 * init then builds ChatsDrawer from the chat item list, the common settings and the title/input
 * data. init also wires the edit view, the sticker and subtitle views and every menu button.
 * changeMode switches between editing (modes 0, 1 and 3) and preview (mode 2); in preview a
 * DrawPadView draws the chat while separate MediaPlayer instances play background video, video
 * messages, voice messages, dubbing and music. The run-time callback keeps at most one player of
 * each kind, creates it when its item's time window starts and releases it when the window ends.
 * Saving goes through saveAv, which skips silent saves within a minute of the last one, and
 * composeVideo rebuilds the same layers on a DrawPadAllExecute2 to write the final file.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalrivio.publik.utils.FileUtils2;
import utils.FontConfigManager;
import utils.PermissionUtils;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.EditTextDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.TextToVoiceDialog;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.component.frames.AudioPreviewProgressBar;
import com.dalmeren.component.player.MusicPlayer;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.RequestCode;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.ChatVideoPreviewActivity;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AVBackground;
import com.dalmeren.subtitles.entity.AudioConvertText;
import com.dalmeren.subtitles.entity.DraftAV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.ChatHeaderImgSetView;
import com.dalmeren.subtitles.subviews.ChatMessageSettingView;
import com.dalmeren.subtitles.subviews.ChatRoleManageView;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingDongHuaRoleView;
import com.dalmeren.subtitles.subviews.SettingHandDrawAnnouncerView;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.subtitles.subviews.SettingMusicVolumeView;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.subtitles.subviews.SettingStickerView;
import com.dalmeren.subtitles.subviews.SettingTextView;
import com.dalmeren.subtitles.subviews.SettingTitleView;
import com.dalmeren.text.ExtractLyricActivity;
import com.dalmeren.text.view.CropLansoPicLayerDialog;
import com.dalmeren.ui.R;
import com.lansosdk.LanSongFilter.TwoInputFilter;
import com.lansosdk.LanSongFilter.AlphaMaskFilter;
import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.CanvasRunnable;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.GifLayer;
import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.Layer;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.box.VideoFrameLayer;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onDrawPadRunTimeListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.box.onDrawPadThreadProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.archApi.DrawPadAllExecute2;
import com.lansosdk.videoeditor.oldVersion.DrawPadView;
import com.valnero.animation.AnimationDrawable;
import com.valnero.animation.MediaCropInfo;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.ApngObject;
import com.valnero.animation.data.EditInfo;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.interfaces.IDragListener;
import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.utils.UID;
import com.valnero.animation.widget.ApngView;
import com.valnero.animation.widget.DrawPadViewPlayer;
import com.valnero.animation.widget.DrawView;
import com.valnero.animation.widget.LogoView;
import com.valnero.animation.widget.chat.AudioMessageInfo;
import com.valnero.animation.widget.chat.ChatCommonSetData;
import com.valnero.animation.widget.chat.ChatEditViewNew;
import com.valnero.animation.widget.chat.ChatItemInfo;
import com.valnero.animation.widget.chat.ChatItemPosition;
import com.valnero.animation.widget.chat.ChatsDrawer;
import com.valnero.animation.widget.chat.EmojiMessageInfo;
import com.valnero.animation.widget.chat.ImgMessageInfo;
import com.valnero.animation.widget.chat.MessageConfig;
import com.valnero.animation.widget.chat.MessageInfo;
import com.valnero.animation.widget.chat.RedPacketMessageInfo;
import com.valnero.animation.widget.chat.RoleInfo;
import com.valnero.animation.widget.chat.SystemImgMessageInfo;
import com.valnero.animation.widget.chat.SystemMessageInfo;
import com.valnero.animation.widget.chat.SystemRoleInfo;
import com.valnero.animation.widget.chat.TextMessageInfo;
import com.valnero.animation.widget.chat.TitleInputBarData;
import com.valnero.animation.widget.chat.TransferMessageInfo;
import com.valnero.animation.widget.chat.TransferOpenMessageInfo;
import com.valnero.animation.widget.chat.VideoMessageInfo;
import com.valnero.animation.widget.chat.drawer.PopPathGenerator;
import com.valnero.animation.widget.handdraw.StickerRangeInfo;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.editor.model.MenuAction;

import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

import callback.SettingChangedListener;

import app.util2.ToastUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observer;
import io.reactivex.Emitter;
import io.reactivex.Observable;

public class ChatVideoActivity extends BaseActivity {
    /**
     * The project being edited. The task started in initViews sets it, and almost every other
     * method reads it, so init runs only from that task's onFinish.
     */
    private AV av;
    //角色列表和角色聊天设置
    private HashMap<String, RoleInfo> roleInfoMap = new HashMap<>();
    /**
     * Per-role message settings keyed by role id. getMessageConfig fills it on demand and
     * initMessageConfigMap rebuilds it from the chat items.
     */
    private HashMap<String, MessageConfig> messageConfigMap = new HashMap<>();
    //聊天每项数组
    ArrayList<ChatItemInfo> chatItemList;
    //聊天通用设置数据(标题和输入栏)
    private TitleInputBarData titleInputBarData;
    //聊天通用设置数据(头像间距/昵称显示/配音音量等)
    private ChatCommonSetData commonSetData;
    //字幕列表和字幕区域
    private List<Subtitle> subtitleList = new ArrayList<>();
    /**
     * One LineInfo per subtitle, in the order of av's titles. updateSubtitle and
     * removeSubtitleById keep it matched by id with subtitleList and captionStyles.
     */
    private ArrayList<LineInfo> subtitleLineInfos = new ArrayList<>();
    /**
     * One CaptionStyle per subtitle line, found by its first line id. init hands this same list to
     * drawView.setTitleStyle, so additions and removals show on drawView's next redraw.
     */
    private ArrayList<CaptionStyle> captionStyles = new ArrayList<>();
    /**
     * True while a menu panel is open. onBackPressed closes the menu instead of leaving, and
     * hideMenuContentLayout's end callback skips clearing when a newer menu has set it again.
     */
    private boolean menuShowing = false;
    /**
     * True for the whole export. changeMode returns at once while it is set, so neither onPause
     * nor a button can start preview mid-composition.
     */
    private boolean composing = false;
    /**
     * Sticker timing and placement by sticker id, taken from av's announcer infos. restoreStickers
     * drops entries whose file is missing and importSticker adds new ones.
     */
    private HashMap<String, StickerRangeInfo> stickerRangeInfos;
    /**
     * Stickers apngView draws. initApngView creates the list empty, restoreStickers fills it on
     * load, importSticker appends to it and the delete dialog removes from it.
     */
    private ArrayList<ApngObject> apngObjects;
    /**
     * Lays out and draws the chat items and holds the total duration and each item's time. The
     * edit view, the preview pad and the export all share it.
     */
    ChatsDrawer chatsDrawer;
    //操作选中条目
    ChatItemInfo selectedChatItem;
    //合成时视频消息的图层
    private HashMap<String, Layer> layerMap = new HashMap<>();
    /**
     * The editing view for the chat. startDrawPadPreview hides it while the pad preview runs, and
     * stopPreviewAndReleasePlayers shows it again.
     */
    ChatEditViewNew editView;
    private LogoView logoView;
    //设置项目菜单的父容器
    protected LinearLayout menuContainer;
    /**
     * The preview timeline, visible only in mode 2. Its drag callbacks pause all players, seek,
     * and resume them.
     */
    private AudioPreviewProgressBar progressBar;
    //背景视频的播放器和layer
    private MediaPlayer backgroundPlayer;
    /**
     * Preview layer that shows the background video. prepareBackgroundVideo creates it together
     * with backgroundPlayer, which renders into its texture, and stopPreviewAndReleasePlayers
     * removes it.
     */
    private VideoLayer backgroundVideoLayer;
    //视频消息的layer和播放器
    private MediaPlayer videoMessagePlayer;
    /**
     * Preview layer for the single video message playing now. It is created with
     * videoMessagePlayer and moved each tick by updateVideoLayerPosition as the chat scrolls.
     */
    private VideoLayer messageVideoLayer;
    //语音消息的播放器
    private MediaPlayer audioMessagePlayer;
    //配音的播放器
    private MediaPlayer peiYinPlayer;
    //音乐的播放器
    private MediaPlayer musicPlayer;
    //保存中
    private boolean saving = false;
    /**
     * Wall-clock milliseconds of the last save that actually started; saveAv skips silent saves
     * within 60 000 ms of it.
     */
    private long lastSaveTimeMs = 0;
    /**
     * The preview and render surface. In preview it holds the background layer, the chat canvas
     * layer and the current video-message layer.
     */
    private DrawPadView drawPadView;
    /**
     * Draws sticker animations from apngObjects at the time set with setTimeUs.
     */
    private ApngView apngView;
    /**
     * Draws subtitles and titles from captionStyles. Its gesture callbacks write position, scale
     * and rotation back to the Subtitle objects.
     */
    private DrawView drawView;
    /**
     * Subtitle editor panel built once in initSettingTitleView and reused by showTitleEditor.
     */
    private SettingTitleView titleSettingView;
    /**
     * Visible only in edit mode. After a confirmation it empties the chat list.
     */
    private View clearChatButton;
    /**
     * The row of menu buttons. It is hidden in preview mode and shown in edit mode.
     */
    private View menuListContainer;
    /**
     * Callbacks from the edit view for taps on items, headers, names, bars and delete icons. init
     * passes them to editView after initEditListener builds them.
     */
    private ChatEditViewNew.EditListener editListener;
    /**
     * Role whose header menu is open. showHeaderSettingsMenu sets it, and onActivityResult reads
     * it to apply the cropped picture.
     */
    private RoleInfo currentRole;

    // -------------------------
    private void initApngView() {
        // Binds apngView to a fresh sticker list. init calls this before its Observable because
        // restoreStickers adds to the list created here.
        stickerRangeInfos = av.getAnnouncerInfos();
        apngObjects = new ArrayList<>();
        apngView.setInfo(apngObjects, new ApngView.ChangeListener() {
            @Override
            public void onChange(ApngObject apngInfo) {
            }

            @Override
            public void onActiveChange(ApngObject apngInfo) {
            }

            @Override
            public void onDelete(ApngObject apngInfo) {
                // Deleting a sticker needs confirmation. The dialog is dismissed either way, and
                // only a yes removes the sticker from the draw list and redraws.
                new PromptDialog(ChatVideoActivity.this, "确定删除吗？", (dialog, b) -> onDeleteConfirmed(apngInfo, dialog, b)).show();
            }

            private void onDeleteConfirmed(ApngObject apngInfo, Dialog dialog, boolean b) {
                dialog.dismiss();
                if (b) {
                    apngObjects.remove(apngInfo);
                    apngView.postInvalidate();
                }
            }
        });
    }

    private void initDrawPadListeners() {
        // The pad refreshes itself; the run-time listener below makes all per-frame playback
        // decisions for the preview.
        drawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
        drawPadView.setOnDrawPadRunTimeListener(new onDrawPadRunTimeListener() {
            //记录上一次
            private ChatItemInfo lastItem = null;

            @Override
            public void onRunTime(DrawPad v, long timeUs) {
                // The total comes from chatsDrawer on every tick and is also the denominator of
                // the progress ratio, e.g. 3 000 000 us of 12 000 000 us shows 0.25.
                long totalUs = getTotalDurationUs();
                // Past the end the preview loops. Everything is stopped and released, and after
                // 200 ms startDrawPadPreview rebuilds the pad from time zero.
                if (timeUs > totalUs) {
                    //如果时间戳超过总时长, 重置
                    stopPreviewAndReleasePlayers();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDrawPadPreview();
                        }
                    }, 200);
                } else {
                    // Ticks that arrive while the pad is paused or stopping are ignored, so no
                    // player is created in that state.
                    if (drawPadView.isRunning()) {
                        //更新进度条
                        progressBar.setProgress(timeUs * 1f / totalUs);
                        // The item active at this time. lastItem, kept in this listener between
                        // ticks, is compared with it by reference to detect a switch to a new
                        // item.
                        ChatItemInfo currentChatItem = chatsDrawer.getCurrentChatItem(timeUs);
                        if (lastItem != currentChatItem) {
                            //条目切换时释放消息播放器
                            releaseVideoMessagePlayer();
                            releaseAudioMessagePlayer();
                            releasePeiYinPlayer();
                        }
                        if (currentChatItem != null) {
                            //新消息的提示音
                            String newMessageAudio = currentChatItem.getNewMessageAudio();
                            // The new-message sound plays once, on the first tick of the item. It
                            // stops whatever MusicPlayer was playing before.
                            if (lastItem != currentChatItem && !TextUtils.isEmpty(newMessageAudio)) {
                                MusicPlayer.get().stop();
                                MusicPlayer.get().play(newMessageAudio);
                            }
                            //检查是否需要释放上一条目的播放器
                            if (lastItem != null) {
                                // Without a switch, lastItem is the current item. Its player is
                                // still released once the time leaves its window [tUs, tUs +
                                // duration], as after a seek, and the next tick re-creates it at
                                // the right offset. Durations in seconds are turned into
                                // microseconds by the two factors of 1000.
                                if (lastItem.getMessageInfo() instanceof VideoMessageInfo) {
                                    VideoMessageInfo videoMessageInfo = (VideoMessageInfo) lastItem.getMessageInfo();
                                    //如果时间戳小于开始或者大于结束时间， 释放播放器
                                    if ((timeUs < lastItem.getTUs()
                                            || (timeUs > (lastItem.getTUs() + (videoMessageInfo.getDurationS() * 1000) * 1000)))) {
                                        releaseVideoMessagePlayer();
                                    }
                                } else if (lastItem.getMessageInfo() instanceof AudioMessageInfo) {
                                    AudioMessageInfo messageInfo = (AudioMessageInfo) lastItem.getMessageInfo();
                                    //如果时间戳小于开始或者大于结束时间， 释放播放器
                                    if ((timeUs < lastItem.getTUs()
                                            || (timeUs > (lastItem.getTUs() + (messageInfo.getAudioDurationS() * 1000) * 1000)))) {
                                        releaseAudioMessagePlayer();
                                    }
                                } else {
                                    //处理配音的时间上
                                    if (lastItem.hasPeiYin()) {
                                        // The dubbing duration is already in microseconds, so it
                                        // is added to tUs without conversion.
                                        if (timeUs < lastItem.getTUs() || timeUs > (lastItem.getTUs() + lastItem.getPeiYinAudioDurationUs())) {
                                            releasePeiYinPlayer();
                                        }
                                    }
                                }
                            }
                            //配音的播放, 单独处理
                            if (currentChatItem.hasPeiYin() && timeUs >= currentChatItem.getTUs() && timeUs <= (currentChatItem.getTUs() + currentChatItem.getPeiYinAudioDurationUs())) {
                                // Dubbing takes precedence. An item with dubbing inside its window
                                // gets only the dubbing player, started at the offset into the
                                // item, e.g. 1.2 s in gives 1200 ms, and the voice and video
                                // branches below are skipped for that tick.
                                preparePeiYinPlayer(currentChatItem, (int) ((timeUs - currentChatItem.getTUs()) / 1000));
                            } else if (currentChatItem.getMessageInfo() instanceof AudioMessageInfo) {
                                //如果是音频消息, 使用MediaPlayer设置音频播放
                                AudioMessageInfo messageInfo = (AudioMessageInfo) currentChatItem.getMessageInfo();
                                //如果时间戳大于开始或者小于结束时间， 准备音频播放器
                                if (timeUs >= currentChatItem.getTUs() && timeUs <= (currentChatItem.getTUs() + (messageInfo.getAudioDurationS() * 1000) * 1000)) {
                                    // The voice player starts at the offset into the message,
                                    // clamped at 0. prepareAudioPlayer ignores the call while a
                                    // player exists, so only the first tick inside the window
                                    // creates one.
                                    long beginTimeUs = currentChatItem.getTUs();
                                    long endTimeUs = (long) (((AudioMessageInfo) currentChatItem.getMessageInfo()).getAudioDurationS() * 1000.0F * 1000.0F) + beginTimeUs;
                                    int progressMs = (int) ((timeUs - beginTimeUs) / 1000);
                                    prepareAudioPlayer(currentChatItem, progressMs < 0 ? 0 : progressMs);
                                    if (timeUs > beginTimeUs && timeUs < endTimeUs) {
                                        // The play step advances every 500 000 us, e.g. 1.7 s into
                                        // a voice message gives step 3. onAudioControlClick's
                                        // edit-mode thread uses the same 500 ms step, and the step
                                        // returns to 0 at or outside the window edges.
                                        int num = (int) ((timeUs - beginTimeUs) / (500 * 1000));
                                        ((AudioMessageInfo) currentChatItem.getMessageInfo()).setPlayStep(num);
                                    } else {
                                        ((AudioMessageInfo) currentChatItem.getMessageInfo()).setPlayStep(0);
                                    }
                                } else {
                                    //重置播放状态
                                    ((AudioMessageInfo) currentChatItem.getMessageInfo()).setPlayStep(0);
                                }
                            } else if (currentChatItem.getMessageInfo() instanceof VideoMessageInfo) {
                                VideoMessageInfo videoMessageInfo = (VideoMessageInfo) currentChatItem.getMessageInfo();
                                // Video messages render only inside their window. The first tick
                                // there creates the player and layer at the offset; later ticks
                                // only move the existing layer to follow the chat's vertical
                                // scroll at this time.
                                if (timeUs >= currentChatItem.getTUs() && timeUs <= (currentChatItem.getTUs() + (videoMessageInfo.getDurationS() * 1000) * 1000)) {
                                    //只在时间戳位于当前条目时才进行渲染
                                    long beginTimeUs = currentChatItem.getTUs();
                                    if (videoMessagePlayer == null) {
                                        int progressMs = (int) ((timeUs - beginTimeUs) / 1000 < 0 ? 0 : (timeUs - beginTimeUs) / 1000);
                                        ChatItemPosition chatItemPosition = chatsDrawer.getCurrentChatItemPositions(timeUs);
                                        startVideoMessagePlayer(currentChatItem, chatItemPosition, progressMs, timeUs);
                                    } else {
                                        //更新视频位置
                                        if (messageVideoLayer != null) {
                                            ChatItemPosition chatItemPosition = chatsDrawer.getCurrentChatItemPositions(timeUs);
                                            updateVideoLayerPosition(messageVideoLayer, chatItemPosition, timeUs);
                                        }
                                    }
                                }
                            }
                        }
                        // Music is created once per preview run, starting at this time. Later
                        // calls return at once because musicPlayer is no longer null.
                        prepareMusicPlayer((int) (timeUs / 1000));
                        //更新贴纸
                        apngView.setTimeUs(timeUs);
                        apngView.postInvalidate();
                        //更新标题等
                        drawView.setCurrentUs(timeUs);
                        drawView.postInvalidate();
                        // Saved for the next tick's switch test and window checks.
                        lastItem = currentChatItem;
                    }
                }
            }

        });
        drawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {

            @Override
            public void onProgress(DrawPad v, long timeUs) {
            }
        });

        drawPadView.setOnDrawPadThreadProgressListener(new onDrawPadThreadProgressListener() {

            @Override
            public void onThreadProgress(DrawPad v, long currentTimeUs) {
            }
        });
    }

    private void initDrawViewListener() {
        // Gesture callbacks from drawView copy offset, scale and rotation into the matching
        // Subtitle objects, which are the objects stored in av.
        drawView.setEditListener(new DrawPadViewPlayer.EditListener() {

            @Override
            public void onDeleteEditInfo(EditInfo info) {

            }

            @Override
            public void onSetGesture(String id, boolean b) {
                // 不需要处理
            }

            @Override
            public void onLineInfoSelectChange() {

            }


            @Override
            public void onOffsetXChange(List<String> ids, float offset) {
                // The ids go into a map first, so each subtitle is tested in constant time instead
                // of scanning the id list once per subtitle.
                HashMap<String, Boolean> idMaps = new HashMap<>();
                for (String id : ids) {
                    idMaps.put(id, true);
                }
                for (Subtitle i : subtitleList) {
                    if (!idMaps.containsKey(i.getId())) {
                        continue;
                    }
                    i.setOffsetX(offset);
                }
            }

            @Override
            public void onOffsetYChange(List<String> ids, float offset) {
                // The same id-set lookup as for the horizontal offset, applied to the vertical
                // offset.
                HashMap<String, Boolean> idMaps = new HashMap<>();
                for (String id : ids) {
                    idMaps.put(id, true);
                }
                for (Subtitle i : subtitleList) {
                    if (!idMaps.containsKey(i.getId())) {
                        continue;
                    }
                    i.setOffsetY(offset);
                }
            }

            @Override
            public void onScaleChange(List<String> ids, float scale) {
                // The same id-set lookup, applied to scale; every selected subtitle gets the same
                // value.
                HashMap<String, Boolean> idMaps = new HashMap<>();
                for (String id : ids) {
                    idMaps.put(id, true);
                }
                for (Subtitle i : subtitleList) {
                    if (!idMaps.containsKey(i.getId())) {
                        continue;
                    }
                    i.setScale(scale);
                }
            }

            @Override
            public void onRotateChange(List<String> ids, int degree) {
                // The same id-set lookup, applied to rotation in whole degrees.
                HashMap<String, Boolean> idMaps = new HashMap<>();
                for (String id : ids) {
                    idMaps.put(id, true);
                }
                for (Subtitle i : subtitleList) {
                    if (!idMaps.containsKey(i.getId())) {
                        continue;
                    }
                    i.setRotateDegree(degree);
                }
            }

            @Override
            public void onTitleOffsetXChange(String id, float offset) {
                // Single-title gestures find their subtitle by id with findSubtitleById and set
                // the value on it directly.
                Subtitle subtitle = findSubtitleById(id);
                subtitle.setOffsetX(offset);
            }

            @Override
            public void onTitleOffsetYChange(String id, float offset) {
                Subtitle subtitle = findSubtitleById(id);
                subtitle.setOffsetY(offset);
            }

            @Override
            public void onTitleScaleChange(String id, float scale) {
                Subtitle subtitle = findSubtitleById(id);
                subtitle.setScale(scale);
            }

            @Override
            public void onTitleRotateChange(String id, int degree) {
                Subtitle subtitle = findSubtitleById(id);
                subtitle.setRotateDegree(degree);
            }

            @Override
            public void onMove(CaptionStyle captionStyle) {

            }

            @Override
            public void onEdit(EditInfo editInfo) {
            }

            @Override
            public void onDelete(String id, boolean titleEdit) {
                // Deletion asks first. onDeleteConfirmed dismisses the dialog and removes the
                // subtitle only on a yes.
                new PromptDialog(ChatVideoActivity.this, "确定删除吗？", (dialog, b) -> onDeleteConfirmed(titleEdit, id, dialog, b)).show();
            }

            private void onDeleteConfirmed(boolean titleEdit, String id, Dialog dialog, boolean b) {
                dialog.dismiss();
                if (b) {
                    // Only title entries are removed; a confirmed delete for any other kind of
                    // entry just closes the dialog.
                    if (titleEdit) {
                        removeSubtitleById(id);
                    }
                }
            }

            @Override
            public void onEdit(String id, boolean titleEdit) {
                // Only title entries open the editor. It receives the existing subtitle, so its id
                // is not "-1" and updateSubtitle treats the result as a change rather than a new
                // subtitle.
                if (titleEdit) {
                    //标题
                    Subtitle subtitle = findSubtitleById(id);
                    showTitleEditor(subtitle);
                }
            }
        });
    }


    //移除字幕条目的id
    private void removeSubtitleById(String id) {
        // Removes the entry from each of the three parallel structures, subtitles, line infos and
        // caption styles, so they stay matched by id. Each loop stops at its first match, so
        // indices are never reused after the list shifts.
        for (int i = 0; i < subtitleList.size(); i++) {
            if (id.equals(subtitleList.get(i).getId())) {
                subtitleList.remove(i);
                break;
            }
        }
        for (int i = 0; i < subtitleLineInfos.size(); i++) {
            if (TextUtils.equals(id, subtitleLineInfos.get(i).getId())) {
                subtitleLineInfos.remove(i);
                break;
            }
        }
        removeCaptionStyle(id);
    }

    //移除ID对应的字幕样式
    public void removeCaptionStyle(String id) {
        if (captionStyles != null) {
            for (CaptionStyle it : captionStyles) {
                if (TextUtils.equals(id, it.getFirstLineId())) {
                    // Breaking right after the removal keeps the for-each iterator from being
                    // advanced over a changed list, which would throw
                    // ConcurrentModificationException.
                    captionStyles.remove(it);
                    break;
                }
            }
            drawView.postInvalidate();
        }
    }

    //获取ID对应字幕的绘制区域
    public RectF getCaptionDrawArea(String id) {
        // Returns a new RectF with the caption's draw area, so the caller can change it without
        // moving the caption. Returns null when there are no styles, no style has the id, or the
        // style has no area yet.
        if (captionStyles == null) {
            return null;
        }
        for (CaptionStyle it : captionStyles) {
            if (TextUtils.equals(it.getFirstLineId(), id)) {
                RectF drawArea = it.getDrawArea();
                if (drawArea == null) {
                    return null;
                }
                return new RectF(drawArea.left, drawArea.top, drawArea.right, drawArea.bottom);
            }
        }
        return null;
    }

    //查找对应ID的字幕条目
    private Subtitle findSubtitleById(String id) {
        // Linear search by id; returns null when no subtitle matches or the list is null.
        if (subtitleList != null) {
            for (Subtitle i : subtitleList) {
                if (TextUtils.equals(id, i.getId())) {
                    return i;
                }
            }
        }
        return null;
    }

    public void resetCaptionAnimations() { //重置animationDrawable
        // Calls initAnimation on every caption style and then redraws. updateSubtitle calls it
        // after it rewrites a line in place.
        if (captionStyles != null) {
            for (CaptionStyle it : captionStyles) {
                it.initAnimation();
            }
            drawView.postInvalidate();
        }
    }

    private void initCommonSetData() {
        // A project without common settings gets a default object, stored back in av so later
        // saves include it.
        commonSetData = av.getChatCommonSetData();
        if (commonSetData == null) {
            commonSetData = new ChatCommonSetData();
            av.setChatCommonSetData(commonSetData);
        }
    }

    private void initTitleInputBarData() {
        // Defaults for the title, back, more and input lines are built only when av has none, then
        // stored in av.
        titleInputBarData = av.getTitleInputBarData();
        if (titleInputBarData == null) {
            titleInputBarData = new TitleInputBarData();
            String fontPath = FontConfigManager.get().getFontPath(this);
            HashMap<String, String> charsMap = FontConfigManager.get().getCharsMap();
            //标题
            LineInfo titleLineInfo = new LineInfo();
            // Each line gets its own id from UID, so styles and edits can address it.
            titleLineInfo.setId("sid_" + UID.next());
            titleLineInfo.setTextColor("#000000");
            titleLineInfo.setTextSize(30);
            titleLineInfo.setBold(true);
            titleLineInfo.setStr("聊天");
            titleLineInfo.setAlignX(0);
            titleInputBarData.titleLineInfo = titleLineInfo;
            //标题返回
            LineInfo titleBackLineInfo = new LineInfo();
            titleBackLineInfo.setId("sid_" + UID.next());
            titleBackLineInfo.setTextColor("#000000");
            titleBackLineInfo.setTextSize(30);
            titleBackLineInfo.setBold(true);
            titleBackLineInfo.setAlignX(0);
            // The back and more glyphs come from the configured icon font's character map, under
            // the keys "back" and "more". Without a font path both lines get empty text.
            if (!TextUtils.isEmpty(fontPath)) {
                titleBackLineInfo.setFontPath(fontPath);
                titleBackLineInfo.setStr(charsMap.get("back"));
            } else {
                titleBackLineInfo.setStr("");
            }
            titleInputBarData.titleBackLineInfo = titleBackLineInfo;
            //标题更多
            LineInfo titleMoreLineInfo = new LineInfo();
            titleMoreLineInfo.setId("sid_" + UID.next());
            titleMoreLineInfo.setTextColor("#000000");
            titleMoreLineInfo.setTextSize(30);
            titleMoreLineInfo.setBold(true);
            titleMoreLineInfo.setAlignX(0);
            if (!TextUtils.isEmpty(fontPath)) {
                titleMoreLineInfo.setFontPath(fontPath);
                titleMoreLineInfo.setStr(charsMap.get("more"));
            } else {
                titleMoreLineInfo.setStr("");
            }
            titleInputBarData.titleMoreLineInfo = titleMoreLineInfo;
            new LineInfo();
            //输入
            LineInfo inputLineInfo = new LineInfo();
            inputLineInfo.setId("sid_" + UID.next());
            // The input line starts empty and lasts 2000 ms. The input-bar menu can change its
            // begin time and duration.
            inputLineInfo.setDuration(2000L);
            inputLineInfo.setTextColor("#000000");
            inputLineInfo.setTextSize(25);
            inputLineInfo.setBold(false);
            inputLineInfo.setStr("");
            inputLineInfo.setAlignX(0);
            titleInputBarData.inputLineInfo = inputLineInfo;
            av.setTitleInputBarData(titleInputBarData);
        }
    }


    private void init() {
        // The order matters. Subtitles load before anything draws them, the common data and
        // title/input data exist before ChatsDrawer is built from them, and the drawer exists
        // before initProgressBar, applyScaleRatio and initSettingTitleView read its duration or
        // ratio.
        loadSubtitles();
        initDrawPadListeners();
        progressBar = findViewById(R.id.progressbar);
        menuContainer = (LinearLayout) findViewById(R.id.menuContentLayout);
        initCommonSetData();
        initTitleInputBarData();
        chatsDrawer = new ChatsDrawer(this, titleInputBarData, chatItemList, commonSetData);
        editView.setDrawer(chatsDrawer);
        initProgressBar();
        initEditListener();
        editView.setOperateCallback(editListener);
        applyScaleRatio();
        setLogo(logoView);
        // This must run before the Observable, since restoreStickers there adds to the list
        // created here.
        initApngView();
        // The slow steps run inside an Observable wrapped by ObservableDecorator: applying the
        // background, preparing the drawer and decoding the stickers. The progress dialog stays up
        // until the Observable emits or fails.
        Observable observable = Observable.create(emitter -> {
            applyBackground(av.getBackground());
            chatsDrawer.prepare();
            restoreStickers();
            emitter.onNext(true);
        });
        showProgressDialog(false, "素材导入中");
        ObservableDecorator.decorateRx2(observable).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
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
            public void onNext(Boolean loadFinished) {
                if (loadFinished) {
                    dismissProgressDialog();
                    // Puts the sticker clock at 1 s for the still edit view and redraws stickers
                    // and chat. Stickers are redrawn once more after 200 ms.
                    apngView.setTimeUs(1 * 1000 * 1000);
                    apngView.postInvalidate();
                    editView.postInvalidate();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            apngView.postInvalidate();
                        }
                    }, 200);
                } else {
                    Toast.makeText(ChatVideoActivity.this, "文件损坏", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        findViewById(R.id.add_self_message_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddMessageMenu(true);
            }
        });
        findViewById(R.id.add_other_message_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddMessageMenu(false);
            }
        });
        findViewById(R.id.add_system_message_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //系统文字消息
                SystemMessageInfo messageInfo = new SystemMessageInfo();
                // The system role's MessageConfig supplies text size, color, font and bubble
                // style, so new system messages match the saved system settings. The item is
                // appended, the draft saved and its settings menu opened.
                MessageConfig config = getMessageConfig(new SystemRoleInfo());
                messageInfo.getLineInfo().setTextSize(config.getTextSize());
                messageInfo.getLineInfo().setTextColor(config.getTextColor());
                messageInfo.getLineInfo().setFontPath(config.getFontPath());
                messageInfo.setPopStyle(config.getPopStyle());
                ChatItemInfo chatItemInfo = new ChatItemInfo(new SystemRoleInfo(), messageInfo);
                chatItemList.add(chatItemInfo);
                editView.onChatMessageAdd();
                saveDraft(false, null);
                showMessageSettings(chatItemInfo);
            }
        });
        //插入图片消息
        findViewById(R.id.insert_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MediaSelector(ChatVideoActivity.this).selectImage(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String path) {
                        // Only a non-empty path to an existing file is added, as a system image
                        // item at the end of the list.
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            chatItemList.add(new ChatItemInfo(new SystemRoleInfo(), new SystemImgMessageInfo(path)));
                            editView.onChatMessageAdd();
                            saveDraft(false, null);
                        }
                    }
                });
            }
        });
        //角色管理
        findViewById(R.id.role_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRoleManageMenu();
            }
        });
        //条目出现动画/延迟
        findViewById(R.id.message_appear_animation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessageAppearAnimationMenu();
            }
        });
        //文字颜色
        findViewById(R.id.menuColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTextStyleMenu();
            }
        });
        //配音声音
        findViewById(R.id.peiYinVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes only the common dubbing volume. preparePeiYinPlayer reads it in preview,
                // and composeVideo reads it for each dubbing audio layer.
                showMusicVolumeMenu("配音音量", commonSetData.getPeiYinVolume(), new VolumeCallback() {
                    @Override
                    public void onVolumeChanged(float volume) {
                        commonSetData.setPeiYinVolume(volume);
                    }
                });
            }
        });
        //消息出现位置
        findViewById(R.id.message_appear_position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessageAppearPositionMenu();
            }
        });
        //消息边距
        findViewById(R.id.message_margin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessageMarginMenu();
            }
        });
        //消息间距
        findViewById(R.id.line_margin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLineMarginMenu();
            }
        });
        //聊天标题
        findViewById(R.id.chat_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTitleTextMenu();
            }
        });
        //输入框
        findViewById(R.id.input_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputBarMenu();
            }
        });
        //昵称
        findViewById(R.id.nick_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNickNameMenu();
            }
        });
        //背景
        findViewById(R.id.menuBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackgroundMenu();
            }
        });
        //背景裁剪
        findViewById(R.id.bg_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropBackground();
            }
        });
        //背景音乐
        findViewById(R.id.menuMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMusicMenu();
            }
        });
        //讲解员
        findViewById(R.id.menuAddAnnouncer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAnnouncerMenu();
            }
        });
        //怀旧人物
        findViewById(R.id.huai_jiu_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackgroundMenuForOldPerson();
            }
        });
        //贴图
        findViewById(R.id.tietu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStickerMenu();
            }
        });
        //标题样式
        drawView.setTitleStyle(captionStyles);
        //标题
        initSettingTitleView();
        // A null subtitle makes showTitleEditor start a new one with id "-1" spanning the whole
        // video.
        findViewById(R.id.menuTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitleEditor(null);
            }
        });
        //切换到编辑模式
        changeMode(0);
    }


    /*--------------------------------------------------- 模式切换 -----------------------------------------------------*/

    /**
     * 切换模式, 0/1/3 为编辑, 2 为预览
     *
     * @param mode
     */
    private void changeMode(int mode) {
        // Ignored while an export runs, and before init has built chatsDrawer, which is the case
        // when onPause comes before loading finishes.
        if (composing) {
            return;
        }
        if (chatsDrawer == null) {
            return;
        }
        ImageView change2PreviewBtn = findViewById(R.id.change_2_preview_btn);
        ImageView change2EditBtn = findViewById(R.id.change_2_edit_btn);
        TextView modeChangeTv = findViewById(R.id.mode_change_text);
        // The drawer switches first, so its layout matches the mode before the players and buttons
        // change.
        chatsDrawer.changeMode(mode);
        //停止音乐
        MusicPlayer.get().stop();
        // Any voice message left marked as playing by edit-mode playback is reset, matching
        // MusicPlayer being stopped above.
        for (ChatItemInfo itemInfo : chatItemList) {
            if (itemInfo.getMessageInfo() != null && itemInfo.getMessageInfo() instanceof AudioMessageInfo) {
                AudioMessageInfo audioMessageInfo = (AudioMessageInfo) itemInfo.getMessageInfo();
                audioMessageInfo.setPlaying(false);
            }
        }
        //贴纸时间范围重置为全程
        for (ApngObject object : apngObjects) {
            // Every sticker is reset to span the whole video, [0, total ms], both as its time
            // range and as its scene range.
            object.getApngPos().setTimeRange(0L, getTotalDurationUs() / 1000);
            object.getApngPos().setSceneBeginTimeMs(0L);
            object.getApngPos().setSceneEndTimeMs(getTotalDurationUs() / 1000);
        }
        // Modes 0, 1 and 3 share the editing layout. Mode 3 is the one the save button enters
        // before asking for export quality.
        if (mode == 0 || mode == 1 || mode == 3) {
            drawView.setMode(1);
            //停止预览，并销毁播放器
            stopPreviewAndReleasePlayers();
            findViewById(R.id.add_message_bar).setVisibility(View.VISIBLE);
            modeChangeTv.setText("点击进入预览模式");
            clearChatButton.setVisibility(View.VISIBLE);
            change2PreviewBtn.setVisibility(View.VISIBLE);
            change2EditBtn.setVisibility(View.GONE);
            // The mode bar's click listener is replaced on every switch, so it leads to the other
            // mode. Going to preview also saves the draft, subject to saveAv's one-minute skip.
            findViewById(R.id.mode_change_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeMode(2);
                    saveDraft(false, null);
                }
            });
            progressBar.setVisibility(View.GONE);
            menuListContainer.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            drawView.setMode(0);
            //开启预览
            startDrawPadPreview();
            findViewById(R.id.add_message_bar).setVisibility(View.GONE);
            modeChangeTv.setText("点击返回编辑模式");
            clearChatButton.setVisibility(View.GONE);
            change2PreviewBtn.setVisibility(View.GONE);
            change2EditBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.mode_change_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeMode(0);
                }
            });
            progressBar.setVisibility(View.VISIBLE);
            menuListContainer.setVisibility(View.GONE);
            // The progress bar takes seconds, e.g. 12 500 000 us gives 12.5.
            progressBar.setDuration(getTotalDurationUs() / 1000000f);
        }
    }

    /**
     * Stops the pad, releases every player and removes both preview video layers. Each field is
     * set to null so the prepare methods create new ones next time, and the edit view is shown
     * again because startDrawPadPreview hid it.
     */
    private void stopPreviewAndReleasePlayers() {
        //停止预览
        drawPadView.stopDrawPad();
        //停止背景音乐
        MusicPlayer.get().stop();
        if (backgroundPlayer != null) {
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
        if (videoMessagePlayer != null) {
            videoMessagePlayer.release();
            videoMessagePlayer = null;
        }
        if (audioMessagePlayer != null) {
            audioMessagePlayer.release();
            audioMessagePlayer = null;
        }
        if (peiYinPlayer != null) {
            peiYinPlayer.release();
            peiYinPlayer = null;
        }
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        if (messageVideoLayer != null) {
            drawPadView.removeLayer(messageVideoLayer);
            messageVideoLayer = null;
        }
        if (backgroundVideoLayer != null) {
            drawPadView.removeLayer(backgroundVideoLayer);
            backgroundVideoLayer = null;
        }
        //显示原始View
        editView.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses the pad, MusicPlayer and the per-item and music players without releasing them, so
     * startAllPlayers can continue from the same point.
     */
    private void pauseAllPlayers() {
        //暂停预览
        drawPadView.pauseDrawPad();
        //暂停背景音乐
        MusicPlayer.get().pause();
        if (videoMessagePlayer != null) {
            videoMessagePlayer.pause();
        }
        if (audioMessagePlayer != null) {
            audioMessagePlayer.pause();
        }
        if (peiYinPlayer != null) {
            peiYinPlayer.pause();
        }
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    /**
     * Resumes the pad, MusicPlayer and each existing player that is not playing. Each start is
     * wrapped because a player still inside prepareAsync throws IllegalStateException from start.
     */
    private void startAllPlayers() {
        //恢复预览
        drawPadView.resumeDrawPad();
        //播放背景音乐
        MusicPlayer.get().play();
        if (videoMessagePlayer != null) {
            if (!videoMessagePlayer.isPlaying()) {
                try {
                    videoMessagePlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (audioMessagePlayer != null) {
            if (!audioMessagePlayer.isPlaying()) {
                try {
                    audioMessagePlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (peiYinPlayer != null) {
            if (!peiYinPlayer.isPlaying()) {
                try {
                    peiYinPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (musicPlayer != null) {
            if (!musicPlayer.isPlaying()) {
                try {
                    musicPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*--------------------------------------------------- 视频合成 -----------------------------------------------------*/

    private void composeVideo(final int quality, final int frameRate) {
        // The flag blocks changeMode during the export. The setup-failure, completion and error
        // paths each clear it and return to mode 0.
        composing = true;
        // Item times and positions are recomputed before the output size and duration are read.
        chatsDrawer.computeEachItem();
        // The output size is derived from the chosen quality and the current pad size.
        int[] destSize = getComposeDestSize(quality, drawPadView.getWidth(), drawPadView.getHeight());
        final int destWidth = destSize[0];
        final int destHeight = destSize[1];
        DrawPadAllExecute2 tempExecute2 = null;
        try {
            // The output duration is fixed here. If the executor cannot be created, the dialog is
            // closed, a toast is shown and editing resumes.
            tempExecute2 = new DrawPadAllExecute2(ChatVideoActivity.this, destWidth, destHeight, getTotalDurationUs());
            tempExecute2.setFrameRate(frameRate);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            showToast("视频合成失败，请重试~");
            composing = false;
            changeMode(0);
            return;
        }
        final DrawPadAllExecute2 execute2 = tempExecute2;
        execute2.setOnBridaTixSDKProgressListener(new OnBridaTixSDKProgressListener() {
            @Override
            public void onBridaTixSDKProgress(long ptsUs, int percent) {
                showProgressDialog("视频合成中，进度" + percent + "%");
            }
        });
        execute2.setOnBridaTixSDKCompletedListener(new OnBridaTixSDKCompletedListener() {
            @Override
            public void onBridaTixSDKCompleted(String videoPath) {
                // On completion, a non-empty path opens the video preview screen and an empty one
                // shows the failure toast. Either way the flag is cleared and edit mode restored.
                dismissProgressDialog();
                if (!TextUtils.isEmpty(videoPath)) {
                    VideoPreviewActivity.start(activity, videoPath, "", 2, true);
                } else {
                    showToast("视频合成失败，请重试~");
                }
                composing = false;
                changeMode(0);
            }
        });
        execute2.setOnBridaTixSDKErrorListener(new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int what) {
                dismissProgressDialog();
                showToast("视频合成失败，请重试~");
                composing = false;
                changeMode(0);
            }
        });
        //背景: 0 图片, 1 视频, 2 gif
        MediaCropInfo bgCropInfo = chatsDrawer.bgCropInfo;
        // The background layer follows the crop info type: 0 image, 1 video (looped and muted), 2
        // gif. With no crop info, no background layer is added.
        if (bgCropInfo != null) {
            if (bgCropInfo.getType() == 0) {
                addBitmapLayerForExport(chatsDrawer.bgCropInfo, execute2);
            } else if (chatsDrawer.bgCropInfo.getType() == 1) {
                addBackgroundVideoLayerForExport(chatsDrawer.bgCropInfo, execute2, true, true);
            } else if (chatsDrawer.bgCropInfo.getType() == 2) {
                addGifLayerForExport(chatsDrawer.bgCropInfo, execute2);
            }
        }
        //核心绘制
        execute2.addCanvasLayer().addCanvasRunnable(new CanvasRunnable() {
            @Override
            public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long presentationTimeUs) {
                // The first canvas layer redraws the chat on each frame. It also moves each
                // video-message layer kept in layerMap; that map is filled below, but it is only
                // read once frames are drawn after start().
                if (chatsDrawer.chatItemList != null) {
                    // Recall state per item. With no recall time the item stays unrecalled;
                    // otherwise it counts as recalled once the frame time passes tUs +
                    // recallTimeUs, e.g. tUs 2 000 000 and recall 3 000 000 give recalled after 5
                    // 000 000 us. Positions are recomputed only when at least one flag changed
                    // this frame.
                    boolean needReCompute = false;
                    for (int i = 0; i < chatsDrawer.chatItemList.size(); i++) {
                        ChatItemInfo chatItemInfo = chatsDrawer.chatItemList.get(i);
                        if (chatItemInfo.getRecallTimeUs() <= 0) {
                            if (chatItemInfo.isRecalled()) {
                                needReCompute = true;
                            }
                            chatItemInfo.setRecalled(false);
                            continue;
                        }
                        if (presentationTimeUs <= (chatItemInfo.getTUs() + chatItemInfo.getRecallTimeUs())) {
                            if (chatItemInfo.isRecalled()) {
                                needReCompute = true;
                            }
                            chatItemInfo.setRecalled(false);
                        } else {
                            if (!chatItemInfo.isRecalled()) {
                                needReCompute = true;
                            }
                            chatItemInfo.setRecalled(true);
                        }
                    }
                    if (needReCompute) {
                        chatsDrawer.computeEachItemPos();
                    }
                    for (int i = 0; i < chatsDrawer.chatItemList.size(); i++) {
                        ChatItemInfo itemInfo = chatsDrawer.chatItemList.get(i);
                        if (itemInfo.getMessageInfo() instanceof VideoMessageInfo) {
                            VideoMessageInfo videoMessageInfo = (VideoMessageInfo) itemInfo.getMessageInfo();
                            // A video layer is moved only during its item's window, the same
                            // window the preview uses, with the position of item i from the
                            // drawer.
                            if ((presentationTimeUs >= itemInfo.getTUs() && presentationTimeUs <= (itemInfo.getTUs() + (videoMessageInfo.getDurationS() * 1000) * 1000))) {
                                //只有在对应的时间段,才更新对应的图层在绘制板上的位置
                                Layer layer = layerMap.get(itemInfo.getId());
                                ChatItemPosition chatItemPosition = chatsDrawer.getChatItemPositions(i);
                                updateLayerPosition(layer, canvas.getWidth(), canvas.getHeight(), chatItemPosition, presentationTimeUs);
                            }
                        }
                    }
                }
                // The chat's vertical scroll for this frame is computed from the canvas size and
                // used both here and by the video layers.
                float transY = chatsDrawer.getTransY(canvas.getWidth(), canvas.getHeight(), presentationTimeUs);
                chatsDrawer.draw(canvas, transY, presentationTimeUs);
            }
        });
        //添加消息的音频和视频消息图层
        layerMap.clear();
        // layerMap is cleared first so ids from an earlier export cannot map to stale layers. Each
        // item then adds its sounds at its own tUs.
        for (int i = 0; i < chatItemList.size(); i++) {
            //新消息提示音
            String messageNewAudio = chatItemList.get(i).getNewMessageAudio();
            if (!TextUtils.isEmpty(messageNewAudio)) {
                // The new-message sound plays at volume 1, dubbing at the common dubbing volume,
                // and a voice message's audio at volume 1.
                execute2.addAudioLayer(messageNewAudio, chatItemList.get(i).getTUs()).setVolume(1f);
            }

            if (chatItemList.get(i).hasPeiYin()) {
                execute2.addAudioLayer(chatItemList.get(i).getPeiYinAudio(), chatItemList.get(i).getTUs()).setVolume(commonSetData.getPeiYinVolume());
            }

            if (chatItemList.get(i).getMessageInfo() instanceof AudioMessageInfo) {
                //添加音频轨道
                execute2.addAudioLayer(((AudioMessageInfo) chatItemList.get(i).getMessageInfo()).getAudioPath(), chatItemList.get(i).getTUs()).setVolume(1f);
            } else if (chatItemList.get(i).getMessageInfo() instanceof VideoMessageInfo) {
                ChatItemPosition chatItemPosition = chatsDrawer.getChatItemPositions(i);
                VideoFrameLayer videoFrameLayer = addChatVideoLayer(chatItemList.get(i), chatItemPosition, execute2);
                // addChatVideoLayer returns null when the video cannot be opened; such items get
                // no layer and no mask.
                if (videoFrameLayer == null) {
                    continue;
                }
                layerMap.put(chatItemList.get(i).getId(), videoFrameLayer);
                // The bubble-shaped bitmap is applied through AlphaMaskFilter, so the video shows
                // only inside the message bubble shape.
                TwoInputFilter filter = new AlphaMaskFilter();
                filter.setBitmap(createBubbleBitmap(chatItemPosition));
                videoFrameLayer.switchFilterTo(filter);
            }
        }
        //第二层核心绘制
        execute2.addCanvasLayer().addCanvasRunnable(new CanvasRunnable() {
            @Override
            public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long presentationTimeUs) {
                //绘制apng贴图
                apngView.compose(canvas, presentationTimeUs, null);
                // The second canvas layer draws stickers first, then every caption drawable at the
                // frame time, then the logo if present.
                if (captionStyles != null) {
                    for (CaptionStyle it : captionStyles) {
                        List<AnimationDrawable> drawables = it.getAllDrawables();
                        for (AnimationDrawable it2 : drawables) {
                            if (it2 != null) {
                                it2.draw(canvas, presentationTimeUs);
                            }
                        }
                    }
                }
                if (logoView != null) {
                    logoView.drawForCompose(canvas, presentationTimeUs);
                }
            }
        });
        // Music starts at output time 0 and is trimmed by its start and end positions, converted
        // from seconds to microseconds. It loops at its own volume for the whole export.
        if (av.getMusic() != null) {
            AudioLayer audioLayer = execute2.addAudioLayer(av.getMusic().getPath(), 0L, av.getMusic().getStartPosition() * 1000 * 1000, av.getMusic().getEndPosition() * 1000 * 1000);
            audioLayer.setVolume(av.getMusic().getVolume());
            audioLayer.setLooping(true);
        }
        // Nothing renders until start; all layers and listeners are attached before this call.
        execute2.start();
    }

    /**
     * 更新可视框
     *
     * @param layer
     * @param canvasWidth
     * @param canvasHeight
     * @param itemPosition
     * @param timeUs
     */
    private void updateLayerPosition(Layer layer, int canvasWidth, int canvasHeight, ChatItemPosition itemPosition, long timeUs) {
        // Only the vertical position changes; the x set when the layer was added stays.
        if (layer == null) {
            return;
        }
        RectF messageRectF = itemPosition.getMessageArea();
        // A full-frame crop rect, so computeRect only scales the message area from the 600-unit
        // design width to canvas pixels.
        RectF canvasRectF = new RectF(0, 0, 1, 1);
        float width = canvasWidth;
        RectF visibleRect = computeRect(canvasRectF, messageRectF, width);
        float transY = chatsDrawer.getTransY(canvasWidth, canvasHeight, timeUs);
        // The design offsets are summed in 600-wide units and scaled by width / 600: item y, title
        // bar height, top margin and scroll. The top margin is requested with the canvas height in
        // the same units, e.g. 1920 px high at 1080 px wide is about 1066.7 units.
        float posY = visibleRect.centerY() + width * (itemPosition.getPosY()
                + chatsDrawer.getTitleBarHeight()
                + chatsDrawer.getTopMargin(canvasHeight * 600.0f / width) + transY
        ) / 600.0f;

        layer.setPosition(layer.getPositionX(), posY);
    }

    /**
     * 预览时更新视频消息图层的位置
     */
    private void updateVideoLayerPosition(VideoLayer layer, ChatItemPosition itemPosition, long timeUs) {
        // The same calculation as updateLayerPosition, using the preview pad's width and height in
        // place of the export canvas.
        if (layer == null) {
            return;
        }
        RectF messageRectF = itemPosition.getMessageArea();
        RectF visibleRect = computeRect(new RectF(0, 0, 1, 1), messageRectF, drawPadView.getWidth());
        float transY = chatsDrawer.getTransY(drawPadView.getWidth(), drawPadView.getHeight(), timeUs);
        float posY = visibleRect.centerY() + drawPadView.getWidth() * (itemPosition.getPosY()
                + chatsDrawer.getTitleBarHeight()
                + chatsDrawer.getTopMargin(drawPadView.getHeight() * 600.0f / drawPadView.getWidth()) + transY
        ) / 600.0f;
        layer.setPosition(layer.getPositionX(), posY);
    }

    /**
     * Maps a design-space area (600 units wide) to pixels at the given width, then widens it so
     * that only the crop fraction rect (0..1 on each axis) covers that area. With rect (0,0,1,1)
     * it returns just the scaled area. Example: area x 0..300 at width 1080 scales to 0..540; with
     * crop x 0.25..0.75, left is 0 − 0.5·540 = −270 and right is 0 + 1.5·540 = 810, so the middle
     * half of the 1080-wide result covers 0..540.
     */
    private RectF computeRect(RectF rect, RectF percentRectF, float width) {
        //绘制基准的四个边
        float left = rect.left;
        float right = rect.right;
        float top = rect.top;
        float bottom = rect.bottom;
        //按600宽度换算到实际宽度
        float left1 = percentRectF.left * width / 600.0f;
        float top1 = percentRectF.top * width / 600.0f;
        float right1 = percentRectF.right * width / 600.0f;
        float bottom1 = width * percentRectF.bottom / 600.0f;
        float allWidth = right1 - left1;
        float allHeight = bottom1 - top1;
        float left2 = left / (left - right) * allWidth + left1;
        float top2 = top / (top - bottom) * allHeight + top1;
        float right2 = left1 + allWidth * ((left - 1) / (left - right));
        float bottom2 = top1 + allHeight * ((top - 1) / (top - bottom));
        return new RectF(left2, top2, right2, bottom2);
    }

    /**
     * 创建聊天消息气泡形状的蒙版图片
     *
     * @param itemPosition
     * @return
     */
    private Bitmap createBubbleBitmap(ChatItemPosition itemPosition) {
        // Builds a white bubble-shaped mask the size of the message area plus 8 px. Only the area
        // inside the clip path is filled, so the rest of the new ARGB_8888 bitmap stays
        // transparent.
        RectF headRectF = itemPosition.getHeadArea();
        RectF messageRectF = itemPosition.getMessageArea();
        Bitmap bitmap = Bitmap.createBitmap((int) messageRectF.width() + 8, (int) messageRectF.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Path path;
        // A head rect starting past 300, half of the 600-unit design width, means the avatar is on
        // the right. The bubble path then takes the left part and leaves 8 px free on the right;
        // otherwise the 8 px gap is on the left.
        if (headRectF.left > 300) {
            //头像在右侧
            path = PopPathGenerator.getDirectionPath(new RectF(0, 0, (canvas.getWidth() - 8), canvas.getHeight()), true);
        } else {
            //头像在左侧
            path = PopPathGenerator.getDirectionPath(new RectF(8, 0, canvas.getWidth(), canvas.getHeight()), false);
        }
        canvas.save();
        canvas.clipPath(path);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FFFFFF"));
        canvas.drawRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
        canvas.restore();
        return bitmap;
    }

    /**
     * 添加合成的视频消息层
     *
     * @param chatItemInfo
     * @param itemPosition
     * @param drawPadExecute
     * @return
     */
    private VideoFrameLayer addChatVideoLayer(ChatItemInfo chatItemInfo, ChatItemPosition itemPosition, DrawPadAllExecute2 drawPadExecute) {
        // Export layer for one video message. The message area is widened by 8 units on the avatar
        // side to match createBubbleBitmap's mask, scaled to pad pixels, and the layer is timed to
        // [tUs, tUs + duration].
        RectF headRectF = itemPosition.getHeadArea();
        RectF messageRectF = itemPosition.getMessageArea();
        VideoMessageInfo videoMessageInfo = (VideoMessageInfo) chatItemInfo.getMessageInfo();
        //最原始矩形
        RectF canvasRectF = new RectF(0, 0, 1, 1);
        if (headRectF.left > 300) {
            //在右侧时，往右侧增加
            messageRectF = new RectF(messageRectF.left, messageRectF.top, messageRectF.right + 8, messageRectF.bottom);
        } else {
            //在左侧时，往左侧
            messageRectF = new RectF(messageRectF.left - 8, messageRectF.top, messageRectF.right, messageRectF.bottom);
        }
        RectF visibleRect = computeRect(canvasRectF, messageRectF, drawPadExecute.getPadWidth());
        float w = visibleRect.width();
        float h = visibleRect.height();
        LSOVideoOption videoOption = null;
        try {
            // A video path that LSOVideoOption cannot open yields null, and composeVideo skips
            // that item.
            videoOption = new LSOVideoOption(videoMessageInfo.getVideoPath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        videoOption.setAudioVolume(1.0f);
        long beginTime = chatItemInfo.getTUs();
        VideoFrameLayer videoLayer = drawPadExecute.addVideoLayer(videoOption, beginTime, beginTime + (long) (videoMessageInfo.getDurationS() * 1000.0f * 1000.0f), false, false);
        videoLayer.setScaledValue(w, h);
        // 在高度上的上下偏移量
        float offset = chatsDrawer.getTransY(drawPadExecute.getPadWidth(), drawPadExecute.getPadHeight(), beginTime);
        // The starting y uses the scroll at the item's start time; the first canvas layer then
        // moves the layer frame by frame.
        videoLayer.setPosition(visibleRect.centerX(), visibleRect.centerY() + drawPadExecute.getPadWidth() * (itemPosition.getPosY() + chatsDrawer.getTitleBarHeight() + chatsDrawer.getTopMargin(drawPadExecute.getPadHeight() * 600.0f / drawPadExecute.getPadWidth()) + offset) / 600.0f);
        videoLayer.setVisibleRect(canvasRectF.left, canvasRectF.right, canvasRectF.top, canvasRectF.bottom);//不超出可视化范围
        return videoLayer;
    }

    /**
     * 添加预览的视频消息层
     *
     * @param itemPosition
     * @param timeUs
     * @return
     */
    private VideoLayer addMessageVideoLayer(ChatItemPosition itemPosition, long timeUs) {
        // Preview version of addChatVideoLayer. The pad layer is 8 px wider than the scaled area
        // and gets its frames from videoMessagePlayer's surface rather than from a file.
        RectF headRectF = itemPosition.getHeadArea();
        RectF messageRectF = itemPosition.getMessageArea();
        //最原始矩形
        RectF canvasRectF = new RectF(0, 0, 1, 1);
        if (headRectF.left > 300) {
            //在右侧时，往右侧增加
            messageRectF = new RectF(messageRectF.left, messageRectF.top, messageRectF.right + 8, messageRectF.bottom);
        } else {
            //在左侧时，往左侧
            messageRectF = new RectF(messageRectF.left - 8, messageRectF.top, messageRectF.right, messageRectF.bottom);
        }
        RectF visibleRect = computeRect(canvasRectF, messageRectF, drawPadView.getWidth());
        float w = visibleRect.width();
        float h = visibleRect.height();
        // The layer is sized in whole pixels and then scaled to the exact float size of the
        // visible rect.
        VideoLayer videoLayer = drawPadView.addVideoLayer((int) w + 8, (int) h, null);
        videoLayer.setScaledValue(w, h);
        // 在高度上的上下偏移量
        float offset = chatsDrawer.getTransY(drawPadView.getWidth(), drawPadView.getHeight(), timeUs);
        videoLayer.setPosition(visibleRect.centerX(), visibleRect.centerY() + drawPadView.getWidth() * (itemPosition.getPosY() + chatsDrawer.getTitleBarHeight()
                + chatsDrawer.getTopMargin(drawPadView.getHeight() * 600.0f / drawPadView.getWidth()) + offset) / 600.0f);
        videoLayer.setVisibleRect(canvasRectF.left, canvasRectF.right, canvasRectF.top, canvasRectF.bottom);//不超出可视化范围
        return videoLayer;
    }


    /*--------------------------------------------------- 视频预览 -----------------------------------------------------*/

    private void startDrawPadPreview() {
        // The edit view is hidden and the pad sized to it. The rest runs in the size callback, so
        // layers are added only once the pad has its size and has started.
        editView.setVisibility(View.GONE);
        drawPadView.setDrawPadSize(editView.getWidth(), editView.getHeight(), new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(int viewWidth, int viewHeight) {
                if (drawPadView.startDrawPad()) {
                    //背景: 0 图片, 1 视频, 2 gif
                    if (chatsDrawer.bgCropInfo != null) {
                        // The same background type codes as the export. A video background gets a
                        // MediaPlayer fed into a pad layer instead of a file layer.
                        if (chatsDrawer.bgCropInfo.getType() == 0) {
                            addBitmapBackgroundLayer(chatsDrawer.bgCropInfo);
                        } else if (chatsDrawer.bgCropInfo.getType() == 1) {
                            prepareBackgroundVideo(chatsDrawer.bgCropInfo);
                        } else if (chatsDrawer.bgCropInfo.getType() == 2) {
                            addGifBackgroundLayer(chatsDrawer.bgCropInfo);
                        }
                    }
                    drawPadView.addCanvasLayer().addCanvasRunnable(new CanvasRunnable() {
                        @Override
                        public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long presentationTimeUs) {
                            // The same recall logic as the export, with one difference at the
                            // boundary: here an item counts as recalled from exactly tUs +
                            // recallTimeUs, while the export waits until the time is past it.
                            if (chatsDrawer.chatItemList != null) {
                                boolean needReCompute = false;
                                for (ChatItemInfo chatItemInfo : chatsDrawer.chatItemList) {
                                    if (chatItemInfo.getRecallTimeUs() <= 0) {
                                        if (chatItemInfo.isRecalled()) {
                                            needReCompute = true;
                                        }
                                        chatItemInfo.setRecalled(false);
                                    } else {
                                        if (presentationTimeUs < (chatItemInfo.getTUs() + chatItemInfo.getRecallTimeUs())) {
                                            if (chatItemInfo.isRecalled()) {
                                                needReCompute = true;
                                            }
                                            chatItemInfo.setRecalled(false);
                                        } else {
                                            if (!chatItemInfo.isRecalled()) {
                                                needReCompute = true;
                                            }
                                            chatItemInfo.setRecalled(true);
                                        }
                                    }
                                }
                                if (needReCompute) {
                                    chatsDrawer.computeEachItemPos();
                                }
                            }
                            float transY = chatsDrawer.getTransY(canvas.getWidth(), canvas.getHeight(), presentationTimeUs);
                            chatsDrawer.draw(canvas, transY, presentationTimeUs);
                        }
                    });
                    drawPadView.resumeDrawPad();
                    // Item times are recomputed after the pad has resumed, once all layers are
                    // attached.
                    chatsDrawer.computeEachItem();
                }
            }

        });
        // The cache copy of av is written on a separate thread, so the file write does not block
        // the caller while preview starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalData.get().saveCacheAV(av);
            }
        }).start();
    }

    private void prepareMusicPlayer(int progressMs) {
        // Creates one music player per preview run. The start point wraps at the file length: with
        // start position 10 s, a 30 000 ms file and progress 45 000 ms, it seeks to 10 000 + 15
        // 000 = 25 000 ms. Restarting on completion makes the music loop.
        if (musicPlayer != null) {
            return;
        }
        if (av.getMusic() != null) {
            musicPlayer = new MediaPlayer();
            try {
                musicPlayer.setDataSource(av.getMusic().getPath());
                musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // 通过onPrepared播放
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setVolume(av.getMusic().getVolume(), av.getMusic().getVolume());
                        int duration = musicPlayer.getDuration();
                        int playTime = av.getMusic().getStartPosition() * 1000 + progressMs % duration;
                        mp.seekTo(playTime);
                        mp.start();
                    }
                });
                musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.start();
                    }
                });
            } catch (IOException e) {
                // If the source cannot be set, the player is released and left null, so the next
                // run-time tick tries again.
                e.printStackTrace();
                musicPlayer.release();
                musicPlayer = null;
                return;
            }
            musicPlayer.prepareAsync();
        }
    }

    private void preparePeiYinPlayer(ChatItemInfo currentChatItem, int progressMs) {
        // Only one dubbing player exists until releasePeiYinPlayer clears it. onPrepared applies
        // the common dubbing volume and seeks to the offset before starting.
        if (peiYinPlayer != null) {
            return;
        }
        if (currentChatItem != null) {
            peiYinPlayer = new MediaPlayer();
            try {
                peiYinPlayer.setDataSource(currentChatItem.getPeiYinAudio());
                peiYinPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // 通过onPrepared播放
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setVolume(commonSetData.getPeiYinVolume(), commonSetData.getPeiYinVolume());
                        int duration = peiYinPlayer.getDuration();
                        // The offset wraps at the track length, e.g. 5200 ms into a 4000 ms track
                        // seeks to 1200 ms.
                        int playTime = progressMs % duration;
                        mp.seekTo(playTime);
                        mp.start();
                    }
                });
                peiYinPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            peiYinPlayer.prepareAsync();
        }
    }

    private void releasePeiYinPlayer() {
        if (peiYinPlayer != null) {
            peiYinPlayer.release();
            peiYinPlayer = null;
        }
    }

    private void prepareAudioPlayer(ChatItemInfo currentChatItem, int progressMs) {
        // Same pattern for voice messages: one player at a time, volume 1, seek to the wrapped
        // offset. Completion resets the message's play step to 0.
        if (audioMessagePlayer != null) {
            return;
        }
        if (currentChatItem != null) {
            audioMessagePlayer = new MediaPlayer();
            try {
                audioMessagePlayer.setDataSource(((AudioMessageInfo) currentChatItem.getMessageInfo()).getAudioPath());
                audioMessagePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    // 通过onPrepared播放
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setVolume(1.0f, 1.0f);
                        int duration = audioMessagePlayer.getDuration();
                        int playTime = progressMs % duration;
                        mp.seekTo(playTime);
                        mp.start();
                    }
                });
                audioMessagePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ((AudioMessageInfo) currentChatItem.getMessageInfo()).setPlayStep(0);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioMessagePlayer.prepareAsync();
        }
    }

    private void releaseAudioMessagePlayer() {
        if (audioMessagePlayer != null) {
            audioMessagePlayer.release();
            audioMessagePlayer = null;
        }
    }

    private void prepareBackgroundVideo(MediaCropInfo cropInfo) {
        // Muted, looping background video. The layer is created before the player, so its texture
        // exists when onPrepared turns it into the output surface.
        if (backgroundPlayer != null) {
            return;
        }
        backgroundVideoLayer = addBackgroundVideoLayer(cropInfo);
        backgroundPlayer = new MediaPlayer();
        try {
            backgroundPlayer.setDataSource(cropInfo.getPath());
            backgroundPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(0, 0);
                    backgroundPlayer.setSurface(new Surface(backgroundVideoLayer.getVideoTexture()));
                    mp.start();
                }
            });
            backgroundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        backgroundPlayer.prepareAsync();
    }

    private void startVideoMessagePlayer(ChatItemInfo currentChatItem, ChatItemPosition currentPosition, int progressMs, long timeUs) {
        // Creates the masked pad layer and the player together for the current video message.
        // releaseVideoMessagePlayer drops both together.
        if (videoMessagePlayer != null) {
            return;
        }
        if (currentChatItem != null) {
            // The layer is placed for the scroll at this time and masked with the same bubble
            // bitmap as in the export.
            messageVideoLayer = addMessageVideoLayer(currentPosition, timeUs);
            TwoInputFilter filter = new AlphaMaskFilter();
            filter.setBitmap(createBubbleBitmap(currentPosition));
            messageVideoLayer.switchFilterTo(filter);
            videoMessagePlayer = new MediaPlayer();
            try {
                videoMessagePlayer.setDataSource(((VideoMessageInfo) currentChatItem.getMessageInfo()).getVideoPath());
                videoMessagePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setVolume(1.0f, 1.0f);
                        videoMessagePlayer.setSurface(new Surface(messageVideoLayer.getVideoTexture()));
                        int duration = videoMessagePlayer.getDuration();
                        int playTime = progressMs % duration;
                        mp.seekTo(playTime);
                        mp.start();
                    }
                });
                videoMessagePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            videoMessagePlayer.prepareAsync();
        }
    }

    private void releaseVideoMessagePlayer() {
        // Removing the layer from the pad as well makes the video disappear when its item's window
        // ends.
        if (videoMessagePlayer != null) {
            videoMessagePlayer.release();
            videoMessagePlayer = null;
        }
        if (messageVideoLayer != null) {
            drawPadView.removeLayer(messageVideoLayer);
            messageVideoLayer = null;
        }
    }

    /*--------------------------------------------------- 字幕 -----------------------------------------------------*/

    private void loadSubtitles() {
        // Rebuilds the line infos from av's titles, then one caption style per line. Each style
        // uses preset 21, the same value updateSubtitle uses for new subtitles.
        subtitleList = av.getTitles();
        rebuildSubtitleLineInfos();
        captionStyles.clear();
        for (LineInfo lineInfo : subtitleLineInfos) {
            ArrayList<LineInfo> lineInfos = new ArrayList<>();
            lineInfos.add(lineInfo);
            CaptionStyle captionStyle = CaptionAnimationStyles.getCaptionStyle(this, 21, lineInfos, false);
            captionStyles.add(captionStyle);
        }
    }

    private void rebuildSubtitleLineInfos() {
        // Converts each title with Subtitle.subtitle2LineInfo, in order; a null title list leaves
        // the line list empty.
        subtitleLineInfos.clear();
        List<Subtitle> titles = av.getTitles();
        if (titles != null) {
            for (Subtitle subtitle : titles) {
                LineInfo lineInfo = Subtitle.subtitle2LineInfo(this, subtitle);
                subtitleLineInfos.add(lineInfo);
            }
        }
    }

    private void updateSubtitle(Subtitle subtitle) {
        // An id of "-1" marks a subtitle from showTitleEditor that is not in the list yet. For an
        // existing one, the alignment is recomputed from its current draw area and the view size,
        // the matching line is rewritten in place, and the animations are reset.
        if (!TextUtils.equals(subtitle.getId(), "-1")) {
            //修改已有字幕
            String id = subtitle.getId();
            Subtitle.onAlignIndexChange(getCaptionDrawArea(id), subtitle, drawView.getWidth(), drawView.getHeight());
            for (LineInfo lineInfo : subtitleLineInfos) {
                if (TextUtils.equals(lineInfo.getId(), id)) {
                    Subtitle.subtitle2LineInfo(this, lineInfo, subtitle);
                    break;
                }
            }
            resetCaptionAnimations();
            return;
        }
        // A new subtitle with empty text is dropped. Otherwise updateId gives it a real id, and a
        // line, a list entry and a caption style are appended together.
        if (TextUtils.isEmpty(subtitle.getText())) {
            return;
        }
        //新增字幕
        subtitle.updateId();
        LineInfo lineInfo = Subtitle.subtitle2LineInfo(this, subtitle);
        subtitleLineInfos.add(lineInfo);
        subtitleList.add(subtitle);
        ArrayList<LineInfo> lineInfos = new ArrayList<>();
        lineInfos.add(lineInfo);
        CaptionStyle captionStyle = CaptionAnimationStyles.getCaptionStyle(this, 21, lineInfos, false);
        captionStyles.add(captionStyle);
        drawView.postInvalidate();
    }

    private void initSettingTitleView() {
        // The editor is built once with the duration known at init; showTitleEditor refreshes the
        // duration before each use.
        titleSettingView = new SettingTitleView(this, getTotalDurationUs() / 1000, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object object) {
                // Type 0 is the confirm action: it first checks PermissionUtils and, only when
                // nothing needs requesting, closes the menu and applies. Type 134 applies without
                // closing the menu.
                if (type == 0) {
                    if (PermissionUtils.needRequest(activity)) {
                        PermissionUtils.request(activity);
                    } else {
                        hideMenuContentLayout();
                        Subtitle subtitle = (Subtitle) object;
                        if (subtitle != null) {
                            updateSubtitle(subtitle);
                        }
                    }
                } else if (type == 134) {
                    Subtitle subtitle = (Subtitle) object;
                    if (subtitle != null) {
                        updateSubtitle(subtitle);
                    }
                }
            }
        });
    }

    private void showTitleEditor(Subtitle subtitle) {
        // A new subtitle gets id "-1" and spans the whole video in milliseconds, e.g. a 12.5 s
        // chat gives 0..12500.
        titleSettingView.setDuration(getTotalDurationUs() / 1000);
        showInMenuContainer(titleSettingView);
        if (subtitle == null) {
            subtitle = new Subtitle();
            subtitle.setId("-1");
            subtitle.setStartTimeMs(0L);
            subtitle.setEndTimeMs(getTotalDurationUs() / 1000);
        }
        titleSettingView.setSubtitle(subtitle);
    }

    /**
     * 以较高的高度显示菜单, 已有菜单时不显示
     */
    private void showInMenuContainer(View view) {
        // Uses a 366 dp panel instead of showMenuContent's 200 dp, and does nothing while any menu
        // is already open. The panel slides up from its own height to 0 over 300 ms.
        if (menuContainer.getChildCount() > 0) {
            return;
        }
        menuShowing = true;
        int menuHeight = ScreenUtils.dp2px(ChatVideoActivity.this, 366);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContainer.getLayoutParams();
        params.height = menuHeight;
        menuContainer.setLayoutParams(params);
        menuContainer.setTranslationY(menuHeight);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);
        menuContainer.removeAllViews();
        menuContainer.addView(view, params2);
        Animator animator1 = ObjectAnimator.ofFloat(menuContainer, "translationY", menuHeight, 0);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContainer.setTranslationY(0);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator1);
        animatorSet.start();
    }

    /*--------------------------------------------------- 其他 -----------------------------------------------------*/

    /**
     * 获取全局长度
     *
     * @return
     */
    private long getTotalDurationUs() {
        // Delegates to chatsDrawer, so it may only be called once init has built the drawer.
        return chatsDrawer.getTotalDurationUs();
    }

    private void initProgressBar() {
        // Duration in seconds. Drag begin pauses all players and the bar, each drag update and the
        // drag end seek, and the bar's own start and pause resume or pause everything.
        progressBar.setDuration(getTotalDurationUs() / 1000000f);
        progressBar.setDragListener(new IDragListener() {
            @Override
            public void onStart() {
                startAllPlayers();
            }

            @Override
            public void onPause() {
                pauseAllPlayers();
            }

            @Override
            public void onDragBegin() {
                pauseAllPlayers();
                progressBar.pause();
            }

            @Override
            public void onDragEnd(float percent) {
                seekToProgress(percent);
            }

            @Override
            public void onDragging(float percent) {
                seekToProgress(percent);
            }

        });
    }

    private void seekToProgress(float percent) {
        // The fraction 0..1 becomes a time on the total, e.g. 0.5 of 12 000 000 us is 6 000 000 us
        // or 6000 ms.
        long time = (long) (percent * getTotalDurationUs());
        int progressMs = (int) (time / 1000);
        if (av.getMusic() != null) {
            //适配音乐
            int ms = (av.getMusic().getEndPosition() - av.getMusic().getStartPosition()) * 1000;
            // Music wraps within its trimmed window. Start 10 s and end 40 s give ms = 30 000, so
            // 45 000 ms seeks to 10 000 + 15 000 = 25 000. A seek in an invalid player state is
            // caught and ignored.
            if (musicPlayer != null) {
                try {
                    musicPlayer.seekTo(av.getMusic().getStartPosition() * 1000 + (progressMs % ms));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        // After resetting the pad clock, the next run-time tick sees the new time, and its window
        // checks release or create the per-item players.
        drawPadView.resetDrawPadRunTime(time);
    }

    private void initEditListener() {
        editListener = new ChatEditViewNew.EditListener() {

            @Override
            public void onAudioControlClick(ChatItemInfo chatItemInfo) {
                // Edit-mode playback through the shared MusicPlayer. The tapped voice message
                // toggles, and every other voice message is marked not playing. An empty audio
                // path only shows a toast.
                if (TextUtils.isEmpty(((AudioMessageInfo) chatItemInfo.getMessageInfo()).getAudioPath())) {
                    Toast.makeText(ChatVideoActivity.this, "无效音频", Toast.LENGTH_SHORT).show();
                } else {
                    for (ChatItemInfo itemInfo : chatItemList) {
                        if (itemInfo.getMessageInfo() != null && itemInfo.getMessageInfo() instanceof AudioMessageInfo) {
                            AudioMessageInfo messageInfo = (AudioMessageInfo) itemInfo.getMessageInfo();
                            if (itemInfo == chatItemInfo) {
                                if (messageInfo.isPlaying()) {
                                    MusicPlayer.get().stop();
                                    messageInfo.setPlaying(false);
                                } else {
                                    MusicPlayer.get().play(messageInfo.getAudioPath(), new MusicPlayer.PlayerPreparedListener() {
                                        @Override
                                        public void onPrepared() {
                                            messageInfo.setPlaying(true);
                                            // While the flag is set, this thread advances the play
                                            // step every 500 ms and refreshes the list. It ends
                                            // when completion or another tap clears the flag.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    while (messageInfo.isPlaying()) {
                                                        messageInfo.nextStep();
                                                        editView.initChaItemList();
                                                        try {
                                                            Thread.sleep(500);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }).start();
                                        }
                                    });
                                    // Completion clears the flag, which also ends the stepping
                                    // thread, and refreshes the list.
                                    MusicPlayer.get().setPlayOnCompleteListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            messageInfo.setPlaying(false);
                                            editView.initChaItemList();
                                        }
                                    });
                                }
                            } else {
                                messageInfo.setPlaying(false);
                            }
                        }
                    }
                    editView.initChaItemList();
                }
            }

            @Override
            public void onVideoControlClick(ChatItemInfo chatItemInfo) {
                // Video messages are not played inline in edit mode; the tap opens a separate
                // preview screen with the video path.
                MessageInfo messageInfo = chatItemInfo.getMessageInfo();
                if (messageInfo instanceof VideoMessageInfo) {
                    String videoPath = ((VideoMessageInfo) messageInfo).getVideoPath();
                    ChatVideoPreviewActivity.start(ChatVideoActivity.this, videoPath);
                }
            }

            @Override
            public void onTitleBarClick() {
                showTitleTextMenu();
            }

            @Override
            public void onInputBarClick() {
                showInputBarMenu();
            }

            @Override
            public void onHeaderClick(RoleInfo roleInfo) {
                // Any open menu is closed before the header menu for the tapped role opens.
                hideMenuContentLayout();
                showHeaderSettingsMenu(roleInfo);
            }

            @Override
            public void onRoleNameClick(RoleInfo roleInfo) {
                hideMenuContentLayout();
                showRoleSettingsMenu(roleInfo);
            }

            @Override
            public void onMessageClick(ChatItemInfo chatItemInfo) {
                showMessageSettings(chatItemInfo);
            }

            @Override
            public void onDeleteIconClick(ChatItemInfo chatItemInfo) {
                new PromptDialog(ChatVideoActivity.this, "确定删除吗？", (dialog, b) -> onDeleteConfirmed(chatItemInfo, dialog, b)).show();
            }

            @Override
            public void onPeiYinBtnClick(ChatItemInfo chatItemInfo) {
                //配音
                String oldText = "";
                // The dialog starts with the message's text for text and system messages; other
                // kinds start with an empty string.
                if (chatItemInfo.getMessageInfo() instanceof TextMessageInfo) {
                    oldText = ((TextMessageInfo) chatItemInfo.getMessageInfo()).getText();
                } else if (chatItemInfo.getMessageInfo() instanceof SystemMessageInfo) {
                    oldText = ((SystemMessageInfo) chatItemInfo.getMessageInfo()).getLineInfo().getStr();
                }
                TextToVoiceDialog textToVoiceDialog = new TextToVoiceDialog(ChatVideoActivity.this, oldText, true, new TextToVoiceDialog.OnVoiceSelectedListener() {
                    @Override
                    public void onVoiceSelected(String voiceName, String voicePath) {
                        // An empty voice path clears the dubbing. A chosen file is measured with
                        // MediaInfo and stored with its length in microseconds, e.g. 2.4 s gives 2
                        // 400 000; a file MediaInfo cannot read leaves the item unchanged.
                        if (TextUtils.isEmpty(voicePath)) {
                            chatItemInfo.setPeiYinAudio("", 0L);
                            editView.initChaItemList();
                        } else {
                            MediaInfo mediaInfo = new MediaInfo(voicePath);
                            if (mediaInfo.prepare()) {
                                long duration = (long) (mediaInfo.aDuration * 1000.0f * 1000.0f);
                                chatItemInfo.setPeiYinAudio(voicePath, duration);
                                editView.initChaItemList();
                            }
                        }
                    }
                });
                textToVoiceDialog.show();
            }

            private void onDeleteConfirmed(ChatItemInfo chatItemInfo, Dialog dialog, boolean b) {
                // A confirmed delete removes the item, leaves delete mode and tells the edit view
                // to relayout.
                dialog.dismiss();
                if (b) {
                    chatItemList.remove(chatItemInfo);
                    editView.exitDeleteMode();
                    editView.onChatMessageRemoved();
                }
            }

        };
    }

    final void hideKeyboard() {
        // Acts only when a view has focus, since hiding the keyboard needs that view's window
        // token.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /*--------------------------------------------------- 背景音乐设置 -----------------------------------------------------*/

    private void showMusicMenu() {
        // Action 35 carries a Bundle with "volume" and "music", and only the music is stored in
        // av. The menu receives the current music, 0 and the total length in whole seconds.
        menuContainer.removeAllViews();
        SettingMusicView musicView = new SettingMusicView(this);
        musicView.setUpForMoments(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int i, Object o) {
                if (i == -1) {
                    hideMenuContentLayout();
                } else if (i == 35) {
                    Bundle bundleData = (Bundle) o;
                    if (bundleData != null) {
                        // A missing bundle is ignored, so a cancelled pick leaves the current
                        // music unchanged.
                        float videoVolume = bundleData.getFloat("volume");
                        Music music = (Music) bundleData.getSerializable("music");
                        setMusic(videoVolume, music);
                    }
                }
            }
        });
        musicView.updateMusic(av.getMusic(), 0.0f, ((int) getTotalDurationUs()) / 1000000);
        showMenuContent(musicView);
    }

    private void setMusic(float videoVolume, Music music) {
        av.setMusic(music);
    }

    /*--------------------------------------------------- 人物操作 -----------------------------------------------------*/

    private void showRoleManageMenu() {
        menuContainer.removeAllViews();
        ChatRoleManageView roleView = new ChatRoleManageView(this);
        // Two tabs, others and self, each list that side's sorted roles followed by two pseudo
        // entries for adding and removing. On either tab, 88 creates a role on that side and 89
        // asks to delete the role id it carries.
        ArrayList<RoleInfo> roleInfos = getSortedRoles();
        //单独生成两个列表
        ArrayList<RoleInfo> otherRoleInfos = new ArrayList<>();
        ArrayList<RoleInfo> selfRoleInfos = new ArrayList<>();
        for (int i = 0; i < roleInfos.size(); i++) {
            if (roleInfos.get(i).isSelf()) {
                selfRoleInfos.add(roleInfos.get(i));
            } else {
                otherRoleInfos.add(roleInfos.get(i));
            }
        }
        otherRoleInfos.add(new RoleInfo(false, "roleId_add_new", true, "", "role_add_new", "新增"));
        otherRoleInfos.add(new RoleInfo(false, "roleId_remove", true, "", "role_remove", "删除"));
        selfRoleInfos.add(new RoleInfo(false, "roleId_add_new", true, "", "role_add_new", "新增"));
        selfRoleInfos.add(new RoleInfo(false, "roleId_remove", true, "", "role_remove", "删除"));
        roleView.setupTwoRoleTabs(otherRoleInfos, selfRoleInfos, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int i, Object o) {
                if (i == -1) {
                    hideMenuContentLayout();
                } else if (i == 88) {
                    hideMenuContentLayout();
                    showCreateRoleDialog(false);
                } else if (i == 89) {
                    String roleId = (String) o;
                    confirmDeleteRole(roleId);
                }
            }
        }, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int i, Object o) {
                if (i == -1) {
                    hideMenuContentLayout();
                } else if (i == 88) {
                    hideMenuContentLayout();
                    showCreateRoleDialog(true);
                } else if (i == 89) {
                    String roleId = (String) o;
                    confirmDeleteRole(roleId);
                }
            }
        });
        showMenuContent(roleView);
    }

    final void showRoleSelectMenu(boolean self, int newPosition) {
        // Lists only roles of the requested side, plus an add entry. Picking a role (87) creates
        // an item with no message content, appended when newPosition is -1 and inserted there
        // otherwise, then saves and opens the item's settings so content can be chosen.
        menuContainer.removeAllViews();
        ChatRoleManageView roleSelectView = new ChatRoleManageView(this);
        ArrayList<RoleInfo> roleInfos = getSortedRoles();
        ArrayList<RoleInfo> realRoleInfos = new ArrayList<>();
        if (self) {
            for (int i = 0; i < roleInfos.size(); i++) {
                if (roleInfos.get(i).isSelf()) {
                    realRoleInfos.add(roleInfos.get(i));
                }
            }
        } else {
            for (int i = 0; i < roleInfos.size(); i++) {
                if (!roleInfos.get(i).isSelf()) {
                    realRoleInfos.add(roleInfos.get(i));
                }
            }
        }
        // The add entry uses the pseudo id "roleId_add_new"; selecting it arrives as action 88,
        // not 87.
        realRoleInfos.add(new RoleInfo(false, "roleId_add_new", true, "", "icon_scene_hebing", "新增"));
        roleSelectView.setupSingleRoleTab(realRoleInfos, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int i, Object o) {
                if (i == -1) {
                    hideMenuContentLayout();
                } else if (i == 88) {
                    //创建人物
                    showCreateRoleAndAdd(self, newPosition);
                } else if (i == 87) {
                    RoleInfo roleInfo = (RoleInfo) o;
                    ChatItemInfo newItem;
                    // The item gets roleInfo.clone() rather than the entry in roleInfoMap.
                    if (newPosition == -1) {
                        newItem = new ChatItemInfo(roleInfo.clone(), null);
                        chatItemList.add(newItem);
                        editView.onChatMessageAdd();
                    } else {
                        newItem = new ChatItemInfo(roleInfo.clone(), null);
                        chatItemList.add(newPosition, newItem);
                        editView.onChatMessageInsert();
                    }
                    saveDraft(false, null);
                    showMessageSettings(newItem);
                }
            }
        });
        showMenuContent(roleSelectView);
    }

    private void confirmDeleteRole(String roleId) {
        // An empty id means nothing is selected. Otherwise the confirmation warns that the role's
        // messages are deleted with it.
        if (TextUtils.isEmpty(roleId)) {
            Toast.makeText(ChatVideoActivity.this, "请选择要删除的角色", Toast.LENGTH_SHORT).show();
        } else {
            //确认删除该角色
            new PromptDialog(ChatVideoActivity.this, "角色删除后，对应消息也被删除，确定删除吗？", (dialog, b) -> onRoleDeleteConfirmed(roleId, dialog, b)).show();
        }
    }

    private void onRoleDeleteConfirmed(String roleId, Dialog dialog, boolean b) {
        dialog.dismiss();
        // The menu is closed whether or not the deletion is confirmed.
        if (b) {
            deleteRoleMessages(roleId);
            hideMenuContentLayout();
        } else {
            //不操作
            hideMenuContentLayout();
        }
    }

    private void showCreateRoleDialog(boolean self) {
        // On confirm, the named role is added to roleInfoMap under the id RoleInfo generates. No
        // message is created; showCreateRoleAndAdd is the variant that also adds one.
        EditTextDialog dialog = new EditTextDialog(ChatVideoActivity.this, "", new EditTextDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm, String text) {
                if (confirm) {
                    RoleInfo roleInfo = new RoleInfo(self);
                    roleInfo.setRoleName(text);
                    roleInfoMap.put(roleInfo.getRoleId(), roleInfo);
                    dialog.dismiss();
                }
            }
        }).setTitle("创建角色");
        dialog.setHint("请输入角色昵称");
        dialog.show();
    }

    private void showCreateRoleAndAdd(boolean self, int newPosition) {
        // Creates the role like showCreateRoleDialog, then adds an item for it exactly as picking
        // a role in showRoleSelectMenu does, at the end for -1 or at newPosition.
        EditTextDialog dialog = new EditTextDialog(ChatVideoActivity.this, "", new EditTextDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm, String text) {
                if (confirm) {
                    RoleInfo roleInfo = new RoleInfo(self);
                    roleInfo.setRoleName(text);
                    roleInfoMap.put(roleInfo.getRoleId(), roleInfo);
                    dialog.dismiss();
                    ChatItemInfo newItem;
                    if (newPosition == -1) {
                        newItem = new ChatItemInfo(roleInfo.clone(), null);
                        chatItemList.add(newItem);
                        editView.onChatMessageAdd();
                    } else {
                        newItem = new ChatItemInfo(roleInfo.clone(), null);
                        chatItemList.add(newPosition, newItem);
                        editView.onChatMessageInsert();
                    }
                    saveDraft(false, null);
                    showMessageSettings(newItem);
                }
            }
        }).setTitle("创建角色");
        dialog.setHint("请输入角色昵称");
        dialog.show();
    }

    private ArrayList<RoleInfo> getSortedRoles() {
        // Self roles come first, then the others; each group is sorted by role id in string order.
        // For example, self "r2", other "r1" and self "r3" give r2, r3, r1.
        ArrayList<RoleInfo> roleInfos = new ArrayList<>();
        for (Map.Entry<String, RoleInfo> entry : roleInfoMap.entrySet()) {
            RoleInfo roleInfo = entry.getValue();
            roleInfos.add(roleInfo);
        }
        //自己的角色在前, 同组按角色ID排序
        Collections.sort(roleInfos, new Comparator<RoleInfo>() {
            @Override
            public int compare(RoleInfo o1, RoleInfo o2) {
                if (o1.isSelf() && o2.isSelf()) {
                    return o1.getRoleId().compareTo(o2.getRoleId());
                } else if (o1.isSelf()) {
                    return -1;
                } else if (o2.isSelf()) {
                    return 1;
                } else {
                    return o1.getRoleId().compareTo(o2.getRoleId());
                }
            }
        });
        return roleInfos;
    }

    private void deleteRoleMessages(String roleId) {
        // Removes the role from the map, then every item whose role id matches.
        if (roleInfoMap.containsKey(roleId)) {
            roleInfoMap.remove(roleId);
        }
        // Matches are collected first and removed in one removeAll, so the list is not changed
        // during the loop.
        ArrayList<ChatItemInfo> items = new ArrayList<>();
        for (ChatItemInfo itemInfo : chatItemList) {
            if (TextUtils.equals(itemInfo.getRoleInfo().getRoleId(), roleId)) {
                items.add(itemInfo);
            }
        }
        chatItemList.removeAll(items);
        editView.initChaItemList();
    }

    private void initRoleMap() {
        // Builds the map from the chat items, skipping system roles. The first item of each role
        // id supplies the entry, stored as a clone of that item's role.
        roleInfoMap = new HashMap<>();
        for (int i = 0; i < chatItemList.size(); i++) {
            if (!(chatItemList.get(i).getRoleInfo() instanceof SystemRoleInfo)) {
                RoleInfo roleInfo = chatItemList.get(i).getRoleInfo();
                if (!roleInfoMap.containsKey(roleInfo.getRoleId())) {
                    roleInfoMap.put(roleInfo.getRoleId(), roleInfo.clone());
                }
            }
        }
    }

    private void initMessageConfigMap() {
        // One config per role id, chosen from the first item with that role: system roles get
        // (true, false), self roles (false, true) and others (false, false). These match the
        // isSystem and isSelf arguments getMessageConfig uses.
        messageConfigMap = new HashMap<>();
        for (int i = 0; i < chatItemList.size(); i++) {
            RoleInfo roleInfo = chatItemList.get(i).getRoleInfo();
            if (!messageConfigMap.containsKey(roleInfo.getRoleId())) {
                if (roleInfo instanceof SystemRoleInfo) {
                    messageConfigMap.put(roleInfo.getRoleId(), new MessageConfig(true, false));
                } else if (roleInfo.isSelf()) {
                    messageConfigMap.put(roleInfo.getRoleId(), new MessageConfig(false, true));
                } else {
                    messageConfigMap.put(roleInfo.getRoleId(), new MessageConfig(false, false));
                }
            }
        }
    }

    /*--------------------------------------------------- 草稿箱保存 -----------------------------------------------------*/

    /** The message settings of this role (its bubble style is what new messages of the role take). */
    final MessageConfig findRole(RoleInfo roleInfo) {
        return getMessageConfig(roleInfo);
    }

    final void saveDraft(boolean showWaiting, final FinishCallback cb) {
        // A save without the waiting dialog, so it is subject to saveAv's one-minute skip.
        saveAv(showWaiting, false, cb);
    }

    /**
     * @param showWaiting 对话框处理中提示
     * @param destroy     是否是销毁时保存
     */
    private void saveAv(final boolean showWaiting, final boolean destroy, final FinishCallback cb) {
        // Silent saves within 60 s of the last started save are skipped, but the callback is still
        // called. For example, a save at 0 s skips a request at 45 s and runs one at 61 s; a save
        // with showWaiting set is never skipped here.
        if (!showWaiting && System.currentTimeMillis() - lastSaveTimeMs < 60 * 1000) {
            //小于一分钟时不保存
            if (cb != null) {
                cb.onFinished();
            }
            return;
        }
        String tip = showWaiting ? "请稍后" : "";
        // While a save is running, a request that carries a callback is answered at once without a
        // second save.
        if (saving && cb != null) {
            cb.onFinished();
            return;
        }
        // The time and flag are set before the task runs, so requests arriving during it see the
        // save in progress.
        lastSaveTimeMs = System.currentTimeMillis();
        saving = true;
        decorateRx2(tip, new BaseActivity.DecorateTask() {

            @Override
            public void execute() {
                // The duration is stored in milliseconds before writing.
                av.setDuration(getTotalDurationUs() / 1000);
                // On destroy the cache copy is cleared, otherwise refreshed; the draft copy is
                // written in both cases.
                if (destroy) {
                    LocalData.get().saveCacheAV(null);
                } else {
                    LocalData.get().saveCacheAV(av);
                }
                LocalData.get().saveAVToDraft(av);
            }

            @Override
            public void onFinish() {
                if (cb != null) {
                    cb.onFinished();
                }
                saving = false;
            }
        });
    }

    private void onExitConfirmed(Dialog dialog, boolean b) {
        dialog.dismiss();
        // Yes saves with the waiting dialog and the destroy flag, and finishes only after the save
        // calls back.
        if (b) {
            saveAv(true, true, new FinishCallback() {
                @Override
                public void onFinished() {
                    finish();
                }
            });
        } else {
            //不是草稿时删除工程目录
            if (!getIntent().getBooleanExtra("isDraft", false)) {
                // No leaves without saving. A project not opened as a draft also has its root
                // directory deleted before finishing.
                FileUtils2.deleteFile(new File(av.getRoot()));
            }
            finish();
        }
    }


    /**
     * Receives the new volume from showMusicVolumeMenu's action 161.
     */
    public interface VolumeCallback {
        void onVolumeChanged(float volume);
    }

    /*--------------------------------------------------- 各种菜单 -----------------------------------------------------*/

    final void showMessageSettings(ChatItemInfo chatItemInfo) {
        if (chatItemInfo == null) {
            return;
        }
        // Kept as the target of later edits such as setMusicForAudioMessage, which applies an
        // audio file returned in onActivityResult.
        selectedChatItem = chatItemInfo;
        menuContainer.removeAllViews();
        ItemMenuListener configListener = new ItemMenuListener(ChatVideoActivity.this, chatItemInfo);
        boolean systemMessage = (chatItemInfo.getMessageInfo() instanceof SystemMessageInfo);
        boolean systemImgMessage = (chatItemInfo.getMessageInfo() instanceof SystemImgMessageInfo);
        ChatMessageSettingView settingView = new ChatMessageSettingView(ChatVideoActivity.this);
        settingView.setMessageInfo(chatItemInfo);
        if (systemMessage) {
            // A system text message gets the system body width and margin tabs, and a system image
            // only the spacing tab.
            settingView.setupSystemMessageTabs(chatsDrawer.getSystemMessageBodyWidth(), chatsDrawer.getSystemMessageMargin(), configListener);
        } else if (systemImgMessage) {
            settingView.setupLineSpacingTabs(chatsDrawer.getSystemMessageMargin(), configListener);
        } else {
            if (chatItemInfo.getMessageInfo() instanceof TextMessageInfo) {
                settingView.setupTextMessageTabs(chatsDrawer.getTextMessageBodyWidth(), chatsDrawer.getItemMargin(), configListener);
            } else if (chatItemInfo.getMessageInfo() instanceof ImgMessageInfo) {
                settingView.setupTextMessageTabs(chatsDrawer.getImgMessageBodyWidth(), chatsDrawer.getItemMargin(), configListener);
            } else if (chatItemInfo.getMessageInfo() instanceof EmojiMessageInfo) {
                settingView.setupTextMessageTabs(chatsDrawer.getEmojiMessageBodyWidth(), chatsDrawer.getItemMargin(), configListener);
            } else if (chatItemInfo.getMessageInfo() instanceof VideoMessageInfo) {
                settingView.setupTextMessageTabs(chatsDrawer.getVideoMessageBodyWidth(), chatsDrawer.getItemMargin(), configListener);
            } else if ((chatItemInfo.getMessageInfo() instanceof RedPacketMessageInfo)
                    || (chatItemInfo.getMessageInfo() instanceof TransferMessageInfo)
                    || (chatItemInfo.getMessageInfo() instanceof TransferOpenMessageInfo)
            ) {
                // Red packet and both transfer types share one body width; any other kind falls
                // back to the text width.
                settingView.setupTextMessageTabs(chatsDrawer.getRedPackageAndTransferMessageBodyWidth(), chatsDrawer.getItemMargin(), configListener);
            } else {
                settingView.setupTextMessageTabs(chatsDrawer.getTextMessageBodyWidth(), chatsDrawer.getItemMargin(), configListener);
            }
        }
        showMenuContent(settingView);
    }

    //角色设置（字体，字号，昵称，颜色）
    private void showRoleSettingsMenu(RoleInfo roleInfo) {
        ChatMessageSettingView settingView = new ChatMessageSettingView(this);
        // Role actions: 2 font, 188 text size, 184 name, 185 color. Each updates the role's entry
        // in roleInfoMap and then the items through editView; closing also hides the keyboard.
        settingView.setupRoleTabs(roleInfo, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                    hideKeyboard();
                } else if (actionType == 2) {
                    String fontPath = (String) data;
                    setRoleFontPath(fontPath, roleInfo);
                } else if (actionType == 188) {
                    float textSize = (Float) data;
                    setRoleTextSize(textSize, roleInfo);
                } else if (actionType == 184) {
                    String roleName = (String) data;
                    setRoleName(roleName, roleInfo);
                } else if (actionType == 185) {
                    String color = ((MenuAction) data).getValue();
                    setRoleColor(color, roleInfo);
                }
            }
        });
        showMenuContent(settingView);
    }

    //头像设置
    private void showHeaderSettingsMenu(RoleInfo roleInfo) {
        // Stored so onActivityResult knows whose header receives the cropped picture.
        currentRole = roleInfo;
        menuContainer.removeAllViews();
        ChatHeaderImgSetView roleView = new ChatHeaderImgSetView(this);
        roleView.setHeaderImgShape(roleInfo.getHeaderImgShape());
        // Actions: 190 sets the common header margin and relayouts, 191 uses a local header file,
        // 84 sets the shape, 85 uses a built-in resource, and 86 picks a photo and crops it in
        // CutPicActivity.
        roleView.setUpFragments(commonSetData.getHeaderMargin(), new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 190) {
                    float margin = (Float) data;
                    commonSetData.setHeaderMargin(margin);
                    editView.initChaItemList();
                    editView.postInvalidate();
                } else if (actionType == 191) {
                    //本地素材库中头像
                    String path = (String) data;
                    setHeaderImgPath(path, roleInfo);
                } else if (actionType == 84) {
                    int shape = (Integer) data;
                    setHeaderShape(shape);
                } else if (actionType == 85) {
                    String resName = (String) data;
                    setHeaderImgRes(resName, roleInfo);
                } else if (actionType == 86) {
                    //打开相册，先裁剪
                    new MediaSelector(ChatVideoActivity.this).selectImage(new MediaSelector.MediaCallback() {
                        @Override
                        public void onMediaCaptured(String mediaPath) {
                            if (!TextUtils.isEmpty(mediaPath) && new File(mediaPath).exists()) {
                                // Only an existing file goes to cropping; the result returns
                                // through onActivityResult with REQUEST_CODE_CUT_PIC.
                                CutPicActivity.startForResult(ChatVideoActivity.this, mediaPath, RequestCode.REQUEST_CODE_CUT_PIC);
                            }
                        }
                    });
                }
            }
        });
        showMenuContent(roleView);
    }

    //昵称显示
    private void showNickNameMenu() {
        menuContainer.removeAllViews();
        SettingTextView textView = new SettingTextView(this);
        // Action 129 toggles nickname display in the common settings and tells the drawer to
        // relayout.
        textView.setUpForNickName(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 129) {
                    commonSetData.setShowNickName((Boolean) data);
                    chatsDrawer.onNickNameShowChange();
                    editView.postInvalidate();
                }
            }
        });
        showMenuContent(textView);
    }

    //聊天标题（颜色，渐变，描边，阴影）
    private void showTitleTextMenu() {
        menuContainer.removeAllViews();
        // Edits the drawer's title line in place. 7 sets a plain color, 73 takes "g_" or "#"
        // values, 126 colors the title bar background, 2 sets the font, 3 applies a two-color
        // gradient, 4 sets the mask, 117 sets the text and 118 the size.
        LineInfo lineInfo = chatsDrawer.getChatTitleLineInfo();
        SettingTextView textView = new SettingTextView(this);
        textView.setUpForTextStyle(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 7) {
                    MenuAction colorAction = (MenuAction) data;
                    // setColorForLine keeps only the first of any comma-separated colors and
                    // clears border, gradient and shadow.
                    setColorForLine(colorAction.getValue(), lineInfo);
                    editView.initChaItemList();
                } else if (actionType == 73) {
                    MenuAction colorAction = (MenuAction) data;
                    setTextColorForLine(colorAction.getValue(), lineInfo);
                    editView.initChaItemList();
                } else if (actionType == 126) {
                    MenuAction colorAction = (MenuAction) data;
                    editView.setTitleBarBgColor(colorAction.getValue());
                } else if (actionType == 2) {
                    String fontPath = (String) data;
                    setTextFont(fontPath, lineInfo);
                    editView.initChaItemList();
                } else if (actionType == 3) {
                    MenuAction gradientAction = (MenuAction) data;
                    applyGradientToLine(gradientAction.getValue(), lineInfo);
                    editView.initChaItemList();
                } else if (actionType == 4) {
                    MenuAction maskAction = (MenuAction) data;
                    lineInfo.setMask(maskAction.getValue());
                    editView.initChaItemList();
                } else if (actionType == 117) {
                    lineInfo.setStr((String) data);
                    editView.initChaItemList();
                } else if (actionType == 118) {
                    lineInfo.setTextSize((Integer) data);
                    editView.initChaItemList();
                }
            }
        }, lineInfo);
        showMenuContent(textView);
    }

    private void showInputBarMenu() {
        menuContainer.removeAllViews();
        // The same style actions as the title menu, applied to the input line and refreshed
        // through onChatLineInfoChanged. The menu is given the total length in seconds and the
        // current completed-text show time.
        LineInfo lineInfo = chatsDrawer.getChatInputLineInfo();
        SettingTextView textView = new SettingTextView(this);
        textView.setUpForChat(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 7) {
                    MenuAction colorAction = (MenuAction) data;
                    setColorForLine(colorAction.getValue(), lineInfo);
                    editView.onChatLineInfoChanged();
                } else if (actionType == 73) {
                    MenuAction colorAction = (MenuAction) data;
                    setTextColorForLine(colorAction.getValue(), lineInfo);
                    editView.onChatLineInfoChanged();
                } else if (actionType == 2) {
                    String fontPath = (String) data;
                    setTextFont(fontPath, lineInfo);
                    editView.onChatLineInfoChanged();
                } else if (actionType == 3) {
                    MenuAction gradientAction = (MenuAction) data;
                    applyGradientToLine(gradientAction.getValue(), lineInfo);
                    editView.onChatLineInfoChanged();
                } else if (actionType == 4) {
                    MenuAction maskAction = (MenuAction) data;
                    lineInfo.setMask(maskAction.getValue());
                    editView.onChatLineInfoChanged();
                } else if (actionType == 117) {
                    lineInfo.setStr((String) data);
                    editView.onChatLineInfoChanged();
                } else if (actionType == 118) {
                    lineInfo.setTextSize((Integer) data);
                    editView.onChatLineInfoChanged();
                } else if (actionType == 126) {
                    MenuAction colorAction = (MenuAction) data;
                    titleInputBarData.inputBarBgColor = colorAction.getValue();
                    editView.postInvalidate();
                } else if (actionType == 127) {
                    float[] times = (float[]) data;
                    if (times != null) {
                        // Action 127 carries [begin, end] in seconds, stored as begin and duration
                        // in ms, e.g. [1.5, 4.0] gives begin 1500 and duration 2500.
                        lineInfo.setBeginTime((long) (times[0] * 1000.0f));
                        lineInfo.setDuration((long) ((times[1] - times[0]) * 1000.0f));
                    }
                } else if (actionType == 128) {
                    // 128 sets how long the finished input text stays shown, and 129 shows or
                    // hides the input bar.
                    titleInputBarData.setInputTextCompleteShowTimeS((Float) data);
                } else if (actionType == 129) {
                    titleInputBarData.setInputBarShow((Boolean) data);
                    editView.postInvalidate();
                }
            }
        }, lineInfo, getTotalDurationUs() * 1.0f / 1E06F, titleInputBarData.getInputTextCompleteShowTimeS());
        showMenuContent(textView);
    }

    private void showScaleMenu() {
        // Action 42 carries the scale index as a string. It is stored in av and applied at once to
        // the views and the drawer.
        menuContainer.removeAllViews();
        SettingScaleView scaleView = new SettingScaleView(this);
        scaleView.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 42) {
                    MenuAction scaleAction = (MenuAction) data;
                    // parseInt throws NumberFormatException for a non-numeric value, so the menu
                    // has to send digits.
                    int scaleIndex = Integer.parseInt(scaleAction.getValue());
                    av.setScaleIndex(scaleIndex);
                    applyScaleRatio();
                }
            }
        });
        scaleView.setScaleIndex(av.getScaleIndex());
        showMenuContent(scaleView);
    }

    final void showDongHuaRoleMenu(SettingChangedListener listener) {
        // Shows the role-series view and passes its events straight to the caller's listener.
        SettingDongHuaRoleView roleView = new SettingDongHuaRoleView(this);
        roleView.setUpRoleXiLie(listener);
        showMenuContent(roleView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_CUT_PIC is the request code used with CutPicActivity above. The cropped
        // header is set on currentRole, which showHeaderSettingsMenu stored.
        if (requestCode == RequestCode.REQUEST_CODE_CUT_PIC && data != null) {
            String path = data.getStringExtra("path");
            setHeaderImgPath(path, currentRole);
            LocalData.get().saveLocalHeaderImg(path);
            EventBus.getDefault().post(new MessageEvent(MessageEvent.RELOAD_LOCAL_HEADER_IMG));
        } else if (requestCode == RequestCode.REQUEST_CODE_CHOOSE_CHAT_AUDIO && resultCode == RESULT_OK) {
            // An audio chosen for a voice message is checked in three steps: it must be present in
            // the result, its file must exist, and MediaInfo must be able to read it. Only then
            // does setMusicForAudioMessage apply it to the selected item.
            Music music = (Music) data.getSerializableExtra("music");
            if (music == null) {
                ToastUtils2.showShort(activity, "文件格式不支持");
            } else {
                if (TextUtils.isEmpty(music.getPath()) || !new File(music.getPath()).exists()) {
                    ToastUtils2.showShort(activity, "文件不存在！");
                } else {
                    MediaInfo mediaInfo = new MediaInfo(music.getPath());
                    if (!mediaInfo.prepare()) {
                        //非视频非音频
                        ToastUtils2.showShort(activity, "文件格式不支持");
                    } else {
                        setMusicForAudioMessage(music);
                    }
                }
            }
        }
    }

    /**
     * 创建合成时的背景图片层
     *
     * @param cropInfo
     * @param drawPadExecute
     * @return
     */
    private BitmapLayer addBitmapLayerForExport(MediaCropInfo cropInfo, DrawPadAllExecute2 drawPadExecute) {
        // As computeRect explains, the layer is enlarged so its crop fraction fills the background
        // area, and setVisibleRect then limits drawing to that same fraction.
        RectF rectF = computeRect(cropInfo.getCropPercentArea(), cropInfo.getArea(), drawPadExecute.getPadWidth());
        RectF visibleRect = cropInfo.getCropPercentArea();
        float w = rectF.width();
        float h = rectF.height();
        BitmapLayer bitmapLayer = drawPadExecute.addBitmapLayer(cropInfo.getBitmap());
        bitmapLayer.setScaledValue(w, h);
        bitmapLayer.setPosition(rectF.centerX(), rectF.centerY());
        //被裁剪区域
        bitmapLayer.setVisibleRect(visibleRect.left, visibleRect.right, visibleRect.top, visibleRect.bottom);
        return bitmapLayer;
    }

    /**
     * 创建合成时的背景视频层
     *
     * @param cropInfo
     * @return
     */
    private VideoFrameLayer addBackgroundVideoLayerForExport(MediaCropInfo cropInfo, DrawPadAllExecute2 drawPadExecute, boolean loop, boolean mute) {
        // Same geometry for a video background, with looping and muting set on the option. It
        // returns null when the file cannot be opened, and composeVideo ignores the result.
        RectF rectF = computeRect(cropInfo.getCropPercentArea(), cropInfo.getArea(), drawPadExecute.getPadWidth());
        RectF visibleRect = cropInfo.getCropPercentArea();
        float w = rectF.width();
        float h = rectF.height();
        LSOVideoOption videoOption = null;
        try {
            videoOption = new LSOVideoOption(cropInfo.getPath());
            videoOption.setLooping(loop);
            if (mute) {
                videoOption.setAudioMute();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        VideoFrameLayer videoLayer = drawPadExecute.addVideoLayer(videoOption);
        videoLayer.setScaledValue(w, h);
        videoLayer.setPosition(rectF.centerX(), rectF.centerY());
        //被裁剪区域
        videoLayer.setVisibleRect(visibleRect.left, visibleRect.right, visibleRect.top, visibleRect.bottom);
        return videoLayer;
    }

    /**
     * 创建合成时的背景动态图片层
     *
     * @param cropInfo
     * @param drawPadExecute
     * @return
     */
    private GifLayer addGifLayerForExport(MediaCropInfo cropInfo, DrawPadAllExecute2 drawPadExecute) {
        // Same geometry for a gif background on the export pad.
        RectF rectF = computeRect(cropInfo.getCropPercentArea(), cropInfo.getArea(), drawPadExecute.getPadWidth());
        RectF visibleRect = cropInfo.getCropPercentArea();
        float w = rectF.width();
        float h = rectF.height();
        GifLayer gifLayer = drawPadExecute.addGifLayer(cropInfo.getPath());
        gifLayer.setScaledValue(w, h);
        gifLayer.setPosition(rectF.centerX(), rectF.centerY());
        gifLayer.setVisibleRect(visibleRect.left, visibleRect.right, visibleRect.top, visibleRect.bottom);
        return gifLayer;
    }

    private void prepareEmojiAsync(String path, Emitter emitter) throws Exception {
        // Prepares the emoji in the drawer and then emits TRUE; an exception reaches the
        // subscriber's onError.
        chatsDrawer.prepareEmojiMessage(path);
        emitter.onNext(Boolean.TRUE);
    }

    /**
     * 设置条目的表情消息
     */
    final void setEmojiMessage(ChatItemInfo chatItemInfo, String path) {
        // After preparation, an existing emoji message gets the new path, and any other message on
        // the item is replaced by a new emoji message. Errors only close the dialog.
        Observable observable = Observable.create(emitter -> prepareEmojiAsync(path, emitter));
        showProgressDialog(false, "素材导入中");
        ObservableDecorator.decorateRx2(observable).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(Boolean prepared) {
                dismissProgressDialog();
                if (chatItemInfo.getMessageInfo() != null && chatItemInfo.getMessageInfo() instanceof EmojiMessageInfo) {
                    ((EmojiMessageInfo) chatItemInfo.getMessageInfo()).setPath(path);
                    editView.initChaItemList();
                } else {
                    EmojiMessageInfo messageInfo = new EmojiMessageInfo(path);
                    chatItemInfo.setMessageInfo(messageInfo);
                    editView.initChaItemList();
                }
            }
        });
    }

    /**
     * 添加背景动态图片
     *
     * @param cropInfo
     * @return
     */
    private GifLayer addGifBackgroundLayer(MediaCropInfo cropInfo) {
        // Preview version of addGifLayerForExport, using the pad width for the pixel scale.
        RectF rectF = computeRect(cropInfo.getCropPercentArea(), cropInfo.getArea(), drawPadView.getWidth());
        RectF visibleRect = cropInfo.getCropPercentArea();
        float w = rectF.width();
        float h = rectF.height();
        GifLayer gifLayer = drawPadView.addGifLayer(cropInfo.getPath());
        gifLayer.setScaledValue(w, h);
        gifLayer.setPosition(rectF.centerX(), rectF.centerY());
        //被裁剪区域
        gifLayer.setVisibleRect(visibleRect.left, visibleRect.right, visibleRect.top, visibleRect.bottom);
        return gifLayer;
    }


    /**
     * 添加背景图片
     *
     * @param cropInfo
     * @return
     */
    private BitmapLayer addBitmapBackgroundLayer(MediaCropInfo cropInfo) {
        // Preview version of addBitmapLayerForExport; the bitmap comes from the crop info.
        RectF rectF = computeRect(cropInfo.getCropPercentArea(), cropInfo.getArea(), drawPadView.getWidth());
        RectF visibleRect = cropInfo.getCropPercentArea();
        float w = rectF.width();
        float h = rectF.height();
        BitmapLayer bitmapLayer = drawPadView.addBitmapLayer(cropInfo.getBitmap());
        bitmapLayer.setScaledValue(w, h);
        bitmapLayer.setPosition(rectF.centerX(), rectF.centerY());
        //被裁剪区域
        bitmapLayer.setVisibleRect(visibleRect.left, visibleRect.right, visibleRect.top, visibleRect.bottom);
        return bitmapLayer;
    }

    /**
     * Preview video background layer with the same crop geometry. prepareBackgroundVideo connects
     * backgroundPlayer to its texture.
     */
    private VideoLayer addBackgroundVideoLayer(MediaCropInfo cropInfo) {
        RectF rectF = computeRect(cropInfo.getCropPercentArea(), cropInfo.getArea(), drawPadView.getWidth());
        //被裁剪区域，最终显示区域
        RectF visibleRect = cropInfo.getCropPercentArea();
        float w = rectF.width();
        float h = rectF.height();
        // The layer is sized in whole pixels of the enlarged rect, and setScaledValue restores the
        // exact float size.
        VideoLayer videoLayer = drawPadView.addVideoLayer((int) w, (int) h, null);
        videoLayer.setScaledValue(w, h);
        videoLayer.setPosition(rectF.centerX(), rectF.centerY());
        //裁剪,被裁剪区域
        videoLayer.setVisibleRect(visibleRect.left, visibleRect.right, visibleRect.top, visibleRect.bottom);
        return videoLayer;
    }

    protected void cropBackground() {
        // Cropping needs a media background. With none, or with a solid color, only a toast is
        // shown.
        AVBackground background = av.getBackground();
        if (background == null) {
            Toast.makeText(this, "无背景", Toast.LENGTH_SHORT).show();
            return;
        }
        //1 为纯色背景
        if (background.getType() == 1) {
            Toast.makeText(this, "纯色背景不支持裁剪", Toast.LENGTH_SHORT).show();
            return;
        }
        CropLansoPicLayerDialog dialog = new CropLansoPicLayerDialog(this);
        dialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
            @Override
            public void onCropped(RectF rectF) {
                //直接更新裁剪区域
                if (av.getBackground() != null) {
                    // The crop is stored both in av's background, as left, top, right, bottom, and
                    // in the drawer's crop info, so the edit view and later loads use it.
                    av.getBackground().setCropRect(new float[]{rectF.left, rectF.top, rectF.right, rectF.bottom});
                }
                if (chatsDrawer.bgCropInfo != null) {
                    chatsDrawer.bgCropInfo.setCropPercentArea(rectF);
                    editView.postInvalidate();
                }
            }

            @Override
            public void onCancel() {
            }
        });

        // Target aspect as width over height, e.g. 9:16 gives 0.5625.
        int[] ratio = getScaleRatio();
        float whRatio = ratio[0] * 1.0f / ratio[1];
        // Background type codes: 2 image, decoded at up to 600×600; 5 video, through a thumbnail;
        // 4 gif, through its first frame.
        if (background.getType() == 2) {
            //图片
            dialog.setBitmap(BitmapUtils.decodeBitmap(background.getValue(), 600, 600), whRatio);
        } else if (background.getType() == 5) {
            //视频, 缩略图最长边不超过600
            String videoPath = background.getValue();
            MediaInfo mediaInfo = new MediaInfo(videoPath);
            float thumW = 600;
            float thumH = 600;
            if (mediaInfo.prepare()) {
                thumW = mediaInfo.getWidth();
                thumH = mediaInfo.getHeight();
            }
            // The thumbnail's longer side is capped at 600 with the aspect kept. For example,
            // 1920×1080 gives 600×337.5, cast to 337; a square above 600 becomes 600×600, and if
            // MediaInfo fails the size stays 600×600.
            if (thumW > thumH) {
                if (thumW > 600) {
                    thumH = thumH * 600 / thumW;
                    thumW = 600;
                }
            } else if (thumW < thumH) {
                if (thumH > 600) {
                    thumW = thumW * 600 / thumH;
                    thumH = 600;
                }
            } else {
                if (thumW > 600) {
                    thumH = 600;
                    thumW = 600;
                }
            }
            dialog.setBitmap(VideoEditor.createVideoThumbnail(videoPath, (int) thumW, (int) thumH), whRatio);
        } else if (background.getType() == 4) {
            //gif
            try {
                // Only frame 0 is needed; the drawable is recycled right after the frame is taken.
                String gifPath = background.getValue();
                GifDrawable gifDrawable = new GifDrawable(gifPath);
                Bitmap frame = gifDrawable.seekToFrameAndGet(0);
                gifDrawable.recycle();
                dialog.setBitmap(frame, whRatio);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dialog.show();
    }

    /*--------------------------------------------------- draw pad 添加 条目 -----------------------------------------------------*/

    private void showAddMessageMenu(boolean self) {
        // Position -1 appends the new message at the end of the chat.
        showRoleSelectMenu(self, -1);
    }

    private void showMessageAppearAnimationMenu() {
        // Action 187 sets the appear animation and recomputes only the item begin times; 194 sets
        // the first-page delay in seconds and recomputes everything.
        menuContainer.removeAllViews();
        chatsDrawer.getMessageAppearPosition();
        SettingTextView textView = new SettingTextView(this);
        textView.setUpForChatAppear(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 187) {
                    int animation = (Integer) data;
                    commonSetData.setMessageAppearAnimation(animation);
                    chatsDrawer.computeEachItemBeginTime();
                } else if (actionType == 194) {
                    float delayS = (Float) data;
                    commonSetData.setFirstPageDelayTimeS(delayS);
                    chatsDrawer.computeEachItem();
                }
            }
        }, commonSetData.getMessageAppearAnimation(), commonSetData.getFirstPageDelayTimeS());
        showMenuContent(textView);
    }

    private void showMessageAppearPositionMenu() {
        menuContainer.removeAllViews();
        // Action 156 passes a vertical fraction to the edit view as the point where new messages
        // appear.
        float msgAppearPercentY = chatsDrawer.getMessageAppearPosition();
        SettingTextView textView = new SettingTextView(this);
        textView.setUpForChatPosition(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 156) {
                    float percentY = (Float) data;
                    editView.setMessageAppearPosition(percentY);
                }
            }
        }, msgAppearPercentY);
        showMenuContent(textView);
    }

    private void showMessageMarginMenu() {
        menuContainer.removeAllViews();
        // Action 175 carries two margins that go straight to the drawer, followed by a redraw.
        float[] margin = chatsDrawer.getMessageMargin();
        SettingTextView textView = new SettingTextView(this);
        textView.setUpForChatMargin(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 175) {
                    float[] margin = (float[]) data;
                    chatsDrawer.setMessageMargin(margin[0], margin[1]);
                    editView.postInvalidate();
                }
            }
        }, margin);
        showMenuContent(textView);
    }

    private void showLineMarginMenu() {
        menuContainer.removeAllViews();
        // Action 133 passes the spacing between items to the edit view.
        float lineMargin = chatsDrawer.getItemMargin();
        SettingTextView textView = new SettingTextView(this);
        textView.setUpForLineSpacing(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 133) {
                    float lineMargin = (Float) data;
                    editView.setItemMargin(lineMargin);
                }
            }
        }, lineMargin);
        showMenuContent(textView);
    }

    private void showTextStyleMenu() {
        menuContainer.removeAllViews();
        SettingTextView textView = new SettingTextView(this);
        // Applies to all text and system lines. The initial spacing values come from the first
        // collected line, or 0 when there are none; margins arrive as strings and are parsed with
        // Float.parseFloat.
        ArrayList<LineInfo> lineInfos = collectTextLineInfos();
        float lineMargin = 0.0f;
        float wordMargin = 0.0f;
        if (lineInfos != null && lineInfos.size() > 0) {
            lineMargin = lineInfos.get(0).getLineMargin();
            wordMargin = lineInfos.get(0).getWordMargin();
        }
        textView.setUpForCaption(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 7) {
                    MenuAction colorAction = (MenuAction) data;
                    setColorForAllLines(colorAction.getValue());
                    editView.initChaItemList();
                } else if (actionType == 48) {
                    float wordMargin = Float.parseFloat(((MenuAction) data).getValue());
                    setWordMarginForAllLines(wordMargin);
                    editView.initChaItemList();
                } else if (actionType == 62) {
                    float lineMargin = Float.parseFloat(((MenuAction) data).getValue());
                    setLineMarginForAllLines(lineMargin);
                    editView.initChaItemList();
                } else if (actionType == 73) {
                    MenuAction colorAction = (MenuAction) data;
                    setTextColorForAll(colorAction.getValue());
                    editView.initChaItemList();
                } else if (actionType == 2) {
                    String fontPath = (String) data;
                    setFontForAllLines(fontPath);
                    editView.initChaItemList();
                } else if (actionType == 3) {
                    MenuAction gradientAction = (MenuAction) data;
                    applyGradientColors(gradientAction.getValue());
                    editView.initChaItemList();
                } else if (actionType == 4) {
                    MenuAction maskAction = (MenuAction) data;
                    setMaskForAllLines(maskAction.getValue());
                    editView.initChaItemList();
                }
            }
        }, null, lineMargin, wordMargin);
        showMenuContent(textView);
    }

    private void showBackgroundMenu() {
        menuContainer.removeAllViews();
        // Each action sets the edit view's media and stores a matching AVBackground type: gif (10)
        // becomes type 4 with view type 2, video (22) type 5 with view type 1, color (7) type 1,
        // and image (8) type 2 with view type 0. applyBackground uses the same mapping when
        // loading.
        SettingBackgroundView backgroundView = new SettingBackgroundView(this);
        backgroundView.setFilterEnabled(true);
        backgroundView.setAvType(7);
        backgroundView.setFilterEnabled(false);
        backgroundView.setUpForBackground(
                new SettingChangedListener() {
                    @Override
                    public void onSettingChanged(int actionType, Object data) {
                        if (actionType == -1) {
                            hideMenuContentLayout();
                        } else if (actionType == 10) {
                            MenuAction gifAction = (MenuAction) data;
                            editView.setBgMedia(gifAction.getValue(), 2);
                            av.setBackground(new AVBackground(4, gifAction.getValue()));
                        } else if (actionType == 22) {
                            MenuAction videoAction = (MenuAction) data;
                            editView.setBgMedia(videoAction.getValue(), 1);
                            av.setBackground(new AVBackground(5, videoAction.getValue()));
                        } else if (actionType == 7) {
                            MenuAction colorAction = (MenuAction) data;
                            editView.setBgColor(colorAction.getValue());//背景数据设置，直接显示
                            av.setBackground(new AVBackground(1, colorAction.getValue()));
                        } else if (actionType == 8) {
                            MenuAction imgAction = (MenuAction) data;
                            editView.setBgMedia(imgAction.getValue(), 0);
                            av.setBackground(new AVBackground(2, imgAction.getValue()));
                        }
                    }
                }, null, false);
        showMenuContent(backgroundView);
    }

    /**
     * 恢复贴纸的数据, 去除文件不存在的贴纸
     */
    private void restoreStickers() {
        // Restores stickers from the saved map. Entries whose file is missing are removed through
        // the iterator, which is the safe way to delete while iterating a HashMap entry set.
        if (stickerRangeInfos != null) {
            for (Iterator<Map.Entry<String, StickerRangeInfo>> it = stickerRangeInfos.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, StickerRangeInfo> hashItem = it.next();
                StickerRangeInfo info = hashItem.getValue();
                // Each existing file becomes an ApngObject that is prepared and added to the draw
                // list.
                if (!TextUtils.isEmpty(info.getPath()) && new File(info.getPath()).exists()) {
                    ApngObject apngObject = new ApngObject(this, hashItem.getValue());
                    apngObjects.add(apngObject);
                    apngObject.prepare();
                    continue;
                }
                it.remove();
            }
        }
    }

    private void exportSubtitles() {
        // Collects text and system messages with non-empty text, in chat order. Start times are in
        // ms from tUs, e.g. 3 250 000 us gives 3250.
        ArrayList<AudioConvertText> audioConvertTextArrayList = new ArrayList<>();

        if (chatItemList != null && !chatItemList.isEmpty()) {
            for (int i = 0; i < chatItemList.size(); i++) {
                ChatItemInfo itemInfo = chatItemList.get(i);
                if (itemInfo.getMessageInfo() instanceof TextMessageInfo) {
                    LineInfo lineInfo = ((TextMessageInfo) itemInfo.getMessageInfo()).getLineInfo();
                    if (lineInfo != null && !TextUtils.isEmpty(lineInfo.getStr())) {
                        AudioConvertText audioConvertText = new AudioConvertText();
                        audioConvertText.setWord(lineInfo.getStr());
                        audioConvertText.setStartTime((int) (itemInfo.getTUs() / 1000));
                        audioConvertText.setRoleName(itemInfo.getRoleInfo().getRoleName());
                        audioConvertTextArrayList.add(audioConvertText);
                    }
                } else if (itemInfo.getMessageInfo() instanceof SystemMessageInfo) {
                    LineInfo lineInfo = ((SystemMessageInfo) itemInfo.getMessageInfo()).getLineInfo();
                    if (lineInfo != null && !TextUtils.isEmpty(lineInfo.getStr())) {
                        AudioConvertText audioConvertText = new AudioConvertText();
                        audioConvertText.setWord(lineInfo.getStr());
                        audioConvertText.setStartTime((int) (itemInfo.getTUs() / 1000));
                        // System messages carry a fixed label as their role name.
                        audioConvertText.setRoleName("文字提醒消息");
                        audioConvertTextArrayList.add(audioConvertText);
                    }
                }
            }
        }

        // With nothing to export, only a toast is shown; otherwise the list goes to the lyric
        // screen.
        if (audioConvertTextArrayList.isEmpty()) {
            Toast.makeText(this, "没有文本消息，无法导出字幕", Toast.LENGTH_SHORT).show();
        } else {
            ExtractLyricActivity.start(activity, audioConvertTextArrayList);
        }

    }

    /*--------------------------------------------------- 修改所有文字条目颜色，字体等 -----------------------------------------------------*/
    private ArrayList<LineInfo> collectTextLineInfos() {
        // Text and system message lines in chat order, skipping null lines. The "all lines"
        // setters below use this list.
        ArrayList<LineInfo> lineInfos = new ArrayList<>();
        for (ChatItemInfo itemInfo : chatItemList) {
            if (itemInfo.getMessageInfo() instanceof TextMessageInfo) {
                LineInfo lineInfo = ((TextMessageInfo) itemInfo.getMessageInfo()).getLineInfo();
                if (lineInfo != null) {
                    lineInfos.add(lineInfo);
                }
            } else if (itemInfo.getMessageInfo() instanceof SystemMessageInfo) {
                LineInfo lineInfo = ((SystemMessageInfo) itemInfo.getMessageInfo()).getLineInfo();
                if (lineInfo != null) {
                    lineInfos.add(lineInfo);
                }
            }
        }
        return lineInfos;
    }


    private ArrayList<LineInfo> collectSystemLineInfos() {
        // System message lines only; setSystemTextSize uses it.
        ArrayList<LineInfo> lineInfos = new ArrayList<>();
        for (ChatItemInfo itemInfo : chatItemList) {
            if (itemInfo.getMessageInfo() instanceof SystemMessageInfo) {
                LineInfo lineInfo = ((SystemMessageInfo) itemInfo.getMessageInfo()).getLineInfo();
                if (lineInfo != null) {
                    lineInfos.add(lineInfo);
                }
            }
        }
        return lineInfos;
    }


    private ArrayList<LineInfo> collectChatTextLineInfos() {
        // Text message lines only, without system messages; setTextSizeForAllLines uses it.
        ArrayList<LineInfo> lineInfos = new ArrayList<>();
        for (ChatItemInfo itemInfo : chatItemList) {
            if (itemInfo.getMessageInfo() instanceof TextMessageInfo) {
                LineInfo lineInfo = ((TextMessageInfo) itemInfo.getMessageInfo()).getLineInfo();
                if (lineInfo != null) {
                    lineInfos.add(lineInfo);
                }
            }
        }
        return lineInfos;
    }

    private void setTextFont(String fontPath, LineInfo lineInfo) {
        // Each word info also gets the typeface, so per-word rendering uses the same font as the
        // line.
        lineInfo.setFontPath(fontPath);
        if (lineInfo.getWordInfos() != null) {
            for (WordInfo wordInfo : lineInfo.getWordInfos()) {
                wordInfo.setTypeface(fontPath);
            }
        }
    }

    private void setColorForLine(String color, LineInfo lineInfo) {
        // An empty color means black. Only the first of comma-separated colors is used, and
        // border, gradient and shadow are cleared so the plain color shows.
        String[] colorArray = (TextUtils.isEmpty(color) ? "#000000" : color).split(",");
        if (colorArray.length == 0) {
            return;
        }
        lineInfo.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
        lineInfo.setBorderWidth(0);
        lineInfo.setGradient(false);
        lineInfo.setShadowRadius(0);
        lineInfo.setShadowOffsetX(0);
        lineInfo.setShadowOffsetY(0);
        lineInfo.setTextColor(colorArray[0]);
    }

    private void setTextColorForLine(String color, LineInfo lineInfo) {
        // A "g_" value is stored as the color as it is, after the same effect reset. A "#" value
        // goes through setColorForLine, and any other value is ignored.
        if (TextUtils.isEmpty(color)) {
            return;
        }
        if (color.startsWith("g_")) {
            lineInfo.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
            lineInfo.setBorderWidth(0);
            lineInfo.setGradient(false);
            lineInfo.setShadowRadius(0);
            lineInfo.setShadowOffsetX(0);
            lineInfo.setShadowOffsetY(0);
            lineInfo.setTextColor(color);
        } else if (color.startsWith("#")) {
            setColorForLine(color, lineInfo);
        }
    }

    private void setTextColorForAll(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        // The same rules as setTextColorForLine, applied to every text and system line.
        ArrayList<LineInfo> lineInfos = collectTextLineInfos();
        if (color.startsWith("g_")) {
            for (int i = 0; i < lineInfos.size(); i++) {
                LineInfo lineInfo = lineInfos.get(i);
                lineInfo.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                lineInfo.setBorderWidth(0);
                lineInfo.setGradient(false);
                lineInfo.setShadowRadius(0);
                lineInfo.setShadowOffsetX(0);
                lineInfo.setShadowOffsetY(0);
                lineInfo.setTextColor(color);
            }
        } else if (color.startsWith("#")) {
            setColorForAllLines(color);
        }
    }


    final void setSystemTextSize(int textSize) {
        // The size goes on each system line and each of its word infos, then the list relayouts.
        ArrayList<LineInfo> lineInfos = collectSystemLineInfos();
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setTextSize(textSize);
                if (lineInfo.getWordInfos() != null) {
                    for (WordInfo wordInfo : lineInfo.getWordInfos()) {
                        wordInfo.setSize(textSize);
                    }
                }
            }
            editView.initChaItemList();
        }
    }

    final void setTextSizeForAllLines(int textSize) {
        // The same as setSystemTextSize, but for text messages only.
        ArrayList<LineInfo> lineInfos = collectChatTextLineInfos();
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setTextSize(textSize);
                if (lineInfo.getWordInfos() != null) {
                    for (WordInfo wordInfo : lineInfo.getWordInfos()) {
                        wordInfo.setSize(textSize);
                    }
                }
            }
            editView.initChaItemList();
        }
    }


    private void setLineMarginForAllLines(float lineMargin) {
        // Line spacing goes on every text and system line; the caller refreshes the edit view.
        ArrayList<LineInfo> lineInfos = collectTextLineInfos();
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setLineMargin(lineMargin);
            }
        }
    }

    private void setWordMarginForAllLines(float wordMargin) {
        // Letter spacing goes on every text and system line.
        ArrayList<LineInfo> lineInfos = collectTextLineInfos();
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setWordMargin(wordMargin);
            }
        }
    }

    private void setMaskForAllLines(String colorValue) {
        // The mask value goes on every text and system line unchanged.
        ArrayList<LineInfo> lineInfos = collectTextLineInfos();
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setMask(colorValue);
            }
        }
    }

    private void setFontForAllLines(String fontPath) {
        // Sets the font path on each line and the typeface on each of its word infos, as
        // setTextFont does for one line.
        ArrayList<LineInfo> lineInfos = collectTextLineInfos();
        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setFontPath(fontPath);
                if (lineInfo.getWordInfos() != null) {
                    for (WordInfo wordInfo : lineInfo.getWordInfos()) {
                        wordInfo.setTypeface(fontPath);
                    }
                }
            }
        }
    }

    private void setColorForAllLines(String color) {
        // An empty value means black. Colors are cycled over the lines, e.g. "#FF0000,#00FF00"
        // over three lines gives red, green, red.
        if (TextUtils.isEmpty(color)) {
            color = "#000000";
        }
        String[] colorArray = color.split(",");
        if (colorArray.length == 0) {
            return;
        }
        ArrayList<LineInfo> lineInfos = collectTextLineInfos();
        for (int i = 0; i < lineInfos.size(); i++) {
            LineInfo lineInfo = lineInfos.get(i);
            lineInfo.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
            lineInfo.setBorderWidth(0);
            lineInfo.setGradient(false);
            lineInfo.setShadowRadius(0);
            lineInfo.setShadowOffsetX(0);
            lineInfo.setShadowOffsetY(0);
            lineInfo.setTextColor(colorArray[i % colorArray.length]);
        }
    }

    /**
     * 渐变目前只支持两个颜色
     *
     * @param gradientString
     */
    private void applyGradientColors(String gradientString) {
        // Only exactly two colors are applied; a single color or three or more leave the lines
        // unchanged.
        if (TextUtils.isEmpty(gradientString)) {
            return;
        }
        //渐变处理
        String[] gradientColorArray = gradientString.split(",");
        if (gradientColorArray.length == 0) {
            return;
        }
        // The lines switch to gradient rendering, with border and shadow cleared.
        if (gradientColorArray.length == 2) {
            //双色渐变
            ArrayList<LineInfo> lineInfos = collectTextLineInfos();
            if (lineInfos != null) {
                for (int i = 0; i < lineInfos.size(); i++) {
                    LineInfo lineInfo = lineInfos.get(i);
                    lineInfo.setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
                    lineInfo.setBorderWidth(0);
                    lineInfo.setShadowRadius(0);
                    lineInfo.setShadowOffsetX(0);
                    lineInfo.setShadowOffsetY(0);
                    lineInfo.setGradient(true);
                    lineInfo.setGradientColors(gradientColorArray);
                }
            }
        }
    }


    /**
     * 渐变目前只支持两个颜色
     *
     * @param gradientString
     */
    private void applyGradientToLine(String gradientString, LineInfo lineInfo) {
        // The single-line version of applyGradientColors, with the same two-color rule.
        if (TextUtils.isEmpty(gradientString)) {
            return;
        }

        //渐变处理
        String[] gradientColorArray = gradientString.split(",");
        if (gradientColorArray.length == 0) {
            return;
        }
        if (gradientColorArray.length == 2) {
            //双色渐变
            lineInfo.setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
            lineInfo.setBorderWidth(0);
            lineInfo.setShadowRadius(0);
            lineInfo.setShadowOffsetX(0);
            lineInfo.setShadowOffsetY(0);
            lineInfo.setGradient(true);
            lineInfo.setGradientColors(gradientColorArray);
        }
    }

    private void setHeaderImgPath(String headerImgPath, RoleInfo roleInfo) {
        // Marks the matching map role as using a file path rather than a resource, then hands the
        // path to the edit view for its items.
        ArrayList<RoleInfo> roleInfos = getSortedRoles();
        for (RoleInfo info : roleInfos) {
            if (TextUtils.equals(roleInfo.getRoleId(), info.getRoleId())) {
                info.setHeaderImgRes(false);
                info.setHeaderImgPath(headerImgPath);
            }
        }
        editView.setHeaderImgPath(headerImgPath, roleInfo);
    }

    private void setHeaderShape(int shape) {
        // The shape goes only to the edit view; no role entry is changed.
        editView.setHeaderImgShape(shape);
    }

    private void setHeaderImgRes(String headImgResName, RoleInfo roleInfo) {
        // Marks the matching map role as using a built-in resource with this name, then updates
        // the items through the edit view.
        ArrayList<RoleInfo> roleInfos = getSortedRoles();
        for (RoleInfo info : roleInfos) {
            if (TextUtils.equals(roleInfo.getRoleId(), info.getRoleId())) {
                info.setHeaderImgRes(true);
                info.setHeadImgResName(headImgResName);
            }
        }
        editView.setHeaderImgRes(headImgResName, roleInfo);
    }

    private void setRoleName(String roleName, RoleInfo roleInfo) {
        // Renames the map entry with the same role id, then lets the edit view rename the items.
        ArrayList<RoleInfo> roleInfos = getSortedRoles();
        for (RoleInfo info : roleInfos) {
            if (TextUtils.equals(roleInfo.getRoleId(), info.getRoleId())) {
                info.setRoleName(roleName);
            }
        }
        editView.modifyRoleName(roleName, roleInfo);
    }


    final MessageConfig getMessageConfig(RoleInfo roleInfo) {
        // Cached per role id. A miss builds a config from isSystem and isSelf; it is cached only
        // when the id is non-empty, so an empty id gets a new config on every call.
        if (messageConfigMap.containsKey(roleInfo.getRoleId())) {
            return messageConfigMap.get(roleInfo.getRoleId());
        }
        MessageConfig config = new MessageConfig(roleInfo.isSystem(), roleInfo.isSelf());
        if (!TextUtils.isEmpty(roleInfo.getRoleId())) {
            messageConfigMap.put(roleInfo.getRoleId(), config);
        }
        return config;
    }


    private void setRoleFontPath(String fontPath, RoleInfo roleInfo) {
        // Font path for the role: the map entry with the same id is updated, then the items
        // through the edit view.
        ArrayList<RoleInfo> roleInfos = getSortedRoles();
        for (RoleInfo info : roleInfos) {
            if (TextUtils.equals(roleInfo.getRoleId(), info.getRoleId())) {
                info.setFontPath(fontPath);
            }
        }
        editView.modifyRoleFontPath(fontPath, roleInfo);
    }

    private void setRoleColor(String color, RoleInfo roleInfo) {
        // Name color for the role, applied the same way.
        ArrayList<RoleInfo> roleInfos = getSortedRoles();
        for (RoleInfo info : roleInfos) {
            if (TextUtils.equals(roleInfo.getRoleId(), info.getRoleId())) {
                info.setRoleColor(color);
            }
        }
        editView.modifyRoleColor(color, roleInfo);
    }

    private void setRoleTextSize(float textSize, RoleInfo roleInfo) {
        // Text size for the role, applied the same way.
        ArrayList<RoleInfo> roleInfos = getSortedRoles();
        for (RoleInfo info : roleInfos) {
            if (TextUtils.equals(roleInfo.getRoleId(), info.getRoleId())) {
                info.setTextSize(textSize);
            }
        }
        editView.modifyRoleTextSize(textSize, roleInfo);
    }

    private void showBackgroundMenuForOldPerson() {
        // Action 136 with a MenuAction imports the chosen asset as a sticker.
        SettingBackgroundView backgroundView = new SettingBackgroundView(this);
        backgroundView.setUpForHuaiJiuPerson(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 136 && data instanceof MenuAction) {
                    MenuAction menuAction = (MenuAction) data;
                    importSticker(menuAction.getValue(), "怀旧人物");
                }
            }
        });
        showMenuContent(backgroundView);
    }

    private void showAnnouncerMenu() {
        // Action 13 with a MenuAction imports the chosen asset as a sticker.
        SettingHandDrawAnnouncerView announcerView = new SettingHandDrawAnnouncerView(this);
        announcerView.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 13 && data instanceof MenuAction) {
                    MenuAction menuAction = (MenuAction) data;
                    importSticker(menuAction.getValue(), "讲解员");
                }
            }
        });
        showMenuContent(announcerView);
    }

    private void showStickerMenu() {
        // Action 53 with a MenuAction imports the chosen asset as a sticker.
        SettingStickerView stickerView = new SettingStickerView(this);
        stickerView.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 53 && data instanceof MenuAction) {
                    MenuAction menuAction = (MenuAction) data;
                    importSticker(menuAction.getValue(), "贴图");
                }
            }
        });
        showMenuContent(stickerView);
    }

    private void importSticker(String path, String type) {
        // Loading and preparing the sticker run inside an Observable wrapped by
        // ObservableDecorator, behind a progress dialog. A failure closes the dialog and shows a
        // toast.
        Observable observable = Observable.create(emitter -> loadStickerAsync(path, emitter));
        showProgressDialog(false, "素材导入中");
        ObservableDecorator.decorateRx2(observable).subscribe(new Observer<ApngObject>() {
            @Override
            public void onSubscribe(Disposable d) {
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
            public void onNext(ApngObject apngObject) {
                dismissProgressDialog();
                // The sticker is added to the draw list and to the saved range map under its own
                // id, so it is kept with the project.
                apngObjects.add(apngObject);
                stickerRangeInfos.put(apngObject.getId(), apngObject.getApngPos());
                // The sticker clock is set to 1 s so the still edit view shows a frame, and the
                // view is redrawn again after 200 ms.
                apngView.setTimeUs(1 * 1000 * 1000);
                apngView.postInvalidate();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        apngView.postInvalidate();
                    }
                }, 200);
            }
        });
    }

    private void loadStickerAsync(String path, Emitter emitter) throws Exception {
        // A new sticker spans the whole video in ms, both as its time range and as its scene
        // range, in scene "scene_id_1".
        StickerRangeInfo info = new StickerRangeInfo();
        info.setSceneId("scene_id_1");
        info.setPath(path);
        info.setTimeRange(0L, getTotalDurationUs() / 1000);
        info.setSceneBeginTimeMs(0L);
        info.setSceneEndTimeMs(getTotalDurationUs() / 1000);
        ApngObject object = new ApngObject(this, info);
        object.prepare();
        emitter.onNext(object);
    }

    private void showMusicVolumeMenu(String volumeName1, float volumeValue1, VolumeCallback volumeCallback) {
        // Only the first volume slot is filled. Action 161 forwards the new value to the callback.
        SettingMusicVolumeView volumeView = new SettingMusicVolumeView(this);
        volumeView.addDoubleVolumeTab(volumeName1, volumeValue1, null, 0.0f, null, 0.0f, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int actionType, Object data) {
                if (actionType == -1) {
                    hideMenuContentLayout();
                } else if (actionType == 161) {
                    volumeCallback.onVolumeChanged((Float) data);
                }
            }
        });
        showMenuContent(volumeView);
    }

    final void setMusicForAudioMessage(Music music) {
        // Works on selectedChatItem, which showMessageSettings sets. An existing voice message
        // gets the new path, and its duration is updated only when MediaInfo can read the file.
        if (selectedChatItem.getMessageInfo() != null && selectedChatItem.getMessageInfo() instanceof AudioMessageInfo) {
            ((AudioMessageInfo) selectedChatItem.getMessageInfo()).setAudioPath(music.getPath());
            MediaInfo mediaInfo = new MediaInfo(music.getPath());
            // The duration is stored in whole seconds, truncated, e.g. 2.9 s becomes 2. Playback
            // is stopped if this message was playing.
            if (mediaInfo.prepare()) {
                ((AudioMessageInfo) selectedChatItem.getMessageInfo()).setAudioDurationS((int) mediaInfo.aDuration);
            }
            if (((AudioMessageInfo) selectedChatItem.getMessageInfo()).isPlaying()) {
                ((AudioMessageInfo) selectedChatItem.getMessageInfo()).setPlaying(false);
                MusicPlayer.get().stop();
            }
            editView.initChaItemList();
        } else {
            // Any other item gets a new voice message only when the file can be read; otherwise it
            // keeps its current message.
            MediaInfo mediaInfo = new MediaInfo(music.getPath());
            if (mediaInfo.prepare()) {
                AudioMessageInfo messageInfo = new AudioMessageInfo(music.getPath(), mediaInfo.aDuration);
                selectedChatItem.setMessageInfo(messageInfo);
            }
            editView.initChaItemList();
        }
    }

    /*--------------------------------------------------- 背景和比例 -----------------------------------------------------*/

    private void applyBackground(AVBackground background) {
        // A null background leaves the edit view as it is.
        if (background == null) {
            return;
        }
        //应用背景: 1 纯色, 2 图片, 5 视频, 4 gif
        int[] ratio = getScaleRatio();
        int wRatio = ratio[0];
        int hRatio = ratio[1];
        float[] crops = background.getCropRect();
        // The stored crop rect must hold four values: left, top, right, bottom.
        RectF cropRectF = new RectF(crops[0], crops[1], crops[2], crops[3]);
        if (background.getType() == 1) {
            editView.setBgColor(background.getValue());//背景数据设置，直接显示
        } else {
            // A solid color is applied directly. Media types apply only when the file exists, with
            // AV type 2 shown as view type 0, 5 as 1 and 4 as 2.
            if (!TextUtils.isEmpty(background.getValue()) && new File(background.getValue()).exists()) {
                if (background.getType() == 2) {
                    editView.setBgMedia(background.getValue(), 0, wRatio, hRatio, cropRectF);
                } else if (background.getType() == 5) {
                    editView.setBgMedia(background.getValue(), 1, wRatio, hRatio, cropRectF);
                } else if (background.getType() == 4) {
                    editView.setBgMedia(background.getValue(), 2, wRatio, hRatio, cropRectF);
                }
            }
        }
    }

    private void applyScaleRatio() {
        // The same "w:h" dimension ratio goes on all five stacked views, so they keep one shape,
        // e.g. "9:16". The edit view and drawer then get the ratio as a float.
        int[] ratio = getScaleRatio();
        int sw = ratio[0];
        int sh = ratio[1];
        //修改所有
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) drawPadView.getLayoutParams();
        params.dimensionRatio = sw + ":" + sh;
        drawPadView.setLayoutParams(params);
        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) editView.getLayoutParams();
        params2.dimensionRatio = sw + ":" + sh;
        editView.setLayoutParams(params2);
        ConstraintLayout.LayoutParams params3 = (ConstraintLayout.LayoutParams) apngView.getLayoutParams();
        params3.dimensionRatio = sw + ":" + sh;
        apngView.setLayoutParams(params3);
        ConstraintLayout.LayoutParams params4 = (ConstraintLayout.LayoutParams) drawView.getLayoutParams();
        params4.dimensionRatio = sw + ":" + sh;
        drawView.setLayoutParams(params4);
        ConstraintLayout.LayoutParams params5 = (ConstraintLayout.LayoutParams) logoView.getLayoutParams();
        params5.dimensionRatio = sw + ":" + sh;
        logoView.setLayoutParams(params5);
        // For 9:16, both receive 0.5625.
        editView.onScaleChange(sw * 1.0f / sh);
        chatsDrawer.setWHRatio(sw * 1.0f / sh);
    }


    private int[] getScaleRatio() {
        //比例
        int scaleIndex = av.getScaleIndex();
        // Index to ratio: 1 gives 9:16, 2 gives 16:16, 3 gives 30:40, 4 gives 40:30, 5 gives 16:9
        // and 6 gives 108:126. Any other index, including 0, gives 9:16.
        int sw = 40;
        int sh = 16;
        if (scaleIndex == 1) {
            sw = 9;
        } else if (scaleIndex == 2) {
            sw = 16;
        } else if (scaleIndex == 3) {
            sw = 30;
            sh = 40;
        } else if (scaleIndex == 4) {
            sh = 30;
        } else if (scaleIndex == 5) {
            sw = 16;
            sh = 9;
        } else if (scaleIndex == 6) {
            sw = 108;
            sh = 126;
        } else {
            sw = 9;
        }
        return new int[]{sw, sh};
    }

    /*--------------------------------------------------- 启动方式 -----------------------------------------------------*/

    @Keep
    public static void start(Activity activity, DraftAV av) {
        // A draft opens its saved av.json with isDraft true. A null draft passes an empty path,
        // which makes initViews create a new project.
        Intent intent = new Intent(activity, ChatVideoActivity.class);
        intent.putExtra("av_json_path", av != null ? FileManager.get().getAVFilePath(av.getId(), "av.json") : "");
        intent.putExtra("isDraft", av != null);
        activity.startActivity(intent);
    }

    @Keep
    public static void start(Activity activity, String avJsonPath) {
        // A project opened from a path is not a draft, so initViews gives the loaded av a new id.
        Intent intent = new Intent(activity, ChatVideoActivity.class);
        intent.putExtra("av_json_path", avJsonPath);
        intent.putExtra("isDraft", false);
        activity.startActivity(intent);
    }

    @Keep
    public static void start(Activity activity) {
        // An empty path starts a new chat project.
        Intent intent = new Intent(activity, ChatVideoActivity.class);
        intent.putExtra("av_json_path", "");
        intent.putExtra("isDraft", false);
        activity.startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Leaving the screen returns to edit mode, which stops the preview and releases its
        // players. It has no effect during an export or before init.
        super.onPause();
        changeMode(0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_video_new);
    }

    @Override
    protected void initViews() {
        // Save first enters mode 3, stopping any preview, then asks for quality and frame rate and
        // starts composing. The ratio button works only while the drawer is in mode 0 or 1.
        setTitleBar("聊天视频", v -> onBackPressed())
                .setRightText("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeMode(3);
                        new VideoQualityDialog(ChatVideoActivity.this, true, new ResolutionListener() {
                            @Override
                            public void onResolutionSelected(int quality, int frameRate) {
                                showProgressDialog(false, "视频合成中，进度0%");
                                composeVideo(quality, frameRate);
                            }
                        }).show();
                    }
                })
                .setRightText2("导出字幕", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exportSubtitles();
                    }
                })
                .setRightText2Color(getResources().getColor(R.color.color5))
                .setLeftText1("比例", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chatsDrawer.getMode() != 0 && chatsDrawer.getMode() != 1) {
                            Toast.makeText(ChatVideoActivity.this, "请切换到编辑模式下设置比例", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        showScaleMenu();
                    }
                })
                .setLeftText1Color(getResources().getColor(R.color.colorAccent));
        //菜单项宽度
        menuListContainer = findViewById(R.id.menu_list_container);
        LinearLayout menuListView = findViewById(R.id.menu_list_view);
        int count = menuListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = menuListView.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            // Each menu button gets 2/11 of the screen width in integer pixels, e.g. 1080 gives
            // 196.
            params.width = ScreenUtils.getScreenWidth(ChatVideoActivity.this) * 2 / 11;
            child.setLayoutParams(params);
        }
        drawPadView = findViewById(R.id.draw_pad_view);
        editView = findViewById(R.id.edit_view);
        apngView = findViewById(R.id.apng_view);
        drawView = findViewById(R.id.draw_view);
        logoView = findViewById(R.id.logo_view);
        clearChatButton = findViewById(R.id.clear_chat_btn);
        clearChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation, every chat item is removed and the list relayouts.
                new PromptDialog(ChatVideoActivity.this, "确定要清空文案吗？", (dialog, b) -> onClearConfirmed(dialog, b)).show();
            }

            private void onClearConfirmed(Dialog dialog, boolean b) {
                dialog.dismiss();
                if (b) {
                    chatItemList.clear();
                    editView.initChaItemList();
                }
            }
        });
        initDrawViewListener();
        decorateRx2(new BaseActivity.DecorateTask() {
            @Override
            public void execute() {
                // A project path that exists is loaded; otherwise av stays null and a new project
                // is built below.
                String avPath = getIntent().getStringExtra("av_json_path");
                if (!TextUtils.isEmpty(avPath) && new File(avPath).exists()) {
                    av = AV.getFromJsonPath(avPath);
                    // A project not opened as a draft gets a new id, so saving does not overwrite
                    // the source.
                    if (!getIntent().getBooleanExtra("isDraft", false)) {
                        av.setNewId();
                    }
                    chatItemList = av.getChatItemInfoList();
                    roleInfoMap = av.getRoleInfoHashMap();
                    // Empty maps are rebuilt from the chat items and stored back into av.
                    if (roleInfoMap.isEmpty()) {
                        initRoleMap();
                        av.setRoleInfoHashMap(roleInfoMap);
                    }
                    messageConfigMap = av.getRoleMessageConfig();
                    if (messageConfigMap.isEmpty()) {
                        initMessageConfigMap();
                        av.setRoleMessageConfig(messageConfigMap);
                    }
                }
                // A new project is a chat-type AV with a solid light background and two empty text
                // messages, then its maps are built from them. onFinish runs init only after av
                // and chatItemList exist.
                if (av == null) {
                    av = new AV();
                    av.setType(AV.TYPE_CHAT);
                    av.setBackground(new AVBackground(1, "#E9EEF3"));
                    initDefaultMessages();
                    initRoleMap();
                    initMessageConfigMap();
                    av.setChatItemInfoList(chatItemList);
                    av.setRoleInfoHashMap(roleInfoMap);
                    av.setRoleMessageConfig(messageConfigMap);
                }
            }

            @Override
            public void onFinish() {
                init();
            }
        });
    }

    private void initDefaultMessages() {
        //初始化2条信息
        chatItemList = new ArrayList<>();
        // The self message comes first and the other side's message second, both with empty text.
        RoleInfo roleInfo = new RoleInfo(true);
        TextMessageInfo messageInfo = new TextMessageInfo();
        messageInfo.setText("");
        chatItemList.add(new ChatItemInfo(roleInfo, messageInfo));
        RoleInfo roleInfo2 = new RoleInfo(false);
        TextMessageInfo messageInfo2 = new TextMessageInfo();
        messageInfo2.setText("");
        chatItemList.add(new ChatItemInfo(roleInfo2, messageInfo2));
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed first; leaving takes a second back press.
        if (menuShowing) {
            hideMenuContentLayout();
            return;
        }
        // The duration is stored in ms before the save-or-discard prompt, and onExitConfirmed
        // handles the answer.
        av.setDuration(getTotalDurationUs() / 1000);
        new PromptDialog(ChatVideoActivity.this, "是否保存到草稿箱",
                (dialog, b) -> onExitConfirmed(dialog, b)).show();
    }

    public interface FinishCallback {
        void onFinished();
    }

    @Override
    protected void showMenuContent(View view) {
        // A 200 dp panel that replaces any current content and slides up from its own height to 0
        // over 300 ms.
        menuShowing = true;
        int menuHeight = ScreenUtils.dp2px(ChatVideoActivity.this, 200);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContainer.getLayoutParams();
        params.height = menuHeight;
        menuContainer.setLayoutParams(params);
        menuContainer.setTranslationY(menuHeight);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);
        menuContainer.removeAllViews();
        menuContainer.addView(view, params2);
        Animator animator1 = ObjectAnimator.ofFloat(menuContainer, "translationY", menuHeight, 0);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContainer.setTranslationY(0);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator1);
        animatorSet.start();
    }

    @Override
    protected void hideMenuContentLayout() {
        // Does nothing when the panel is empty. Otherwise it slides down by the panel's current
        // height over 300 ms.
        if (menuContainer.getChildCount() == 0) {
            return;
        }
        menuShowing = false;
        int height = menuContainer.getHeight();
        Animator animator1 = ObjectAnimator.ofFloat(menuContainer, "translationY", 0, height);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If another menu opened during the slide, its content is kept; otherwise the
                // panel is emptied and collapsed to height 0.
                if (menuShowing) {
                    return;
                }
                menuContainer.removeAllViews();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContainer.getLayoutParams();
                params.height = 0;
                menuContainer.setLayoutParams(params);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator1);
        animatorSet.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        // On SAVE_SUCCESS the project is written to drafts, the cache copy is cleared and the
        // screen closes.
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            if (av != null) {
                LocalData.get().saveAVToDraft(av);
                LocalData.get().saveCacheAV(null);
            }
            finish();
        }
    }
}
