/*
 * Runs a cover editor: it takes scenes and a cover description through setSourceData, builds a
 * VirtualVideo preview from either those scenes or one replacement photo, and lets the user place
 * subtitles, stickers and cover templates on it through child panels. onCreateView calls
 * initViews, which wires the EditController, the player listeners and the MenuFragment and then
 * builds the preview, so setSourceData must run before the view is created. A cover template is
 * composed on a background thread, and its words and stickers are merged into coverInfo and the
 * ParamHandler in onEnd. onSure captures the current frame to an image in the background and
 * reports the result through the CoverResultCallback, when one is set.
 */
package com.pelvovik.fragment.cover;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.edit.EditDragView;
import com.vecore.PlayerControl;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.vecore.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditController;
import app.edit.data.ParamHandler;

import app.edit.callback.EditorView;
import app.edit.callback.PositionListener;

import composer.CoverComposer;
import listener.CoverResultCallback;

import app.media.BitmapCapture;
import app.media.DialogUtils;
import app.media.EffectCache;
import app.media.TimeUtils;
import app.media.TimelineConstants;

import app.cover.CoverTemplateHelper;

import template.CoverTemplateResult;

import paint.PaintCallback;

import app.effect.EffectType2;

/**
 * 封面层的主fragment
 */
public abstract class CoverRootBaseFragment extends BaseFragment implements EditorView, MenuFragment.MenuHost, CoverTemplateFragment.TemplateHost {
    /**
     * Listeners are keyed by their hashCode, so registering the same listener again replaces its
     * entry, and remove(int) expects that same hash as its key.
     */
    private final SparseArray<PositionListener> positionListeners = new SparseArray<PositionListener>();
    private CoverTemplateFragment coverTemplateFragment;
    private SubtitleNewFragment subtitleFragment;
    private StickerFragment stickerFragment;
    private AnimPaintFragment animPaintFragment;
    /**
     * Built fresh in setSourceData and filled from the caller's info through setData; the editing
     * steps in this class read and write this instance.
     */
    private MediaCoverInfo coverInfo;
    /***********相关编辑控件 *************/
    private VirtualVideoView videoView;
    private VirtualVideo virtualVideo;
    private PreviewFrameLayout previewLayout;
    /**
     * Length of the preview in ms. addScenesToVideo sets it to 3000 for a photo or to the sum of
     * the scene durations, onPlayerPrepared overwrites it with the built video's duration, and
     * seekTo clamps against it.
     */
    private int videoDuration;
    /**
     * Set from setSourceData; used for the preview view and layout, for template composition and
     * for frame capture.
     */
    private float aspectRatio = 1f;
    private final List<Scene> sceneList = new ArrayList<Scene>();
    private ShortVideoInfoImp shortVideoInfo;
    private EditController frameController;
    /**
     * Set by a hit on a subtitle in selectItemAt and cleared by clearSelection; onDelete checks it
     * before selectedSticker.
     */
    private WordInfoExt selectedWord;
    private StickerInfo selectedSticker;
    private ParamHandler paramHandler;
    /**
     * Set from a composed template; while it is non-null, addScenesToVideo lays this file over the
     * full frame for the whole duration.
     */
    private String watermarkPath;
    /**
     * Decides whether notifyCoverChanged reports coverInfo or null; setPhotoPath and onSure set
     * it.
     */
    private boolean dataChanged = false;
    /**
     * Position in ms to return to after a rebuild: the saved cover time when the cover was taken
     * from the video, or the position stored by showImportSelection.
     */
    private int seekPosition = 0;
    /**
     * True from initViews until addScenesToVideo first takes the photo branch, so a saved photo
     * cover is shown on the first build; after that, the photo is used only while the import
     * option is checked.
     */
    private boolean sceneMode = false;
    /**
     * Set when coverInfo already carries a template at startup; onPlayerPrepared consumes it, so
     * composition runs once, after the player and container are ready.
     */
    private boolean needApplyTemplate = false;
    /**
     * Used only to post delayed Runnables; processMessage returns false, so no Message is treated
     * as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return processMessage(msg);
        }
    });
    /**
     * Starts true when coverInfo already holds template words and is set again by
     * buildTemplateResult; the next onPlayerPrepared calls finishTemplateApply, which clears it.
     */
    private boolean templateApplied = false;
    /*******菜单*************/
    MenuFragment menuFragment;
    /**
     * The panel currently shown; switchFragment hides it before showing another, and
     * removeFragment hides it and nulls it.
     */
    private BaseFragment currentMenuFragment;
    CoverResultCallback resultCallback;

    /**
     * Touches on the preview frame go to onPreviewTouch; position updates from the player drive
     * the menu timeline and the registered position listeners.
     */
    private void bindPlayerListeners() {
        findView(R.id.pfl_video).setOnTouchListener((v, event) -> onPreviewTouch(v, event));
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            private void resetMenu() {
                menuFragment.scrollToPosition(0);
            }

            @Override
            public void onGetCurrentPosition(float current) {
                menuFragment.loadThumbnails(1);
                // The player reports seconds; the value is converted to ms once and used both to
                // scroll the menu and for updateProgress.
                final int currentMs = TimeUtils.toMs(current);
                menuFragment.scrollToPosition(currentMs);
                updateProgress(currentMs);
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(instanceTag, "onPlayerError: " + what + ">>>" + extra);
                return super.onPlayerError(what, extra);
            }

            @Override
            public void onPlayerPrepared() {
                // Replaces the estimate made in addScenesToVideo with the duration of the built
                // video; the menu is scrolled back to the start 100 ms later.
                videoDuration = TimeUtils.toMs(virtualVideo.getDuration());
                videoView.postDelayed(() -> resetMenu(), 100);
                // A template needs a prepared player and a measured container, so it is applied
                // here. applyCoverTemplate rebuilds the video, and when that video is prepared,
                // templateApplied (set during composition) leads to finishTemplateApply.
                if (needApplyTemplate) {
                    applyCoverTemplate();
                }
                if(templateApplied) {
                    finishTemplateApply();
                }
            }

            @Override
            public void onPlayerCompletion() {
            }
        });
    }

    /**
     * Requires setSourceData to have run, since shortVideoInfo, coverInfo and sceneList are read
     * here and in initMenuAndPreview.
     */
    private void initViews() {
        sceneMode = true;
        paramHandler = new ParamHandler(getContext(), null, null);
        paramHandler.setShortVideoInfo(shortVideoInfo);
        //编辑控制器
        frameController = new EditController(getActivity(), this, null, false, false);
        frameController.bindViews((EditDragView) findView(R.id.drag_word), (DragBorderLineView) findView(R.id.dbl_view), null);
        frameController.setFrameListener(new EditController.FrameListener() {
            @Override
            public void onEdit(boolean isSubtitle) {
                //显示编辑界面
                if (findView(R.id.ll_menu_fragment).getVisibility()==View.VISIBLE && currentMenuFragment!=null) {
                    if (currentMenuFragment instanceof SubtitleNewFragment) {
                        subtitleFragment.refreshEdit();
                    }
                } else {
                    if (isSubtitle) {
                        //需要编辑字幕
                        showSubtitlePanel();
                    } else {
                        showStickerPanel();
                    }
                }
            }

            @Override
            public void onEmptyChanged(boolean isEmpty) {

            }

            @Override
            public void onClickPosition(float pixelX, float pixelY) {
                // While the sticker panel is open, taps on the frame are ignored, so the selection
                // stays on the sticker being edited.
                if (findView(R.id.ll_menu_fragment).getVisibility()==View.VISIBLE && currentMenuFragment!=null && (currentMenuFragment instanceof StickerFragment)) {
                    return;
                }
                selectItemAt(pixelX, pixelY);
            }

            @Override
            public void onDelete() {
                // Removes the selected word or, failing that, the selected sticker from the
                // ParamHandler, then rebuilds the preview through setLoopEnabled. If a panel is
                // visible and its back handling returns 0, setLocked closes the panels and clears
                // the selection.
                frameController.clearFrame();
                if (selectedWord != null) {
                    paramHandler.removeWord(selectedWord);
                    selectedWord = null;
                } else if (selectedSticker != null) {
                    paramHandler.removeSticker(selectedSticker);
                    selectedSticker = null;
                }
                setLoopEnabled(true);

                if(findView(R.id.ll_menu_fragment).getVisibility()==View.VISIBLE && currentMenuFragment.onBackPressed2() ==0) {
                    setLocked(false);
                }

            }

            @Override
            public void onCancel() {

            }
        });
        previewLayout = (PreviewFrameLayout) findView(R.id.pfl_video);
        videoView = (VirtualVideoView) findView(R.id.vvp_video);
        //设置播放器相关回调
        bindPlayerListeners();
        //初始化控件
        initMenuAndPreview();
    }


    abstract int getLayoutId();

    /**
     * Always returns false, so the handler leaves each Message unhandled; only posted Runnables do
     * work.
     */
    private static boolean processMessage(Message msg) {
        return false;
    }

    /**
     * Runs for every event it receives, without checking the action. With nothing selected, a
     * one-finger touch tries a hit test; if that still selects nothing, the touch starts or pauses
     * playback. Returning false leaves the event unconsumed.
     */
    private boolean onPreviewTouch(View v, MotionEvent event) {
        if (selectedWord == null && selectedSticker == null && event.getPointerCount() == 1) {
            selectItemAt(event.getX(), event.getY());
        }
        if (selectedWord == null && selectedSticker == null) {
            //点击空白区域启停
            togglePlayback();
        }
        return false;
    }

    private void showAnimPaint(final AnimInfo animInfo) {
        showAnimPaintPanel(animInfo, subtitleFragment);
    }

    private void seekToSavedPosition() {
        seekAndSyncMenu(seekPosition);
    }

    private void updateMenuTimeline() {
        menuFragment.updateTimeline(videoDuration);
    }

    /**
     * Does nothing before the views are bound. It reuses the VirtualVideo through reset, rebuilds
     * its scenes and builds it into the view. An InvalidStateException is only printed.
     */
    private void rebuildVideo() {
        if (videoView == null) {
            return;
        }
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        } else {
            virtualVideo.reset();
        }
        videoView.reset();
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setPreviewAspectRatio(aspectRatio);

        //设置预览比例
        previewLayout.setAspectRatio(aspectRatio);

        addScenesToVideo(virtualVideo);

        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared first, so a later prepare does not compose the same template again.
     */
    private void applyCoverTemplate() {
        needApplyTemplate = false;
        CoverTemplateInfo coverTemplateInfo = coverInfo.getCoverTemplateInfo();

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            CoverTemplateResult result;

            @Override
            public void onBackground() {
                // In the background, old template words are removed from coverInfo before the new
                // result is composed. The index is stepped back after each removal so that the
                // element moved into that slot is checked: for [T, T, U], both Ts are removed at
                // index 0 and U is kept.
                CoverTemplateHelper.parse(coverTemplateInfo);
                //删除老的
                if (coverInfo.getWordInfoExtList() != null) {
                    for (int i = 0; i < coverInfo.getWordInfoExtList().size(); i++) {
                        WordInfoExt item = coverInfo.getWordInfoExtList().get(i);
                        if (item.isCoverTemplate()) {
                            coverInfo.getWordInfoExtList().remove(item);
                            i--;
                        }
                    }
                }
                coverInfo.clearCoverTemplateWordExtList();
                result = buildTemplateResult(coverTemplateInfo);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Runs after onBackground; the new words and stickers are merged into coverInfo
                // and recorded as the template's items before the ParamHandler is synced and the
                // preview is rebuilt.
                coverInfo.getWordInfoExtList().addAll(result.getWords());
                coverInfo.getStickerList().addAll(result.getStickers());
                coverInfo.setCoverTemplateInfo(coverTemplateInfo, result.getWords(), result.getStickers());
                syncEditorItems();
                rebuildVideo();
            }
        });
    }

    /**
     * Only onSure calls this, and only with a non-null path. An empty path clears the cover;
     * otherwise the image becomes a full-frame caption over the whole timeline, marked as a video
     * frame at position (in seconds) unless the import option is checked.
     */
    private void saveCoverText(String coverPath, float position) {
        if (TextUtils.isEmpty(coverPath)) {
            coverInfo.setCover(null);
        } else {
            CaptionLiteObject mediaObject = new CaptionLiteObject(null, coverPath);
            mediaObject.setShowRectF(new RectF(0, 0, 1, 1));
            mediaObject.setTimelineRange(0, TimelineConstants.MAX_TIME);
            coverInfo.setCover(mediaObject);
            coverInfo.setCoverVideo(!menuFragment.isImportChecked(), position);
            coverInfo.setChange(true);
        }
        notifyCoverChanged();
    }

    private void pausePlayback() {
        if (videoView == null) {
            return;
        }
        videoView.pause();
    }

    /**
     * The menu lives in the child fragment manager, while the edit panels go through the parent
     * manager in switchFragment and removeFragment.
     */
    private void replaceChildFragment(int id, Fragment fragment) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(id, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void seekAndSyncMenu(int position) {
        // A negative position becomes 0 for both the player and the menu; seekTo also caps the
        // player at the duration.
        int target = Math.max(0, position);
        seekTo(target);
        menuFragment.scrollToPosition(target);
    }

    private void startPlayback() {
        if (videoView == null) {
            return;
        }
        // A position within 100 ms of the end counts as finished. For example, with a duration of
        // 3000 and a position of 2950, the difference is 50, so playback restarts from 0.
        final int currentPosition = getCurrentPosition();
        if (Math.abs(currentPosition - videoDuration) < 100) {
            //播放完后seek到头开始
            seekAndSyncMenu(0);
        }
        videoView.start();
    }

    private void stopPlayback() {
        if (videoView == null || virtualVideo == null) {
            return;
        }
        videoView.stop();
    }

    /**
     * Hands the coverInfo lists to the ParamHandler and then appends every word and sticker to its
     * pip list. The pip list is not cleared here; resetCoverEdits clears it before calling this.
     */
    private void syncEditorItems() {
        paramHandler.setWordInfoList(coverInfo.getWordInfoExtList());
        paramHandler.setStickerInfoList(coverInfo.getStickerList());
        ArrayList<WordInfoExt> wordInfoExts = coverInfo.getWordInfoExtList();
        if (wordInfoExts != null) {
            for (int i = 0; i < wordInfoExts.size(); i++) {
                paramHandler.getPipList().add(wordInfoExts.get(i));
            }
        }
        List<StickerInfo> stickerInfos = coverInfo.getStickerList();
        if (stickerInfos != null) {
            for (int i = 0; i < stickerInfos.size(); i++) {
                paramHandler.getPipList().add(stickerInfos.get(i));
            }
        }
    }

    /**
     * While the template panel is open, this only closes that panel and reports nothing. Otherwise
     * it copies the ParamHandler lists back into coverInfo and reports it, or reports null when
     * dataChanged is false.
     */
    private void notifyCoverChanged() {
        if (coverTemplateFragment != null) {
            coverTemplateFragment.onBackPressed2();
            return;
        }
        if (dataChanged) {
            coverInfo.setWordInfoExtList(paramHandler.getWordInfoExtList());
            coverInfo.setStickerInfos(paramHandler.getStickerList());
            if (resultCallback != null) {
                resultCallback.onResult(coverInfo);
            }
        } else {
            if (resultCallback != null) {
                resultCallback.onResult(null);
            }
        }
    }

    /**
     * Hides the current panel and drops the subtitle, sticker and template panels, so the next
     * open creates new instances; animPaintFragment is left as it is.
     */
    private void removeFragment() {
        FragmentManager manager = getParentFragmentManager();
        if (currentMenuFragment != null) {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.hide(currentMenuFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        subtitleFragment = null;
        stickerFragment = null;
        coverTemplateFragment = null;
        currentMenuFragment = null;
        findView(R.id.ll_menu_fragment).setVisibility(View.GONE);
    }

    /**
     * Also passed to BitmapCapture in onSure, so the captured frame comes from the same scene
     * setup as the preview.
     */
    private void addScenesToVideo(VirtualVideo video) {
        videoDuration = 0;
        // Photo branch: the import option is checked, or this is the first build in scene mode and
        // the saved cover is a photo rather than a video frame. The photo is shown as one scene
        // with a fixed length of 3000 ms.
        if (menuFragment.isImportChecked() || (sceneMode && !coverInfo.isCoverVideo() && !TextUtils.isEmpty(coverInfo.getPhotoPath()))) {//替换
            sceneMode = false;
            Scene scene = VirtualVideo.createScene();
            try {
                scene.addMedia(coverInfo.getPhotoPath());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            video.addScene(scene);
            videoDuration = 3000;
            DataManager.loadPreview(video, paramHandler, 0, false);
        } else {
            //视频模式
            for (Scene scene : sceneList) {
                video.addScene(scene);
                videoDuration += TimeUtils.toMs(scene.getDuration());
            }
            DataManager.loadPreview(video, paramHandler, 0, false);
            AnalyzerManager.getInstance().extraMedia(sceneList, false);
        }
        //设置水印
        if (watermarkPath != null) {
            try {
                MediaObject watermark = new MediaObject(watermarkPath);
                watermark.setShowRectF(new RectF(0, 0, 1, 1));
                // The watermark covers the same span as the preview, converted from ms to seconds.
                watermark.setTimelineRange(0, TimeUtils.toSeconds(videoDuration));
                video.setWatermark(watermark);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The panel is created once and reused; on the pad subclass its bottom menu is hidden. It is
     * shown in the template container through switchFragment, without the slide-in animation used
     * by showMenuPanel.
     */
    private void showStickerPanel() {
        if (stickerFragment == null) {
            stickerFragment = StickerFragment.newInstance(true);
            stickerFragment.setEditor(this);
            stickerFragment.setStickerListener(frameController);
            if(this instanceof PadCoverRootFragment) {
                stickerFragment.hideBottomMenu();
            }
        }
        if (selectedSticker != null) {
            stickerFragment.setEditingSticker(selectedSticker);
        }
        switchFragment(R.id.templatefragment, stickerFragment);
    }

    /**
     * The panel is created once from the SDK's UI configuration URLs and shown with the slide-in
     * animation. A selected word is opened for editing with the STYLE effect type, and the anim
     * paint callback is set again on each call.
     */
    private void showSubtitlePanel() {
        if (subtitleFragment == null) {
            final UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
            subtitleFragment = SubtitleNewFragment.newInstance(
                    configuration.mResTypeUrl, configuration.subUrl, configuration.fontUrl, configuration.mMinVerSub, true);
            subtitleFragment.setContainers((ViewGroup) findView(R.id.ll_menu_fragment), null);
            subtitleFragment.setSubtitleController(frameController);
            subtitleFragment.setColorPicker((TextColorpickerView) findView(R.id.text_color_picker));
            if(this instanceof PadCoverRootFragment) {
                subtitleFragment.markPadEdit();
            }
        }
        subtitleFragment.setEditorHost(this);
        if (selectedWord != null) {
            subtitleFragment.editWord(selectedWord, EffectType2.STYLE, true);
        }
        subtitleFragment.setCallback(animInfo -> showAnimPaint(animInfo));
        showMenuPanel(subtitleFragment);
    }

    private void finishTemplateApply() {
        templateApplied = false;
        CoverComposer.complete(coverInfo);
    }

    /**
     * Both callers run this on a background thread. It reads the container's size, stores the
     * template's watermark path and sets templateApplied, so the next prepare finishes the
     * template.
     */
    private CoverTemplateResult buildTemplateResult(CoverTemplateInfo info) {
        CoverTemplateResult result = CoverComposer.compose(aspectRatio, getDuration(), virtualVideo, videoView, info, getContainer().getWidth(), getContainer().getHeight());
        watermarkPath = result.getWatermarkPath();
        templateApplied = true;
        return result;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the subclass through getLayoutId; initViews needs rootView, so it
        // runs after the layout is inflated.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the view and the video are released; after that,
        // getCurrentPosition returns 0 because videoView is null.
        stopPlayback();
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        EffectCache.getInstance().clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onSeekTo(int position, boolean complete) {
        seekTo(position);
    }

    /**
     * Panels are managed in the parent fragment manager, and all commits allow state loss. A panel
     * that is not yet added goes through a remove commit and then an add-and-show commit; an added
     * panel is only shown.
     */
    private void switchFragment(int containerId, BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager manager = getParentFragmentManager();
        if (currentMenuFragment != null) {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.hide(currentMenuFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        if (!fragment.isAdded()) {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();

            fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(containerId, fragment);

            fragmentTransaction
                    .show(fragment).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        currentMenuFragment = fragment;
    }

    /**
     * Shows the panel in the menu container, makes that container visible and runs the slide-in
     * animation on it.
     */
    private void showMenuPanel(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        final int containerId = R.id.ll_menu_fragment;
        switchFragment(containerId, fragment);
        findView(containerId).setVisibility(View.VISIBLE);
        Animation animation2 = AnimationUtils.loadAnimation(
                getContext(), R.anim.slide_in_from_bottom);
        findView(containerId).startAnimation(animation2);

        currentMenuFragment = fragment;
    }

    /**
     * A new paint panel is created on each call. Picked paints go to back (the subtitle panel).
     * onSure removes this panel and, when back is a Fragment, shows it again and makes it current.
     */
    private void showAnimPaintPanel(final AnimInfo info, PaintCallback back) {
        animPaintFragment = AnimPaintFragment.newInstance();
        animPaintFragment.setCallback(new AnimPaintFragment.PaintCallback() {
            @Override
            public void onPaintPicked(AnimPaint newEffect) {
                //替换
                if (back != null) {
                    back.onPaintPicked(newEffect);
                }
            }

            @Override
            public AnimInfo getParent() {
                return info;
            }

            @Override
            public void onSure() {
                if (animPaintFragment != null) {
                    FragmentManager manager = getParentFragmentManager();
                    if (back instanceof Fragment) {
                        manager.beginTransaction().remove(animPaintFragment).show((Fragment) back).commitAllowingStateLoss();
                        currentMenuFragment = (BaseFragment) back;
                    } else {
                        manager.beginTransaction().remove(animPaintFragment).commitAllowingStateLoss();
                    }
                    animPaintFragment = null;
                }
            }
        });
        showMenuPanel(animPaintFragment);
    }


    /**
     * Removes from the ParamHandler the words and stickers that coverInfo lists as template items;
     * coverInfo's own lists are not changed here.
     */
    private void removeTemplateItems() {
        List<WordInfoExt> wordInfoExtList = coverInfo.getCoverTemplateWordExtList();
        if (wordInfoExtList != null) {
            int size = wordInfoExtList.size();
            for (int i = 0; i < size; i++) {
                WordInfoExt item = wordInfoExtList.get(i);
                paramHandler.removeWord(item);
            }
        }
        List<StickerInfo> stickerList = coverInfo.getCoverTemplateStickerList();
        if (stickerList != null) {
            int size = stickerList.size();
            for (int i = 0; i < size; i++) {
                StickerInfo item = stickerList.get(i);
                paramHandler.removeSticker(item);
            }
        }
    }

    /**
     * Words are tested before stickers, and each list is scanned from last to first, so the item
     * added last wins. Only items whose start and end span the current ms position are considered.
     * A hit pauses playback, selects the item and returns; a miss clears the selection.
     */
    private void selectItemAt(float pixelX, float pixelY) {
        // 字幕编辑
        ArrayList<WordInfoExt> wordInfoExtList = paramHandler.getWordInfoExtList();
        float timeMs = getCurrentPosition();
        for (int i = wordInfoExtList.size() - 1; i >= 0; --i) {
            WordInfoExt wordInfo = wordInfoExtList.get(i);
            if (wordInfo.getStart() <= timeMs && wordInfo.getEnd() >= timeMs) {
                RectF rect = wordInfo.getShowRectF();
                Matrix mat = new Matrix();
                mat.setRotate(-wordInfo.getAngle(), rect.centerX(), rect.centerY());
                // Word rectangles are normalised, so the tap is turned into fractions of the
                // preview size, then rotated by the negative angle around the rectangle's centre
                // to undo the item's rotation. For example, on a 1000x500 preview, a tap at (500,
                // 250) becomes (0.5, 0.5).
                float[] points = new float[]{
                        pixelX / previewLayout.getWidth(), pixelY / previewLayout.getHeight()};
                mat.mapPoints(points);
                if (rect.contains(points[0], points[1])) {
                    onVideoPause();
                    selectedWord = wordInfo;
                    frameController.selectItem(i, 3002);
                    return;
                }
            }
        }
        ArrayList<StickerInfo> stickerInfoList = paramHandler.getStickerList();
        for (int i = stickerInfoList.size() - 1; i >= 0; --i) {
            StickerInfo sticker = stickerInfoList.get(i);
            if (sticker.getStart() <= timeMs && sticker.getEnd() >= timeMs) {
                // 贴纸编辑
                RectF rect = sticker.getRectOriginal();
                Matrix mat = new Matrix();
                mat.setRotate(-sticker.getRotateAngle(), rect.centerX(), rect.centerY());
                // Sticker rectangles are tested in pixels, so the raw tap is only unrotated.
                float[] points = new float[]{pixelX, pixelY};
                mat.mapPoints(points);
                if (rect.contains(points[0], points[1])) {
                    onVideoPause();
                    selectedSticker = sticker;
                    frameController.selectItem(i, 31);
                    return;
                }
            }
        }
        clearSelection();
    }

    private void clearSelection() {
        frameController.clearFrame();
        selectedWord = null;
        selectedSticker = null;
    }

    /**
     * The menu is added as a child fragment. templateApplied starts true when template words
     * exist, and a video-frame cover restores its time as the seek target. With a template,
     * syncing waits for the prepare step; without one, the editor is synced now. The seek is
     * posted so that it runs after layout.
     */
    private void initMenuAndPreview() {
        menuFragment = MenuFragment.newInstance();
        menuFragment.bind(this, this);
        replaceChildFragment(R.id.coverfragment, menuFragment);
        templateApplied = coverInfo.getCoverTemplateWordExtList() != null;
        seekPosition = 0;
        if(coverInfo.getCover()!=null && coverInfo.isCoverVideo()) {
            seekPosition = TimeUtils.toMs(coverInfo.getCoverTime());
        }
        CoverTemplateInfo templateInfo = coverInfo.getCoverTemplateInfo();
        needApplyTemplate = false;
        if (templateInfo == null) {
            syncEditorItems();
        } else {
            needApplyTemplate = true;
        }
        previewLayout.setAspectRatio(aspectRatio);//设置预览比例
        rebuildVideo();
        previewLayout.post(() -> seekToSavedPosition());
    }

    public void setSourceData(List<Scene> sceneList, MediaCoverInfo info, float velRatio, ShortVideoInfoImp shortVideoInfoImp) {
        // Scenes are appended, so repeated calls add to the list.
        this.sceneList.addAll(sceneList);
        coverInfo = new MediaCoverInfo();
        coverInfo.setData(info);
        aspectRatio = velRatio;
        shortVideoInfo = shortVideoInfoImp;
    }

    @Override
    public boolean isInside(float pixelX, float pixelY) {
        return true;
    }

    /**
     * The flag is ignored: this always hides the panels and clears the selection, and the position
     * read on the first line is discarded.
     */
    @Override
    public void setLocked(boolean locked) {
        TimeUtils.toMs(videoView.getCurrentPosition());
        removeFragment();
        clearSelection();
    }

    /**
     * The flag is ignored; the preview is rebuilt so that it shows the current edits.
     */
    @Override
    public void setLoopEnabled(boolean enabled) {
        rebuildVideo();
    }

    /**
     * removeTemplateItems runs before coverInfo.reset because it reads the template lists from
     * coverInfo. The pip list is then cleared and rebuilt from the reset data, and
     * showFrameSelection rebuilds the preview.
     */
    public void resetCoverEdits() {
        clearSelection();
        removeTemplateItems();
        //删除水印
        watermarkPath = null;
        coverInfo.reset();
        paramHandler.getPipList().clear();
        syncEditorItems();
        menuFragment.refreshCoverState();
        showFrameSelection();
        if (coverTemplateFragment != null) {
            coverTemplateFragment.clearSelection();
        }
    }

    @Override
    public void openTemplates() {
        clearSelection();
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        coverTemplateFragment = CoverTemplateFragment.newInstance(uiConfiguration.mResTypeUrl, uiConfiguration.getEffectUrl());
        coverTemplateFragment.bind(this, this);
        switchFragment(R.id.templatefragment, coverTemplateFragment);
    }

    public void setResultCallback(CoverResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Does nothing until initMenuAndPreview has created the menu.
     */
    public void applyMenuText(String coverPath) {
        if (menuFragment != null) {
            menuFragment.setCoverPath(coverPath);
        }
    }

    /**
     * An empty path is ignored; otherwise dataChanged makes the final result report coverInfo.
     */
    @Override
    public void setPhotoPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            coverInfo.setPhotoPath(path);
            dataChanged = true;
            rebuildVideo();
        }
    }

    @Override
    public void addPositionListener(int i, final PositionListener pl) {
        if (positionListeners != null) {
            positionListeners.append(pl.hashCode(), pl);
        }
    }

    @Override
    public MediaCoverInfo getCoverInfo() {
        return coverInfo;
    }

    /**
     * Rebuilds the preview, updates the menu timeline 100 ms later, returns to the saved position
     * and clears the selection.
     */
    @Override
    public void showFrameSelection() {
        rebuildVideo();
        handler.postDelayed(() -> updateMenuTimeline(), 100);
        seekAndSyncMenu(seekPosition);
        clearSelection();
    }

    @Override
    public FrameLayout getContainer() {
        return (FrameLayout) findView(R.id.linear_container);
    }

    @Override
    public CoverTemplateInfo getCover() {
        return coverInfo.getCoverTemplateInfo();
    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public void selectScene(int currentScenePosition) {

    }

    @Override
    public boolean isSceneValid(int i) {
        return true;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void updateBounds(boolean finished, int[] ints) {

    }

    @Override
    public List<Scene> getSceneList() {
        return sceneList;
    }

    @Override
    public void setTransitions(ArrayList<Transition> transitions) {

    }

    @Override
    public boolean applyEffect(EffectInfo filter, String labelId, boolean b) {
        return false;
    }

    @Override
    public void setScale(float v) {

    }

    @Override
    public Scene getCurrentScene() {
        return null;
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public void seekToIndex(int index) {

    }

    @Override
    public void updateRange(int start, int end, int index) {

    }

    @Override
    public int getCurrentPosition() {
        if (videoView != null) {
            return TimeUtils.toMs(videoView.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public int getDuration() {
        return videoDuration;
    }

    /***实现相关播放器控制器方法***/
    @Override
    public void seekTo(int position) {
        // Clamps to 0..videoDuration in ms before converting to seconds. For example, with a
        // duration of 3000, a position of 4000 seeks to 3000 and -200 seeks to 0.
        position = Math.min(position, videoDuration);
        position = Math.max(0, position);
        if (videoView != null) {
            videoView.seekTo(TimeUtils.toSeconds(position));
        }
    }

    @Override
    public VirtualVideoView getEditor() {
        return videoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo;
    }

    @Override
    public void setTrimMode(boolean trim) {

    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public void refreshPreview() {

    }

    @Override
    public void refreshTimeline() {

    }

    @Override
    public void showShelter() {

    }

    @Override
    public int[] getLocation() {
        return new int[0];
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void setSceneText(int currentScenePosition, String currentSceneText) {
    }

    @Override
    public ImageView getPreviewImage() {
        return null;
    }

    @Override
    public ParamHandler getParamHandler() {
        return paramHandler;
    }

    @Override
    public CoverResultCallback getCoverListener() {
        return resultCallback;
    }

    @Override
    public void addText() {
        clearSelection();
        showSubtitlePanel();
    }

    @Override
    public void addSticker() {
        clearSelection();
        showStickerPanel();
    }

    @Override
    public void registerPositionListener(PositionListener listener) {
        if (positionListeners != null) {
            positionListeners.append(listener.hashCode(), listener);
        }
    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {
        if (positionListeners != null) {
            positionListeners.remove(listener.hashCode());
        }
    }

    @Override
    public void updateProgress(int position) {
        if (positionListeners == null) {
            return;
        }
        for (int i = 0; i < positionListeners.size(); i++) {
            positionListeners.valueAt(i).onGetPosition(position);
        }
    }

    @Override
    public List<CollageInfo> getCollages() {
        return null;
    }

    /***播放控制************/
    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void onVideoPause() {
        pausePlayback();
    }

    /**
     * Toggles playback, so a call while the video is playing pauses it.
     */
    @Override
    public void onVideoStart() {
        togglePlayback();
    }

    @Override
    public void showImportSelection() {
        seekPosition = getCurrentPosition();
        rebuildVideo();
        seekTo(0);
        clearSelection();
    }

    /***********播放控制结束********/
    @Override
    public void remove(int i) {
        // i must be the hashCode used as the key at registration.
        if (positionListeners != null) {
            positionListeners.remove(i);
        }
    }

    private void togglePlayback() {
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    @Override
    public void setCover(CoverTemplateInfo coverTemplateInfo) {
        clearSelection();
        if(coverTemplateInfo == null) {
            FileUtils.deleteAll(watermarkPath);
            watermarkPath = null;
        }
        removeTemplateItems();
        if(coverTemplateInfo != null) {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                // The player position is read on the background thread, and playback returns to it
                // 500 ms after the rebuild.
                int seek = 0;
                final List<WordInfoExt> wordInfoExts = new ArrayList<>();
                final List<StickerInfo> stickerInfos = new ArrayList<>();
                @Override
                public void onBackground() {
                    seek = TimeUtils.toMs(videoView.getCurrentPosition());
                    CoverTemplateResult result = buildTemplateResult(coverTemplateInfo);
                    wordInfoExts.addAll(result.getWords());
                    stickerInfos.addAll(result.getStickers());
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if(wordInfoExts.size()>0) {
                        paramHandler.addWords(wordInfoExts);
                    }
                    for(int i = 0; i < stickerInfos.size(); i++) {
                        paramHandler.addSticker(stickerInfos.get(i), false);
                    }
                    coverInfo.setCoverTemplateInfo(coverTemplateInfo, wordInfoExts, stickerInfos);
                    rebuildVideo();
                    handler.postDelayed(() -> seekAndSyncMenu(seek), 500);
                }
            });
        } else {
            coverInfo.setCoverTemplateInfo(null, new ArrayList<>(), new ArrayList<>());
            rebuildVideo();
        }
    }

    @Override
    public int getSceneNum() {
        return 0;
    }

    /**
     * Panels are closed in a fixed order: anim paint, template, sticker, subtitle. -1 means a
     * panel handled the back press; otherwise the base class decides.
     */
    @Override
    public int onBackPressed2() {
        if (animPaintFragment != null) {
            animPaintFragment.onBackPressed2();
            return -1;
        }
        if (coverTemplateFragment != null) {
            coverTemplateFragment.onBackPressed2();
            return -1;
        }
        if (stickerFragment != null) {
            stickerFragment.onBackPressed2();
            return -1;
        }
        if (subtitleFragment != null) {
            subtitleFragment.onBackPressed2();
            return -1;
        }
        return super.onBackPressed2();
    }

    /**
     * If a panel is open, that panel is closed instead of saving. The template case goes through
     * onBackPressed2, so an open anim paint panel is closed first.
     */
    public void onSure() {
        //弹出的界面都关闭了
        if (coverTemplateFragment != null) {
            onBackPressed2();
            return;
        } else if (subtitleFragment != null) {
            subtitleFragment.onBackPressed2();
            return;
        } else if (stickerFragment != null) {
            stickerFragment.onBackPressed2();
            return;
        }
        // Marking the data changed makes notifyCoverChanged report coverInfo rather than null.
        dataChanged = true;
        pausePlayback();
        //保存封面图
        DialogUtils.showLoading(getContext(), getString(R.string.loading));
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            String path = null;
            float position;
            @Override
            public void onBackground() {
                // 获取当前画面的图片
                position = menuFragment.isImportChecked() ? 0 : TimeUtils.toSeconds(getCurrentPosition());
                path = BitmapCapture.capture(getContext(), aspectRatio, position, video -> addScenesToVideo(video));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                DialogUtils.dismissLoading();
                if (path != null) {
                    saveCoverText(path, position);
                }
            }
        });
    }
}
