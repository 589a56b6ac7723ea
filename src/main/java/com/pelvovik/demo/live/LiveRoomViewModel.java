/*
 * Holds the state of a live-room editing screen: a draft kept in EditorDataManager (background
 * list, camera collage, music, stickers, caption templates, pip objects) plus LiveData the screen
 * observes for mode, actions, selection and switches. Setup calls such as loadBackground,
 * setPipMediaList and setMusic only change the draft and post an action string. bindToVideo then
 * copies the draft into a VirtualVideo and stores it, and togglePage refreshes the collage only
 * once that video is set. The edit-time helpers change a live VirtualVideo and keep the draft's
 * pip object list in step with it. Recorded clips are tracked apart in mediaList, whose summed
 * duration plus offsetTime feeds getDurationText.
 */
package com.pelvovik.demo.live;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.vecore.Music;
import com.vecore.VECoreHelper;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.listener.ExtraDrawFrameListener;
import com.vecore.models.AnimationObject;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaRefreshType;
import com.vecore.models.VisualFilterConfig;
import com.vecore.models.caption.CaptionLiteObject;
import com.vecore.models.customfilter.IAnimation;
import com.vecore.models.customfilter.IEffect;
import com.vecore.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.media.TimeUtils;

import editor.EditorDataManager;

public class LiveRoomViewModel extends ViewModel {
    /**
     * Draft shared by every method here; getDataManager hands the same instance out, so outside
     * changes are seen by bindToVideo and the pip helpers.
     */
    private final EditorDataManager dataManager = new EditorDataManager();
    private final MutableLiveData<Integer> mediaCount = new MutableLiveData<>();
    /**
     * Screen mode posted by the show*State methods: 0 idle, 1 preview, 2 timeline.
     */
    private final MutableLiveData<Integer> modeLiveData = new MutableLiveData<>();
    /**
     * Action strings posted by postAction: "_build_all" or "bg" after a background is set, "bg"
     * after a new pip list, "music" after setMusic.
     */
    private final MutableLiveData<String> actionLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> enabledLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> checkedLiveData = new MutableLiveData<>();
    private final MutableLiveData<StickerInfo> stickerLiveData = new MutableLiveData<>();
    private final MutableLiveData<WordInfoExt> wordLiveData = new MutableLiveData<>();
    private final MutableLiveData<Float> startLiveData = new MutableLiveData<>();
    private final MutableLiveData<Float> endLiveData = new MutableLiveData<>();
    /**
     * Recorded clips; totalDuration is kept equal to the sum of their durations by addMedia,
     * removeLastMedia and clearMedia.
     */
    private final ArrayList<MediaObject> mediaList = new ArrayList<>();
    @NonNull
    private MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>(Boolean.FALSE);
    private final boolean isDisabled;
    private float totalDuration;
    /**
     * Extra time added to totalDuration in getDurationText; set by showTimelineState and reset to
     * 0 whenever clips are added or removed.
     */
    private int offsetTime;
    private int fps;
    private boolean muted;
    /**
     * Set by bindToVideo and bindPipToVideo only when the draft's pip list is not empty;
     * togglePage checks it for null before refreshing.
     */
    private VirtualVideo virtualVideo;
    /**
     * Copy of the pip media list last bound to a video; bindPipToVideo compares against it to
     * delete objects no longer in the draft, and setMuted applies the mix factor to it.
     */
    private List<MediaObject> pipList = new ArrayList<>();
    /**
     * Timeline end used for every object bound here, in seconds; getMaxTime converts it with
     * TimeUtils.toMillis.
     */
    private final float maxDuration;
    /**
     * Object taken out by removePip, kept so attachPendingPip can put it back; only the most
     * recent one is held.
     */
    private MediaObject pendingPip;
    /**
     * Ratio handed to computeShowRect for every show rect here; set by loadBackground.
     */
    private float scale = 1;
    /**
     * Collage page: 0 is the full-size layout, 1 the small window; togglePage alternates it.
     */
    private int pageIndex = 0;
    private boolean previewMode = false;
    private MutableLiveData<Void> refreshLiveData = new MutableLiveData<>();

    public LiveRoomViewModel() {
        isDisabled = false;
        maxDuration = 86400.0F;
    }

    /**
     * Disables child groups, then lets MiscUtils compute a show rect, by expanding, for the
     * media's width/height ratio inside a box 1080 wide and 1080 / aspect high; with aspect 0.5625
     * the box is 1080 x 1920.
     */
    private static void fitObject(MediaObject mediaObject, float aspect) {
        mediaObject.enableChildGroup(false);
        RectF showFitRect = new RectF();
        MiscUtils.fixShowRectFByExpanding(mediaObject.getWidth() * 1.0f / mediaObject.getHeight(),
                1080, (int) (1080.0f / aspect), showFitRect);
        mediaObject.setShowRectF(showFitRect);
    }

    @NonNull
    public MutableLiveData<Void> getRefreshLiveData() {
        return refreshLiveData;
    }

    @NonNull
    public MutableLiveData<Integer> getModeLiveData() {
        return modeLiveData;
    }

    @NonNull
    public MutableLiveData<Boolean> getEnabledLiveData() {
        return enabledLiveData;
    }

    @NonNull
    public MutableLiveData<String> getActionLiveData() {
        return actionLiveData;
    }

    @NonNull
    public MutableLiveData<StickerInfo> getStickerLiveData() {
        return stickerLiveData;
    }

    @NonNull
    public MutableLiveData<Float> getEndLiveData() {
        return endLiveData;
    }

    @NonNull
    public MutableLiveData<Float> getStartLiveData() {
        return startLiveData;
    }

    @NonNull
    public MutableLiveData<WordInfoExt> getWordLiveData() {
        return wordLiveData;
    }

    /**
     * Covers the frame with the media through computeShowRect, mutes its audio, stores it in the
     * draft as background and posts "_build_all" when orientation is true (as loadBackground
     * passes) or "bg" otherwise.
     */
    private void setupMedia(@NonNull MediaObject mediaObject, boolean orientation) {
        float width = mediaObject.getWidth() * 1.0f;
        float height = mediaObject.getHeight();

        float aspect = width / height;
        RectF showFitRect = new RectF();
        computeShowRect(this.scale, aspect, showFitRect);
        mediaObject.setShowRectF(showFitRect);
        mediaObject.setClearImageDefaultAnimation(true);
        mediaObject.setAudioMute(true);
        // 添加到草稿
        dataManager.addBackground(mediaObject);
        postAction(orientation ? "_build_all" : "bg");
    }

    /**
     * Writes a normalized rect whose width over height is aspect / scale, so with a frame whose
     * width over height is scale the picture keeps its own aspect and covers the frame, the
     * overflow split equally on both sides. Example scale 1, aspect 2: showSize 0.5, rect (-0.5,
     * 0, 1.5, 1); scale 1, aspect 0.5: rect (0, -0.5, 1, 1.5).
     */
    private void computeShowRect(float scale, float aspect, RectF outRect) {
        if (aspect > scale) {
            //横屏
            float showSize = (aspect / scale - 1) / 2;//中轴扩展的份数
            outRect.set(-showSize, 0, 1 + showSize, 1);
        } else {
            float showSize = (scale / aspect - 1) / 2;//中轴扩展的份数
            outRect.set(0, -showSize, 1, 1 + showSize);
        }
    }

    /**
     * In preview mode the draft's enabled flag decides; otherwise a missing enabled value counts
     * as ready.
     */
    public boolean isReady() {
        return previewMode ? (dataManager.isEnabled()) : (enabledLiveData.getValue() == null || enabledLiveData.getValue());
    }

    /**
     * Creates the camera collage with a placeholder asset only the first time, sizing it before
     * the background is added; if the image cannot be loaded the error is logged and no background
     * is set.
     */
    public void loadBackground(@NonNull String image, float scale) {

        this.scale = scale;
        try {
            //创建合成
            if (dataManager.getCollageInfo() == null) {
                MediaObject mediaObject = new MediaObject("asset:///" + "camera.png");
                mediaObject.setClearImageDefaultAnimation(true);
                dataManager.setCollageInfo(new CollageInfo(mediaObject, null, null));
                updateCollageRect(scale);
            }
            //添加背景
            MediaObject mediaObject = new MediaObject(image);
            setupMedia(mediaObject, true);
        } catch (InvalidArgumentException e) {
            Log.e("LiveRoomViewModel", e.toString());
        }
    }

    /**
     * Gives the media two keyframes, 0.5 s and 10.5 s after the current play position, moving it
     * from a wide box at the bottom centre to a small box near the top centre, then refreshes its
     * position so the video picks them up.
     */
    public void addAnimations(VirtualVideoView videoView, @NonNull MediaObject mediaObject) {
        List<AnimationObject> list = new ArrayList<>();
        AnimationObject animationObject = new AnimationObject();
        animationObject.setAtTime(videoView.getCurrentPosition() + 0.5f);
        animationObject.setRectPosition(new RectF(0.3f, 0.8f, 0.7f, 1f));
        list.add(animationObject);

        AnimationObject animationObject1 = new AnimationObject();
        animationObject1.setAtTime(videoView.getCurrentPosition() + 10.5f);
        animationObject1.setRectPosition(new RectF(0.45f, 0.1f, 0.55f, 0.3f));
        list.add(animationObject1);
        mediaObject.setAnimationList_2(list);
        mediaObject.refresh(MediaRefreshType.POSITION);
    }

    /**
     * Mix factor is 0 when muted and 100 otherwise, applied to the draft's music and to each bound
     * pip object; setMusic and setPipMediaList read the stored flag for objects added later.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        SoundInfo soundInfo = dataManager.getSoundInfo();
        if (soundInfo != null && soundInfo.getMusic() != null) {
            soundInfo.getMusic().setMixFactor(muted ? 0 : 100);
        }
        //画中画静音
        if (pipList != null)
            for (int i = 0; i < pipList.size(); i++) {
                pipList.get(i).setMixFactor(muted ? 0 : 100);
            }
    }


    public void postAction(@NonNull String action) {
        // postValue delivers on the main thread later, so observers may see only the last of
        // several quick actions.
        this.actionLiveData.postValue(action);
    }

    public void showPreviewState() {
        modeLiveData.postValue(1);
    }

    public void showIdleState() {
        modeLiveData.postValue(0);
    }

    /**
     * Keeps the given duration as offsetTime for getDurationText and the fps for getFpsText before
     * switching to mode 2.
     */
    public void showTimelineState(int duration, int fps) {

        this.offsetTime = duration;
        this.fps = fps;
        modeLiveData.postValue(2);
    }

    /**
     * Re-adds the object last taken out by removePip to the stored video and to the end of the
     * draft's pip objects, then forgets it so it cannot be added twice; does nothing if nothing is
     * pending.
     */
    public void attachPendingPip() {
        if (pendingPip != null) {
            virtualVideo.addPIPMediaObject(pendingPip, null);
            dataManager.getPipObjects().add(pendingPip);
            pendingPip = null;
        }
    }

    @NonNull
    public MutableLiveData<Boolean> getLoading() {
        return loadingLiveData;
    }


    @NonNull
    public MutableLiveData<Boolean> getChecked() {
        return checkedLiveData;
    }

    public boolean isChecked() {
        return checkedLiveData.getValue() != null && checkedLiveData.getValue();
    }

    public void setChecked(boolean checked) {
        // A missing value counts as unchecked, so setChecked(false) posts nothing until a value
        // has been set.
        if (checked != isChecked()) {
            checkedLiveData.postValue(checked);
        }
    }

    public boolean isFirstPage() {
        return pageIndex == 0;
    }

    /**
     * Sticker and word selections exclude each other: selecting one posts null for the other
     * first.
     */
    public void selectSticker(@Nullable StickerInfo info) {
        wordLiveData.postValue(null);
        stickerLiveData.postValue(info);
    }

    public void selectWord(@Nullable WordInfoExt word) {
        stickerLiveData.postValue(null);
        wordLiveData.postValue(word);
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    /**
     * Recomputes the draft's enabled flag for the new mode from the last delivered enabled value,
     * true when none has been delivered; a value only posted is not yet seen by getValue.
     */
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
        if (enabledLiveData.getValue() == null)
            updateEnabled(true);
        else
            updateEnabled(enabledLiveData.getValue());
    }

    /**
     * Builds the video from the draft. Returns before storing the video when the pip list is
     * empty. Only the first list entry is added, fitted to ratio and spanning 0 to maxDuration,
     * while the whole list is copied into pipList. Music, stickers and caption templates are
     * stretched over the full timeline, and the camera collage, with the frame listener attached,
     * is added only while unchecked.
     */
    public void bindToVideo(@NonNull VirtualVideo virtualVideo, float ratio, @NonNull ExtraDrawFrameListener listener) {

        // 首次添加 合成内容
        List<MediaObject> list = dataManager.getPipMediaList();
        if (list.size() <= 0)
            return;
        this.virtualVideo = virtualVideo;
        // 添加背景
        if (list.size() >= 1) {
            MediaObject firstPip = list.get(0);
            fitObject(firstPip, ratio);
            firstPip.setTimelineRange(0f, maxDuration);
            virtualVideo.addPIPMediaObject(firstPip);
        }
        //添加
        pipList.clear();
        for (MediaObject mediaObject : list) {
            pipList.add(mediaObject);
        }

        // Timeline in TimeUtils.toMillis units of maxDuration, used for music, sticker and word
        // ranges; the collage gets it back through toSeconds.
        int timeline = TimeUtils.toMillis(maxDuration);
        //添加音乐
        SoundInfo soundInfo = dataManager.getSoundInfo();
        if (soundInfo != null) {
            soundInfo.setLineTime(0, timeline);
            try {
                virtualVideo.addMusic(soundInfo.getMusic());
            } catch (InvalidArgumentException e) {
                Log.e("LiveRoomViewModel", e.toString());
            }
        }
        //添加字幕
        if (dataManager.getStickers().size() > 0) {
            //添加字幕
            for (StickerInfo stickerInfo : dataManager.getStickers()) {
                stickerInfo.setTimelineRange(0, timeline);

                ArrayList<CaptionLiteObject> captionList = stickerInfo.getList();
                if (captionList != null && captionList.size() > 0) {
                    for (CaptionLiteObject captionLiteObject : captionList) {
                        // Each caption shows from the sticker's start to its end, converted to
                        // seconds, read after the sticker's range was set just above.
                        captionLiteObject.setTimelineRange(TimeUtils.toSeconds(stickerInfo.getStart()),
                                TimeUtils.toSeconds(stickerInfo.getEnd()));
                        virtualVideo.addSubtitle(captionLiteObject);
                    }
                }

            }
        }
        //字幕模板
        if (dataManager.getWords().size() > 0) {
            for (WordInfoExt wordInfoExt : dataManager.getWords()) {
                wordInfoExt.setTimeline(0, timeline);
                virtualVideo.addSubTemplate(wordInfoExt.getCaption());
            }
        }
        //显示相机合成
        if (!isChecked()) {
            CollageInfo collageInfo = dataManager.getCollageInfo();
            if (collageInfo != null) {
                collageInfo.updateLineTime(0f, TimeUtils.toSeconds(timeline));
                collageInfo.getMediaObject().setExtraDrawListener(listener);
                MediaObject mediaObject = collageInfo.getMediaObject();
                mediaObject.enableChildGroup(false);
                virtualVideo.addPIPMediaObject(mediaObject);
            }
        }
    }

    @NonNull
    public MutableLiveData<Integer> getMediaCount() {
        return mediaCount;
    }

    /**
     * An empty list is ignored; otherwise each entry gets the current mute mix factor before "bg"
     * is posted.
     */
    public void setPipMediaList(@NonNull List<MediaObject> list) {

        if (list.size() > 0) {
            dataManager.setPipMediaList(list);
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setMixFactor(this.muted ? 0 : 100);
            }
            postAction("bg");
        }
    }

    /**
     * Adds a clip from the external storage root, playing from 0.5 s after the current position to
     * the view's duration. Its 0.4 x 0.3 rect starts at (0.2, 0.2) and is shifted by up to 0.4 on
     * each axis, so its right edge stays below 1.0 and its bottom below 0.9. Load errors are only
     * printed.
     */
    public void addPipClip(VirtualVideo virtualVideo, VirtualVideoView videoView) {
        try {
            MediaObject mediaObject = new MediaObject(Environment.getExternalStorageDirectory() + "/zt.mp4");
            mediaObject.enableChildGroup(false);
            mediaObject.setTimelineRange(videoView.getCurrentPosition() + 0.5f, videoView.getDuration());
            RectF showRect = new RectF(0.2f, 0.2f, 0.6F, 0.5f);
            Random random = new Random();
            showRect.offset(random.nextFloat() * 0.4f, random.nextFloat() * 0.4f);
            mediaObject.setShowRectF(new RectF(showRect));
            virtualVideo.addPIPMediaObject(mediaObject, null);
            getDataManager().getPipObjects().add(mediaObject);
            pipAddCount++;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null music removes the draft's sound; otherwise the mix factor is set before the music is
     * stored, matching the current mute flag. "music" is posted in both cases.
     */
    public void setMusic(@Nullable Music music, @NonNull String name) {
        if (music == null) {
            dataManager.setSoundInfo(null);
        } else {
            SoundInfo soundInfo = new SoundInfo();
            soundInfo.setPath(music.getMusicPath());
            music.setMixFactor(this.muted ? 0 : 100);//在添加声音之前设置混合权重
            soundInfo.setMusic(music);
            soundInfo.setName(name);
            dataManager.setSoundInfo(soundInfo);
        }
        postAction("music");
    }

    /**
     * Counts clips added by addPipClip.
     */
    int pipAddCount;

    /**
     * Resets offsetTime and adds the clip's duration to the total; setValue needs the main thread.
     * A clip that fails to load is skipped without any change.
     */
    public void addMedia(@NonNull String file) {
        try {
            offsetTime = 0;
            MediaObject mediaObject = new MediaObject(file);
            mediaList.add(mediaObject);
            totalDuration += mediaObject.getDuration();
            mediaCount.setValue(mediaList.size());
        } catch (InvalidArgumentException ignored) {
        }
    }

    /**
     * The draft is enabled only when preview mode is on and the flag is true; the LiveData gets
     * the flag as given.
     */
    public void updateEnabled(boolean isChecked) {
        enabledLiveData.postValue(isChecked);
        dataManager.setEnabled(isPreviewMode() && isChecked);
    }

    /**
     * A sticker whose id equals (==) that of one already in the draft is not added; otherwise it
     * is appended.
     */
    public void addSticker(@NonNull StickerInfo sticker) {
        // 添加到结构体中
        boolean isAdd = true;
        ArrayList<StickerInfo> list = dataManager.getStickers();
        if (list.size() > 0) {
            for (StickerInfo stickerInfo : list) {//检测重复
                if (sticker.getId() == stickerInfo.getId()) {
                    isAdd = false;
                    break;
                }
            }
        }
        if (isAdd)
            list.add(sticker);
    }

    /**
     * A caption template whose id equals (==) that of one already in the draft is not added;
     * otherwise it is appended.
     */
    public void addWord(@NonNull WordInfoExt wordInfoExt) {
        // 添加到结构体中
        boolean isAdd = true;
        ArrayList<WordInfoExt> list = dataManager.getWords();
        if (list.size() > 0) {
            for (WordInfoExt word : list) {//检测重复
                if (wordInfoExt.getId() == word.getId()) {
                    isAdd = false;
                    break;
                }
            }
        }
        if (isAdd)
            list.add(wordInfoExt);
    }

    @Nullable
    public StickerInfo getSticker() {
        return stickerLiveData.getValue();
    }

    @Nullable
    public WordInfoExt getWord() {
        return wordLiveData.getValue();
    }

    public float getScale() {
        return scale;
    }

    /**
     * Ignored while checked. Flips pageIndex between 0 and 1, resizes the collage, refreshes it
     * only when a video is bound, and clears both the word and the sticker selection through
     * selectWord(null).
     */
    public void togglePage() {
        if (isChecked()) return;
        // 翻页
        pageIndex = (++pageIndex) % 2;
        updateCollageRect(this.scale);
        CollageInfo collageInfo = dataManager.getCollageInfo();
        if (collageInfo != null && virtualVideo != null) {
            collageInfo.getMediaObject().refresh(MediaRefreshType.POSITION);
        }
        selectWord(null);
    }

    /**
     * On page 1 the full rect is turned into a 0.4-size window: x is multiplied by scale so both
     * axes share units, the rect shrinks around its centre, its bottom-right is moved to (scale,
     * 1), x is divided back, and offsetTo then puts its top-left at (0, 0). Example scale 1,
     * aspect 1: (0,0,1,1) to (0.3,0.3,0.7,0.7) to (0.6,0.6,1,1) to (0,0,0.4,0.4).
     */
    private void updateCollageRect(float scale) {
        // 合成视频范围
        CollageInfo collageInfo = dataManager.getCollageInfo();
        if (collageInfo == null)
            return;
        MediaObject mediaObject = collageInfo.getMediaObject();
        float aspect = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
        RectF showFitRect = new RectF();
        computeShowRect(scale, aspect, showFitRect);
        if (pageIndex != 0) {//第二页 小窗口
            RectF tempRect = new RectF(showFitRect.left * scale, showFitRect.top, showFitRect.right * scale, showFitRect.bottom);
            Matrix matrix = new Matrix();
            matrix.postScale(0.4f, 0.4f, tempRect.centerX(), tempRect.centerY());
            matrix.mapRect(tempRect, tempRect);
            tempRect.offset(scale - tempRect.right, 1 - tempRect.bottom);
            showFitRect.set(tempRect.left / scale, tempRect.top, tempRect.right / scale, tempRect.bottom);
            showFitRect.offsetTo(0, 0);
        }
        mediaObject.setShowRectF(showFitRect);
        mediaObject.setShowAngle(0);
    }

    /**
     * Registers the effect from a directory in external storage and sets it as the target's
     * filter; a rejected filter config is only printed.
     */
    public void applyEffect(VirtualVideoView videoView, @NonNull MediaObject target) {
        IEffect effect = VECoreHelper.registerEffect(Environment.getExternalStorageDirectory() + "/splitScreen_4");
        try {
            target.changeFilter(new VisualFilterConfig(effect.getId()));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The animation window is relative to the target's own timeline: with the view at 12 s and the
     * target starting at 10 s it runs from 2 s to 5 s, then the filter is refreshed.
     */
    public void applyAnimation(VirtualVideoView videoView, @NonNull MediaObject target) {
        IAnimation iAnimation = VECoreHelper.registerAnim(Environment.getExternalStorageDirectory() + "/anim");
        float startTime = videoView.getCurrentPosition() - target.getTimelineFrom();
        target.setAnimation_3(1, iAnimation.getId(), startTime, startTime + 3);
        target.refresh(MediaRefreshType.FILTER);
    }

    /**
     * The draft's pip object order follows the order given to the video: moveToBottom puts an
     * object at index 0 before the current first one, while moveToTop appends it. Needs at least
     * two objects and a known target; the list changes only when the video accepts the move.
     */
    public void moveToTop(VirtualVideo video, @NonNull MediaObject topObject) {
        if (dataManager.getPipObjects().size() > 1 && dataManager.getPipObjects().contains(topObject)) {
            if (video.updatePIPMediaInsertAt(topObject, null, true))
            {
                dataManager.getPipObjects().remove(topObject);
                dataManager.getPipObjects().add(topObject);
            } else
                Log.e("LiveRoomViewModel", "top: failed");
        }

    }

    /**
     * Inserts the object before the current first pip object in the video and, only on success,
     * moves it to index 0 of the draft list.
     */
    public void moveToBottom(VirtualVideo video, @NonNull MediaObject topObject) {
        if (dataManager.getPipObjects().size() > 1 && dataManager.getPipObjects().contains(topObject)) {
            MediaObject bottom = dataManager.getPipObjects().get(0);
            if (video.updatePIPMediaInsertAt(topObject, bottom, true)) {
                dataManager.getPipObjects().remove(topObject);
                dataManager.getPipObjects().add(0, topObject);
            } else
                Log.e("LiveRoomViewModel", "bottom: failed");
        }

    }

    @Nullable
    private MediaObject getFirstPip() {
        List<MediaObject> list = dataManager.getPipObjects();
        if (list != null && list.size() > 0)
            return list.get(0);
        else
            return null;
    }

    /**
     * Rebinds after the pip list changes: the first entry is fitted to ratio, runs from the
     * current position to maxDuration and is inserted relative to the first pip object. Objects
     * bound before but missing from the new list are deleted from the video, then pipList is
     * replaced.
     */
    public void bindPipToVideo(@NonNull VirtualVideo virtualVideo, VirtualVideoView videoView, float ratio) {
        // 首次添加 合成内容
        List<MediaObject> list = dataManager.getPipMediaList();
        if (list.size() <= 0)
            return;
        this.virtualVideo = virtualVideo;
        float time = videoView.getCurrentPosition();
        // 添加背景
        if (list.size() >= 1) {
            MediaObject firstPip = list.get(0);
            fitObject(firstPip, ratio);
            firstPip.setTimelineRange(time, maxDuration);
            virtualVideo.addPIPMediaObject(firstPip, getFirstPip());//首先添加
        }
        //删除之前的
        for (MediaObject object : pipList) {
            if (!list.contains(object))
                virtualVideo.deletePIPMediaObject(object, true);
        }
        pipList.clear();
        for (MediaObject mediaObject : list) {
            pipList.add(mediaObject);
        }
    }

    /**
     * Checked removes the camera collage from the video; unchecked adds it back from 0.5 s after
     * the current position to the view's duration. Does nothing without a collage.
     */
    public void updateCollage(VirtualVideo virtualVideo, VirtualVideoView videoView, boolean checked) {
        CollageInfo collage = dataManager.getCollageInfo();
        if (collage == null)
            return;
        if (checked)//删除
        {
            virtualVideo.deletePIPMediaObject(collage.getMediaObject(), true);
        } else {
            MediaObject mediaObject = collage.getMediaObject();
            mediaObject.setTimelineRange(videoView.getCurrentPosition() + 0.5f, videoView.getDuration());
            virtualVideo.addPIPMediaObject(mediaObject, null);
        }
    }

    /**
     * Deletes each recorded clip's file before emptying the list and resetting the totals, so the
     * paths are read before the objects are dropped.
     */
    public void clearMedia() {
        if (mediaList.size() > 0) {
            for (MediaObject mediaObject : mediaList) {
                FileUtils.deleteAll(mediaObject.getMediaPath());
            }
        }
        mediaList.clear();
        totalDuration = 0;
        offsetTime = 0;
        fps = 0;
        mediaCount.setValue(mediaList.size());

    }

    public int getMaxTime() {
        return TimeUtils.toMillis(maxDuration);
    }

    /**
     * Clears the video's music, then re-adds the draft's sound from the current position to
     * maxDuration. updateMusic runs even without a sound so the cleared track takes effect.
     */
    public void updateMusicTrack(VirtualVideo video, VirtualVideoView videoView) {
        video.clearMusic();
        SoundInfo soundInfo = dataManager.getSoundInfo();
        float time = videoView.getCurrentPosition();
        if (soundInfo != null) {
            soundInfo.setLineTime(TimeUtils.toMillis(time), TimeUtils.toMillis(maxDuration));
            try {
                video.addMusic(soundInfo.getMusic());
            } catch (InvalidArgumentException e) {
                Log.e("LiveRoomViewModel", e.toString());
            }
        }
        video.updateMusic(videoView);
    }

    /**
     * A null object is ignored. The removed object is kept as pendingPip, replacing any earlier
     * one, so attachPendingPip can restore it.
     */
    public void removePip(@NonNull VirtualVideo virtualVideo, VirtualVideoView videoView, MediaObject checkedObject) {
        if (checkedObject != null) {
            virtualVideo.deletePIPMediaObject(checkedObject, true);
            dataManager.getPipObjects().remove(checkedObject);
            pendingPip = checkedObject;
        }
    }

    public EditorDataManager getDataManager() {
        return dataManager;
    }

    public String getDurationText() {
        // Shows recorded time as the sum of clip durations, converted by TimeUtils.toMillis, plus
        // offsetTime.
        return TimeUtils.formatTime(TimeUtils.toMillis(totalDuration) + offsetTime, false, true);
    }

    public String getFpsText() {
        return "fps:" + fps;
    }

    /**
     * offsetTime is reset even when there is no clip; otherwise the last clip's duration is
     * subtracted and its file deleted.
     */
    public void removeLastMedia() {
        offsetTime = 0;
        if (mediaList.size() > 0) {
            MediaObject mediaObject = mediaList.remove(mediaList.size() - 1);
            totalDuration -= mediaObject.getDuration();
            mediaCount.setValue(mediaList.size());
            FileUtils.deleteAll(mediaObject.getMediaPath());
        }
    }

    public void removeSticker(@NonNull StickerInfo sticker) {
        ArrayList<StickerInfo> list = dataManager.getStickers();
        if (list.size() > 0)
            list.remove(sticker);

    }

    public void removeWord(@NonNull WordInfoExt wordInfo) {
        ArrayList<WordInfoExt> list = dataManager.getWords();
        if (list.size() > 0)
            list.remove(wordInfo);

    }

    /**
     * Returns the live list itself, so callers that change it bypass the duration and count
     * bookkeeping.
     */
    public ArrayList<MediaObject> getMediaList() {
        return mediaList;
    }

    // The key of the camera picture (the collage's media), set from the green screen panel.
    private final KeyingHelper keyingHelper = new KeyingHelper(() ->
            dataManager.getCollageInfo() == null ? null : dataManager.getCollageInfo().getMediaObject());

    @NonNull
    public KeyingHelper getKeyingHelper() {
        return keyingHelper;
    }

    // Camera room switches set from the menu and segmentation panels.
    private boolean cameraClosed;
    /**
     * Flipped by togglePip; nothing else here reads it.
     */
    private boolean pipClosed;
    private boolean greenScreen;
    /**
     * Starts false; setSegmentEnabled uses setValue, so it must be called on the main thread.
     */
    private final MutableLiveData<Boolean> segmentEnabled = new MutableLiveData<>(Boolean.FALSE);
    private final MutableLiveData<Boolean> greenScreenEditing = new MutableLiveData<>(Boolean.FALSE);
    private final MutableLiveData<Boolean> colorPickerVisible = new MutableLiveData<>(Boolean.FALSE);

    public boolean isCameraClosed() {
        return cameraClosed;
    }

    public void setCameraClosed(boolean cameraClosed) {
        this.cameraClosed = cameraClosed;
    }

    public boolean isPipClosed() {
        return pipClosed;
    }

    public void togglePip() {
        pipClosed = !pipClosed;
    }

    /**
     * Whether the person is cut out of the camera picture (segmentation on).
     */
    @NonNull
    public MutableLiveData<Boolean> getSegmentEnabled() {
        return segmentEnabled;
    }

    public void setSegmentEnabled(boolean enabled) {
        segmentEnabled.setValue(enabled);
    }

    /**
     * True: the cut-out keys a green screen; false: the AI segmentation.
     */
    public void setGreenScreen(boolean greenScreen) {
        this.greenScreen = greenScreen;
    }

    public boolean isGreenScreen() {
        return greenScreen;
    }

    /** Whether the green screen panel is open. */
    @NonNull
    public MutableLiveData<Boolean> getGreenScreenEditing() {
        return greenScreenEditing;
    }

    /** Whether the colour picker over the preview shows. */
    @NonNull
    public MutableLiveData<Boolean> getColorPickerVisible() {
        return colorPickerVisible;
    }
}
