/*
 * Hosts a beat-synced slideshow editor. It takes a sound with beat times, has the user pick media,
 * cuts each picked item to the gap between two consecutive beats, and previews the result with the
 * music trimmed to the total length. sceneList is the single ordered source for the preview, the
 * scene strip and export; edits change it or the media inside it, then call seekAndRefresh, which
 * pauses, rebuilds the VirtualVideo from sceneList and seeks back. Setup runs in order: onCreate
 * checks the engine and registers the result launchers, then init builds the views, player and
 * strip and opens the media picker, whose result feeds buildScenesFromBeats. Edit panels are
 * fragments swapped by switchFragment; they reach back through the Host and callback interfaces,
 * and export runs either directly or after a broadcast.
 */
package com.pelvovik.demo.beats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.adapter.SceneListAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.contracts.CropMediaContract;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.listener.RecycItemTouchHelperCallback;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.PlayerControl;
import com.vecore.VECore;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.AnimationGroup;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.Transition;
import com.vecore.models.VideoConfig;

import app.edit.ui.ExportHelper;

import java.util.ArrayList;
import java.util.List;

import app.edit.data.ExportPanel;

import app.edit.callback.VideoCallback;
import app.edit.callback.PlaybackSource;

import app.media.TimeUtils;
import app.media.AppInitializer;
import app.media.BitmapCapture;
import app.media.DialogUtils;

import effect.random.TransitionRandomizer;
import effect.random.AnimRandomizer;

import callback.AnimCallback;
import callback.TransitionCallback;
import callback.VolumeCallback;

public class BeatsActivity extends BaseActivity implements TransitionFragment.Host, CanvasFragment.Host, VolumeCallback, PlaybackSource, AnimFragment.Host, TransitionCallback, AnimCallback, MusicEditFragment.Host {

    //region 成员变量
    private static SoundInfo sharedSoundInfo;
    /**
     * Negative means unset. buildScenesFromBeats fills it once from the first kept media's
     * width/height, and it then drives the preview, the crop window, the export config and
     * calcClipRect, which returns an empty rect while it is not positive.
     */
    private float aspectRatio = -1F;
    /**
     * Playback order of the scenes. Each scene holds one media, read everywhere with
     * getAllMedia().get(0); the adapter, the preview and export all read this same list.
     */
    private final ArrayList<Scene> sceneList = new ArrayList<>();
    /**
     * Replaced in initPlayer and rebuildPreview when null, and released and nulled in onDestroy,
     * so calls after destruction see null.
     */
    private VirtualVideo virtualVideo = new VirtualVideo();
    /**
     * A per-build copy of sharedSoundInfo trimmed to the scene total; addScenesToVideo recreates
     * it on every rebuild, and getSoundInfo exposes it.
     */
    private SoundInfo soundInfo;
    private ExportPanel exportMenu;
    //预览
    private VirtualVideoView videoView;
    private PreviewFrameLayout previewLayout;
    private ImageView playButton;
    private TextView positionText;
    private ExtSeekBar2 positionBar;
    //场景列表
    private RecyclerView mediaRecycler;
    private SceneListAdapter sceneAdapter;
    /**
     * Index into sceneList of the scene that popup actions, panels and range playback act on;
     * updatePosition moves it with the playhead unless rangePlayback is set.
     */
    private int selectedIndex;
    private Scene selectedScene;
    //编辑菜单
    private BaseFragment currentFragment;
    /**
     * Shown while an edit panel is active and set to GONE by hideFragment; onBackPressed reads its
     * visibility to decide between closing a panel and leaving the editor.
     */
    private RelativeLayout fragmentContainer;
    private FrameLayout fragmentFrame;
    private MusicEditFragment musicEditFragment;
    private AnimFragment animFragment;
    private TransitionFragment transitionFragment;
    private CanvasFragment canvasFragment;
    private VolumeFragment volumeFragment;
    /**
     * Null when no scene menu is open; every menu button handler acts first and then dismisses and
     * clears it.
     */
    private PopupWindow popupMenu;

    private TransitionRandomizer transitionHelper;
    private AnimRandomizer animHelper;

    /**
     * Both launchers are registered in onCreate, because AndroidX only accepts result
     * registrations before the activity is started.
     */
    private ActivityResultLauncher<SelectMediaContract.SelectMediaInput> selectMediaLauncher;
    private ActivityResultLauncher<CropMediaContract.CropMediaInput> cropMediaLauncher;
    //endregion

    public static void start(Activity activity, SoundInfo soundInfo, int requestCode) {
        // The sound is handed over through the static sharedSoundInfo instead of intent extras, so
        // it must be set before the activity starts; init finishes at once when it is null, and
        // all instances share it.
        Intent intent = new Intent(activity, BeatsActivity.class);
        sharedSoundInfo = soundInfo;
        activity.startActivityForResult(intent,requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Bails out before inflating any layout when the editing engine is not ready, so none of the
     * views or players are created in that case.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!VECore.isInitialized()) {
            Log.e(tag, "onCreate: VECore not initialized!");
            finish();
            return;
        }
        setContentView( R.layout.activity_beats);
        AppInitializer.init(this);
        // Media picks go to onMediaSelected and crop results to onCropCallback; the actual setup
        // waits for permissions, after which onPermissionGranted calls init.
        selectMediaLauncher = registerForActivityResult(new SelectMediaContract(), this::onMediaSelected);
        cropMediaLauncher = registerForActivityResult(new CropMediaContract(), this::onCropCallback);
        requestAllPermissions();
    }

    //region base


    @Override
    protected void onDestroy() {
        // Unregisters the export receiver and frees the preview view and the engine video; both
        // are nulled so later calls can test for null.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    //endregion

    private void init() {
        // Without a handed-over sound there are no beats to cut media to, so the activity closes
        // before building anything.
        if (sharedSoundInfo == null) {
            finish();
            return;
        }
        initViews();
        initPlayer();
        initRecycler();
        // ExportPanel is anchored to the root layout and later supplies the VideoConfig and video
        // type used by exportVideo.
        exportMenu = new ExportPanel(this, getSupportFragmentManager(),
                findView(R.id.ll_root), false);
        transitionHelper = new TransitionRandomizer(this);
        animHelper = new AnimRandomizer(this);
        // Runs last, after the views and the strip exist, because the picker result rebuilds the
        // preview and fills the adapter.
        launchMediaPicker();
    }

    /**
     * 按节拍点数目选择素材
     */
    private void launchMediaPicker() {
        // Only opens the picker when no scenes exist yet. The beat list is normalized the same way
        // as in buildScenesFromBeats: a beat at 0 is dropped and the trim end is appended as a
        // closing point when it is past the last beat. For example, beats 0, 1.5 and 3.0 with a
        // trim end converting to 4.0 give 1.5, 3.0 and 4.0.
        if (sceneList.size() <= 0) {
            ArrayList<Float> beatList = sharedSoundInfo.getBeatList();
            // 0F autoboxes to a Float, so this is List.remove(Object) and drops the first element
            // equal to 0.0, not the element at index 0.
            beatList.remove(0F);
            float lastTime = TimeUtils.ms2s(sharedSoundInfo.getTrimEnd());
            if (beatList.size() > 0) {
                if (beatList.get(beatList.size() - 1) < lastTime) {
                    beatList.add(lastTime);
                }
            } else {
                beatList.add(lastTime);
            }
            // The second argument says whether there is more than one beat slot to fill.
            selectMediaLauncher.launch(new SelectMediaContract.SelectMediaInput(0, beatList.size() > 1));
        }
    }

    //region init

    private void initViews() {
        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);
        findView(R.id.btnExport).setOnClickListener(this::onExportClick);
        fragmentContainer = (RelativeLayout) findView(R.id.rlFragment);
        previewLayout = (PreviewFrameLayout) findView(R.id.preview);
        fragmentFrame = (FrameLayout) findView(R.id.linear_container);

        videoView = (VirtualVideoView) findView(R.id.vvp_video);
        playButton = (ImageView) findView(R.id.btn_player);
        playButton.setOnClickListener(this::onPlayClick);
        positionText = (TextView) findView(R.id.tvPosition);

        positionBar = (ExtSeekBar2) findView(R.id.positionBar);
        positionBar.setHidePrompt();
        // Progress is a fraction of getMax scaled to the video length. With max 1000 and an 8000
        // ms video, progress 500 seeks to 4000 ms; programmatic changes are ignored, so seekTo's
        // own setProgress does not loop back here.
        positionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int all = TimeUtils.s2ms(virtualVideo.getDuration());
                    seekTo((int) (progress * 1.0F / positionBar.getMax() * all), false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses when a drag starts so playback does not fight the user's seeks.
                onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        RadioGroup rgMenu = (RadioGroup) findView(R.id.rgMenu);
        rgMenu.setOnCheckedChangeListener(this::onMenuChecked);
        findView(R.id.btnRandomTransition).setOnClickListener(this::onRandomTransition);
        findView(R.id.btnRandomAnim).setOnClickListener(this::onRandomAnim);
    }

    private void initRecycler() {
        mediaRecycler = (RecyclerView) findView(R.id.rvMedia);
        mediaRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sceneAdapter = new SceneListAdapter(Glide.with(this));
        sceneAdapter.setListener(new SceneListAdapter.OnSceneActionListener() {
            @Override
            public void onItemClick(View view, int position, Scene scene) {
                onVideoPause();
                // A first tap on a scene selects it and seeks into it; a second tap on the already
                // selected scene opens its action menu instead.
                if (selectedIndex != position) {
                    int[] range = sceneRange(position);
                    // The 5 ms step past the start matters because sceneIndexAt maps a time equal
                    // to a scene's end to that scene. With scenes of 2000 and 3000 ms, time 2000
                    // still selects index 0, while 2005 selects index 1.
                    seekTo(range[0] + 5, true);
                    selectedIndex = position;
                    selectedScene = scene;
                    sceneAdapter.setSelectedIndex(position);
                } else {
                    selectedScene = scene;
                    // The menu only enables volume for video media, so the media type of the
                    // scene's first object is passed along.
                    boolean isVideo = selectedScene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
                    showPopupMenu(view, isVideo);
                }
            }

            @Override
            public void onTransitionClick(int position, Scene scene) {
                sceneAdapter.setSelectedIndex(position);
                selectedIndex = position;
                selectedScene = scene;
                showTransitionFragment();
            }

            @Override
            public void onListChanged(ArrayList<Scene> data) {
                // After a drag reorder, the reordered scenes are run through buildScenesFromBeats
                // again, so each position gets its beat gap and the media lengths follow the new
                // order.
                buildScenesFromBeats(data);
            }
        });
        mediaRecycler.setAdapter(sceneAdapter);
        // Attaches drag-to-reorder to the horizontal strip; the adapter reports the new order
        // through onListChanged.
        RecycItemTouchHelperCallback itemTouchHelperCallback = new RecycItemTouchHelperCallback(sceneAdapter, false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(mediaRecycler);
    }

    private void initPlayer() {
        // A fresh engine video replaces the one made at field initialization; the listener below
        // keeps the position text, the seek bar and range playback in step with the player.
        virtualVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() { }

            @Override
            public void onGetCurrentPosition(float v) {
                int time = TimeUtils.s2ms(v);
                updatePosition(time);
                // The position v and getDuration are both in the engine's time unit, so their
                // ratio scaled by getMax gives the bar progress.
                positionBar.setProgress((int) ((1.0f * v / virtualVideo.getDuration()) * positionBar.getMax()));
                // Range playback from onBeatsPlay stops here once the playhead reaches the
                // selected scene's end; resetting both fields returns updatePosition to following
                // the playhead.
                if (seekStopPosition > 0 && time >= seekStopPosition) {
                    onVideoPause();
                    seekStopPosition = -1;
                    rangePlayback = false;
                }
            }

            @Override
            public void onPlayerCompletion() {
                onVideoPause();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                showToast2("code:" + what + "  " + getString(R.string.preview_error));
                // Returning true marks the error as handled after telling the user its code.
                return true;
            }
        });
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void dismissAndFinish(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    //endregion

    //region click


    private void onVolumeClick(View view) {
        // Each menu handler opens its panel or action first and then dismisses the popup and
        // clears the field, so the next showPopupMenu starts from null.
        showVolumeFragment();
        popupMenu.dismiss();
        popupMenu = null;
    }

    private void onReplaceClick(View view) {
        replaceMedia();
        popupMenu.dismiss();
        popupMenu = null;
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void onExportClick(View view) {
        startExport();
    }

    private void onPlayClick(View view) {
        if (videoView.isPlaying()) {
            onVideoPause();
        } else {
            onVideoStart();
        }
    }

    private void onMenuChecked(RadioGroup radioGroup, int id) {
        // The scene tab closes any panel, while the background and music tabs open their panels;
        // showMusicFragment does nothing while no scene is selected.
        if (id == R.id.rbScene) {
            hideFragment();
        } else if (id == R.id.rbBackground) {
            showCanvasFragment();
        } else if (id == R.id.rbMusic) {
            showMusicFragment();
        }
    }

    private void onRandomTransition(View view) {
        DialogUtils.showLoading(this, getString(R.string.loading));
        // Asks for one random transition per scene; applyTransitions applies the results and
        // dismisses a loading dialog.
        transitionHelper.getRandomTransitions(sceneList.size());
    }

    private void onRandomAnim(View view) {
        DialogUtils.showLoading(this, getString(R.string.loading));
        animHelper.getRandomAnims(sceneList.size(), 1);
    }

    private void onAnimClick(View view) {
        showAnimFragment();
        popupMenu.dismiss();
        popupMenu = null;
    }

    private void onCropClick(View view) {
        cropCurrentMedia();
        popupMenu.dismiss();
        popupMenu = null;
    }


    //endregion

    //region result

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 607 is the request code replaceMedia passes to the media picker, so its result replaces
        // the selected scene's media.
        if (requestCode == 607) {
            onAlbumResult(resultCode, data);
        } else if (requestCode == 619) {
            onTrimResult(resultCode, data);
        }
    }


    //endregion

    private void onVideoStart() {
        // Swaps the play icon to pause so the button reflects the new state; onVideoPause swaps it
        // back.
        videoView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    /**
     * Time in ms at which onGetCurrentPosition pauses playback; -1 or any non-positive value means
     * no stop point.
     */
    private int seekStopPosition = -1;//播放结束后停止
    /**
     * True while onBeatsPlay plays a single range; updatePosition then leaves the selection alone
     * so the chosen scene stays selected while the playhead moves.
     */
    private boolean rangePlayback = false;

    /**
     * Rebuilds the whole preview from sceneList: both players are reset, the aspect ratio is
     * applied to the frame, the engine and the view, the scenes and trimmed music are added, and
     * the video is built into the view. It returns early once the view is gone, so nothing is
     * built after onDestroy.
     */
    public void rebuildPreview() {
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }
        if (videoView == null) {
            return;
        }
        videoView.reset();
        virtualVideo.reset();
        videoView.setBackgroundColor(Color.BLACK);
        previewLayout.setAspectRatio(aspectRatio);
        virtualVideo.setPreviewAspectRatio(aspectRatio);
        videoView.setPreviewAspectRatio(aspectRatio);
        addScenesToVideo(virtualVideo);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private void replaceMedia() {
        if (selectedScene == null) {
            return;
        }
        // The selected scene's length is passed to the picker so the replacement can be chosen for
        // the same slot length.
        int duration = TimeUtils.s2ms(selectedScene.getDuration());
        SelectMediaActivity.startReplaceForResult(this, 0, false, duration, 607, false);
    }

    private void onTrimResult(int resultCode, @Nullable Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Only the trim range of the returned scene's media is copied onto the selected media; the
        // rest of the selected scene is kept.
        Scene scene = data.getParcelableExtra("intent_extra_scene");
        if (scene == null) {
            return;
        }
        if (selectedScene == null) {
            return;
        }
        MediaObject newMedia = scene.getAllMedia().get(0);
        MediaObject oldMedia = selectedScene.getAllMedia().get(0);
        oldMedia.setTimeRange(newMedia.getTrimStart(), newMedia.getTrimEnd());
        // The preview is rebuilt and returned to the current time, then the strip item is redrawn
        // with the changed media.
        seekAndRefresh(getCurrentPosition());
        videoView.refresh();
        sceneAdapter.replaceScene(selectedIndex, selectedScene);
    }

    private void onAlbumResult(int resultCode, @Nullable Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra("album_result");
        if (paths == null || paths.size() <= 0) {
            return;
        }
        MediaObject newMedia = null;
        try {
            // Only the first picked path is used; a path the engine rejects leaves newMedia null,
            // and the method then returns without changes.
            newMedia = new MediaObject(paths.get(0));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        if (selectedScene == null || newMedia == null) {
            return;
        }
        replaceSceneMedia(newMedia);
        seekAndRefresh(getCurrentPosition());
        videoView.refresh();
    }

    /**
     * Builds a new scene around the replacement media in the selected slot. The scene keeps the
     * old background settings, transition and media settings, and the new scene then takes the old
     * one's place in both sceneList and the adapter. With no media in the selected scene nothing
     * changes.
     */
    private void replaceSceneMedia(MediaObject newMedia) {
        List<MediaObject> mediaObjects = selectedScene.getAllMedia();
        if (mediaObjects == null || mediaObjects.size() <= 0) {
            return;
        }
        MediaObject oldMedia = mediaObjects.get(0);
        copyMediaSettings(newMedia, oldMedia);
        Scene oldScene = sceneList.get(selectedIndex);
        // The old scene's tag holds its background choice; without one, the defaults are no blur,
        // no image and color 0.
        ExtSceneParam oldParam = (ExtSceneParam) oldScene.getTag();
        //重置背景选择
        Scene newScene = VirtualVideo.createScene();
        ExtSceneParam mParam = new ExtSceneParam();
        if (oldParam != null) {
            mParam.setBgBlur(oldParam.getBgBlur());
            mParam.setBgPath(oldParam.getBgPath());
            mParam.setColor(oldParam.getColor());
        } else {
            mParam.setBgBlur(-1.0F);
            mParam.setBgPath(null);
            mParam.setColor(0);
        }
        newScene.setTag(mParam);
        //判断是否有背景
        if (oldScene.getBackground() != null && oldScene.getBackground().getMediaPath().equals(oldMedia.getMediaPath())) {
            try {
                MediaObject background = new MediaObject(newMedia.getMediaPath());
                TimeUtils.applyBlurBackground(newMedia, background, mParam.getBgBlur(),
                        videoView.getWordLayout().getWidth(), videoView.getWordLayout().getHeight());
                newScene.setBackground(background);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(mParam.getBgPath())) {
            newScene.setBackground(oldScene.getBackground());
        } else {
            newScene.setBackground(oldScene.getBackgroundColor());
        }
        // The transition carries over, and a copy of the prepared media is added, so the scene
        // owns its own media object.
        newScene.setTransition(oldScene.getTransition());
        newScene.addMedia(newMedia.copy());
        sceneList.set(selectedIndex, newScene);
        selectedScene = newScene;
        sceneAdapter.replaceScene(selectedIndex, newScene);
    }

    /**
     * Moves the old media's edit state onto the replacement: effects, alpha, angle, flip, audio
     * and speed settings, mask, blend, chroma key, animations and filters. It then fits the new
     * media to the old slot length and recomputes its clip for the new dimensions. Either argument
     * being null makes it a no-op.
     */
    private void copyMediaSettings(@Nullable MediaObject newMedia, @Nullable MediaObject oldMedia) {
        if (newMedia == null || oldMedia == null) {
            return;
        }
        boolean isImage = false;
        if (newMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            isImage = true;
        }
        newMedia.setClearImageDefaultAnimation(oldMedia.isClearImageDefaultAnimation());
        newMedia.setEffectInfos(oldMedia.getEffectInfos());
        ArrayList<EffectInfo> infos = newMedia.getEffectInfos();
        // Effects tagged with the freeze-frame type are registered again from their local path;
        // any whose registration returns 0 is removed, and i is stepped back so the element
        // shifted into slot i is not skipped.
        if (infos != null && infos.size() > 0) {
            //过滤定格效果
            for (int i = 0; i < infos.size(); i++) {
                EffectInfo effectInfo = infos.get(i);
                EffectsTag effectsTag = (EffectsTag) effectInfo.getTag();
                if (effectsTag != null && "定格".equals(effectsTag.getEffectType())) {
                    int id = TemplateUtils.registeredEffect(effectsTag.getLocalPath());
                    if (id != 0) {
                        effectInfo.setFilterId(id);
                    } else {
                        infos.remove(i);
                        i--;
                    }
                }
            }
            newMedia.setEffectInfos(infos);
        }
        newMedia.setAlpha(oldMedia.getAlpha());
        newMedia.setShowAngle(oldMedia.getShowAngle());
        newMedia.setFlipType(oldMedia.getFlipType());
        newMedia.setMusicNsLevel(oldMedia.getMusicNsLevel());
        newMedia.setMixFactor(oldMedia.getMixFactor());
        newMedia.setMusicFilterType(oldMedia.getMusicFilterType(), oldMedia.getPitch());
        newMedia.setAudioFadeIn(oldMedia.getAudioFadeIn());
        newMedia.setAudioFadeOut(oldMedia.getAudioFadeOut());
        newMedia.setSpeed(oldMedia.getSpeed(), oldMedia.getSpeedHoldPitch());
        newMedia.setSpeed(oldMedia.getSpeedCurvePoints());
        newMedia.setMaskObject(oldMedia.getMaskObject());
        newMedia.setBlendParameters(oldMedia.getBlendParameters());
        newMedia.setChromaKey(oldMedia.getChromaKey());
        newMedia.setBlendEnabled(oldMedia.isBlendEnabled());
        List<AnimationGroup> animationGroupList = oldMedia.getAnimGroupList();
        if (animationGroupList != null && animationGroupList.size() > 0) {
            newMedia.setAnimationList_2(animationGroupList.get(0).getAnimationObjectList());
        }
        try {
            // A filter list the engine rejects is logged and skipped, so the remaining settings
            // still apply.
            newMedia.changeFilterList(oldMedia.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // The new media plays from 0 for the old media's unspeeded length, so the slot length and
        // the beat timing stay the same. Images also get that length as their intrinsic duration,
        // because an image has no source time to trim.
        newMedia.setTimeRange(0, oldMedia.getDurationNoneSpeed());
        if (isImage) {
            newMedia.setIntrinsicDuration(oldMedia.getDurationNoneSpeed());
        }
        // The clip is recomputed for the new media's size from the old clip's shape, or, with no
        // old clip, from the preview ratio and the old show rect.
        newMedia.setClipRectF(calcClipRect(newMedia.getWidth(), newMedia.getHeight(),
                oldMedia.getClipRectF(), oldMedia.getShowRectF()));
        if (oldMedia.isShowByRectF()) {
            newMedia.setShowRectF(new RectF(oldMedia.getShowRectF()));
        } else {
            newMedia.setShowPointFs(oldMedia.getLt(), oldMedia.getRt(), oldMedia.getLb(), oldMedia.getRb());
        }
        // Only media that carried a VideoOb get a new one, built from the new trim values, with
        // the old record's parameters, animations, segment, face and beauty settings copied over.
        VideoOb oldOb = (VideoOb) oldMedia.getTag();
        if (oldOb != null) {
            VideoOb videoOb = new VideoOb(newMedia.getTrimStart(), newMedia.getTrimEnd(),
                    newMedia.getTrimStart(), newMedia.getTrimEnd(),
                    newMedia.getTrimStart(),
                    newMedia.getTrimEnd(), 0, null, 1);
            newMedia.setTag(videoOb);
            videoOb.setMediaParamImp(oldOb.getMediaParamImp());

            videoOb.setInAnimInfo(oldOb.getInAnimInfo());
            videoOb.setOutAnimInfo(oldOb.getOutAnimInfo());
            videoOb.setGroupAnimInfo(oldOb.getGroupAnimInfo());
            videoOb.setSegment(oldOb.getSegment());
            videoOb.setFaceAdjust(oldOb.getBigEyes(), oldOb.getFaceLift());
            videoOb.setBeautyFaceInfo(oldOb.getBeautyFaceInfo());

            // A group animation wins and is applied in slot 1; otherwise the in animation goes to
            // slot 1 and the out animation to slot 2.
            AnimInfo animInfo = videoOb.getGroupAnimInfo();
            if (animInfo != null) {
                newMedia.setAnimation_2(1, animInfo.getAnimId(), animInfo.getAnimDuration());
            } else {
                animInfo = videoOb.getInAnimInfo();
                if (animInfo != null) {
                    newMedia.setAnimation_2(1, animInfo.getAnimId(), animInfo.getAnimDuration());
                }
                animInfo = videoOb.getOutAnimInfo();
                if (animInfo != null) {
                    newMedia.setAnimation_2(2, animInfo.getAnimId(), animInfo.getAnimDuration());
                }
            }
            VideoObjectPack videoObjectPack = oldOb.getVideoObjectPack();
            // A reversed source is marked again with a new pack over the new trim range, keeping
            // the old pack's type.
            if (videoObjectPack != null && videoObjectPack.isReverse) {
                VideoObjectPack videoPack = new VideoObjectPack(null, true,
                        newMedia.getTrimStart(), newMedia.getTrimEnd());
                videoPack.setType(videoObjectPack.type);
                videoOb.setVideoObjectPack(videoPack);
            }
        }
    }

    /**
     * Pauses before rebuilding so the player is not running during reset, then seeks back to time
     * and moves the seek bar to match.
     */
    private void seekAndRefresh(int time) {
        onVideoPause();
        rebuildPreview();
        seekTo(time, true);
    }

    /**
     * Time is in ms. Nothing happens while the video has no length, which also avoids dividing by
     * a zero range. isSeekBar moves the bar for seeks that did not come from the bar itself; the
     * position text and selection are always updated.
     */
    private void seekTo(int time, boolean isSeekBar) {
        int range = TimeUtils.s2ms(virtualVideo.getDuration());
        if (range <= 0) {
            return;
        }
        if (isSeekBar) {
            // For example, 4000 ms in an 8000 ms video with max 1000 sets progress 500.
            positionBar.setProgress((int) (1.0F * time / range * positionBar.getMax()));
        }
        if (videoView != null) {
            videoView.seekTo(TimeUtils.ms2s(time));
        }
        updatePosition(time);
    }

    /**
     * Shows the position as current/total and, unless a single range is playing, selects and
     * scrolls to the scene under the playhead, then lets the open background or volume panel
     * reload its values for that scene.
     */
    private void updatePosition(int time) {
        int total = getDuration();
        String position = formatTime(time) + "/" + formatTime(total);
        positionText.setText(position);
        if (!rangePlayback) {
            sceneAdapter.setSelectedIndex(sceneIndexAt(time));
            selectedIndex = sceneAdapter.getSelectedIndex();
            selectedScene = sceneAdapter.getScene(selectedIndex);
            mediaRecycler.scrollToPosition(selectedIndex);
            if (currentFragment != null) {
                if (currentFragment == canvasFragment) {
                    canvasFragment.loadSceneState();
                } else if (currentFragment == volumeFragment) {
                    volumeFragment.updateProgress();
                }
            }
        }
    }

    /**
     * Asks before closing when there are no scenes; the confirm button dismisses and finishes, the
     * cancel button only dismisses.
     */
    private void confirmExit() {
        String title = getString(R.string.vecamera_tips);
        String msg = getString(R.string.cancel_all_changed);
        String cancel = getString(R.string.cancel);
        int color = R.color.sub_menu_bgcolor;
        BeatsActivity activity = this;
        DialogUtils.createAlertDialog(this, title, msg, cancel, color,
                (dialog, which) -> dismissDialog(dialog, which),
                getString(R.string.sure), color,
                (dialog, which) -> activity.dismissAndFinish(dialog, which), false, null).show();
    }

    //region show menu

    private void showPopupMenu(@Nullable View pressedView, boolean isVideo) {
        // A null anchor still closes any open menu but opens no new one.
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
        if (pressedView == null) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.popup_beats_menu, null);
        // An existing popup is always dismissed first.
        popupMenu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.findViewById(R.id.btn_anim).setOnClickListener(this::onAnimClick);
        view.findViewById(R.id.btn_replace).setOnClickListener(this::onReplaceClick);
        view.findViewById(R.id.btn_crop).setOnClickListener(this::onCropClick);
        //编辑图片无音频效果
        if (isVideo) {
            view.findViewById(R.id.btn_volume).setOnClickListener(this::onVolumeClick);
        } else {
            view.findViewById(R.id.btn_volume).setEnabled(false);
        }
        popupMenu.setAnimationStyle(R.style.vemultitrack_popup);
        popupMenu.setBackgroundDrawable(new ColorDrawable(0));
        popupMenu.setOutsideTouchable(true);
        popupMenu.setFocusable(true);
        // The position is computed in screen coordinates, so it is shown with top/start gravity
        // from the anchor.
        int[] position = calcPopupPosition(pressedView, view);
        popupMenu.showAtLocation(pressedView, Gravity.TOP | Gravity.START, position[0], position[1]);
    }

    /**
     * 菜单居中显示在按下的控件上方，靠近屏幕边缘时保留20px边距
     */
    private int[] calcPopupPosition(View anchor, View content) {
        // Centers the menu over the anchor and moves it 20 px in from a screen edge when centering
        // would overflow. With a 1080 px screen, a 300 px menu and a 100 px anchor at x 10, the
        // center 60 is under 150, so x is 20; with the anchor at x 500, x is 500 + 50 - 150 = 400.
        int[] position = new int[2];
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        int screenWidth = CoreUtils.getMetrics(this).widthPixels;
        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size before
        // it is shown.
        content.measure(0, 0);
        int contentHeight = content.getMeasuredHeight();
        int contentWidth = content.getMeasuredWidth();
        int left = location[0];
        int halfAnchor = anchorWidth / 2;
        int halfContent = contentWidth / 2;
        if (left + halfAnchor < halfContent) {
            position[0] = 20;
        } else if (screenWidth - left - halfAnchor < halfContent) {
            position[0] = screenWidth - contentWidth - 20;
        } else {
            position[0] = left + halfAnchor - halfContent;
        }
        // The menu's bottom sits half an anchor height above the anchor's top.
        position[1] = location[1] - contentHeight - anchorHeight / 2;
        return position;
    }

    /**
     * Does nothing for null or the panel already shown. Otherwise it pauses playback, hides the
     * current panel, and either shows the target if added or removes and re-adds it into the
     * fragment container, then shows the panel area. commitAllowingStateLoss lets these run even
     * after state is saved.
     */
    private void switchFragment(BaseFragment fragment) {
        if (currentFragment != fragment && fragment != null) {
            onVideoPause();
            if (currentFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
            }
            if (fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).show(fragment).commitAllowingStateLoss();
            }
            currentFragment = fragment;
            fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Volume, animation and music panels need a selected scene and do nothing without one; each
     * panel is created once and reused.
     */
    private void showVolumeFragment() {
        if (selectedScene == null) {
            return;
        }
        if (volumeFragment == null) {
            volumeFragment = VolumeFragment.newInstance();
        }
        switchFragment(volumeFragment);
    }

    private void showTransitionFragment() {
        if (transitionFragment == null) {
            transitionFragment = TransitionFragment.newInstance();
        }
        // The transition and music panels reload their data before each show, so they reflect the
        // current selection.
        transitionFragment.refreshFromScene();
        switchFragment(transitionFragment);
    }

    private void showCanvasFragment() {
        if (canvasFragment == null) {
            canvasFragment = CanvasFragment.newInstance();
        }
        switchFragment(canvasFragment);
    }

    private void showAnimFragment() {
        if (selectedScene == null) {
            return;
        }
        if (animFragment == null) {
            animFragment = AnimFragment.newInstance();
        }
        switchFragment(animFragment);
    }

    private void showMusicFragment() {
        if (selectedScene == null) {
            return;
        }
        if (musicEditFragment == null) {
            musicEditFragment = MusicEditFragment.newInstance();
        }
        musicEditFragment.refreshData();
        switchFragment(musicEditFragment);
    }

    @Override
    public void onSure() {
        seekAndRefresh(getCurrentPosition());
        seekStopPosition = -1;
        rangePlayback = false;
        sceneAdapter.setScenes(sceneList);
        hideFragment();
    }

    /**
     * Safe with no panel open; it clears currentFragment so the next switchFragment always shows
     * its target.
     */
    private void hideFragment() {
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = null;
        fragmentContainer.setVisibility(View.GONE);
    }

    //endregion

    private void onMediaSelected(List<String> medias) {
        // An empty or missing pick leaves nothing to edit, so the activity shows an error and
        // closes.
        if (medias == null || medias.size() <= 0) {
            showToast2(getString(R.string.unknown_mistake));
            finish();
            return;
        }
        ArrayList<Scene> newScenes = new ArrayList<>();
        for (String path : medias) {
            Scene scene = VirtualVideo.createScene();
            MediaObject mediaObject = null;
            // Paths the engine rejects are skipped, so newScenes may be shorter than medias.
            // Default image animation is cleared for each new media.
            try {
                mediaObject = new MediaObject(path);
                mediaObject.setClearImageDefaultAnimation(true);
                scene.addMedia(mediaObject);
                newScenes.add(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // On success the first scene is selected at time 0 and the size button is shown; otherwise
        // the activity closes.
        if (buildScenesFromBeats(newScenes)) {
            seekTo(0, true);
            selectedScene = sceneList.get(0);
            selectedIndex = 0;
            sceneAdapter.setSelectedIndex(0);
            findView(R.id.btn_size).setVisibility(View.VISIBLE);
        } else {
            showToast2(getString(R.string.unknown_mistake));
            finish();
        }
    }

    /**
     * Fills sceneList by giving scene i the gap from the previous kept beat to beat i, measured
     * from the sound's trim start. Beats at or before the trim start are skipped through offset,
     * so they use up no media, and media beyond the remaining beats are dropped. Example: beats
     * 1.5, 3.0, 4.0 with a trim start of 0 and three media give lengths 1.5, 1.5 and 1.0; with a
     * trim start converting to 2.0, the first beat is skipped and two media get 1.0 each. It
     * returns false only when there are no beats or no media.
     */
    private boolean buildScenesFromBeats(ArrayList<Scene> mediaObjects) {
        ArrayList<Float> beatList = sharedSoundInfo.getBeatList();
        //根据节拍点创建关卡，剩余节拍点不够用丢弃素材
        beatList.remove(0F);
        float lastTime = TimeUtils.ms2s(sharedSoundInfo.getTrimEnd());
        if (beatList.size() > 0) {
            if (beatList.get(beatList.size() - 1) < lastTime) {
                beatList.add(lastTime);
            }
        } else {
            beatList.add(lastTime);
        }
        // Checked before clearing, so a failing call leaves the current scenes untouched.
        int minSize = Math.min(beatList.size(), mediaObjects.size());
        if (minSize <= 0) {
            return false;
        }
        sceneList.clear();
        int offset = 0;
        float pre = 0f;
        for (int i = 0; i < beatList.size(); i++) {
            int index = i - offset;
            if (index >= mediaObjects.size()) {
                break;
            }
            float cur = beatList.get(i) - TimeUtils.ms2s(sharedSoundInfo.getTrimStart());
            if (cur <= 0F) {
                offset++;
            } else {
                Scene scene = mediaObjects.get(index);
                MediaObject mediaObject = scene.getAllMedia().get(0);
                // Images take the gap as their intrinsic duration, while videos are trimmed to
                // play from 0 for the gap.
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    mediaObject.setIntrinsicDuration(Math.abs(cur - pre));
                } else {
                    mediaObject.setTimeRange(0, Math.abs(cur - pre));
                }
                sceneList.add(scene);
                // Only the first kept media sets the ratio, so later media, replacements and
                // reorders never change it.
                if (aspectRatio < 0) {
                    aspectRatio = 1F * mediaObject.getWidth() / mediaObject.getHeight();
                }
                pre = cur;
            }
        }
        // Rebuilds the preview, closes any panel and refreshes the strip, so every caller ends
        // with the new scene order and lengths on screen.
        seekAndRefresh(getCurrentPosition());
        hideFragment();
        sceneAdapter.setScenes(sceneList);
        return true;
    }

    /**
     * A null result means the crop screen returned nothing, and the media stays as it was.
     */
    private void onCropCallback(CropMediaContract.CropMediaResult result) {
        if (result == null) {
            return;
        }
        onCropResult(result);
    }

    /*************************************************接口回调处理*************************************************/

    private void onCropResult(CropMediaContract.CropMediaResult result) {
        // Applies the crop to the selected media, then redraws its strip item and rebuilds the
        // preview at the current time.
        if (selectedScene == null) {
            return;
        }
        float trimStart = result.startTime;
        RectF showRect = result.showRectF;
        boolean success = applyCrop(result.clipRectF, showRect, result.angle,trimStart);
        if (!success) {
            return;
        }
        sceneAdapter.replaceScene(selectedIndex, selectedScene);
        seekAndRefresh(getCurrentPosition());
        videoView.refresh();
    }

    /**
     * The clip arrives as fractions of the media size and is scaled to pixels; a 1000 px wide
     * media with left 0.1 and right 0.9 gets 100 to 900. A null clip clears cropping. The show
     * rect is applied only to media placed by rect, and videos are trimmed from trimStart for
     * their unspeeded length, which keeps the slot length.
     */
    private boolean applyCrop(@Nullable RectF clipRect, RectF showRect, int showAngle, float trimStart) {
        MediaObject mediaObject = selectedScene.getAllMedia().get(0);
        if (clipRect != null) {
            RectF nRect = new RectF(clipRect.left * mediaObject.getWidth(), clipRect.top * mediaObject.getHeight(),
                    clipRect.right * mediaObject.getWidth(), clipRect.bottom * mediaObject.getHeight());
            mediaObject.setClipRectF(nRect);
        } else {
            mediaObject.setClipRectF(null);
        }
        if (mediaObject.isShowByRectF()) {
            mediaObject.setShowRectF(showRect);
        }
        mediaObject.setShowAngle(showAngle);
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            mediaObject.setTimeRange(trimStart, trimStart + mediaObject.getDurationNoneSpeed());
        }
        return true;
    }

    private void startExport() {
        // With a custom export guide, export waits for a broadcast from that guide. The receiver
        // is unregistered before being registered, so repeated clicks leave a single registration.
        boolean useCustomGuide = SdkEntry.getSdkService().getExportConfig().isUseCustomExportGuide();
        if (useCustomGuide) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
            SdkEntryHandler.getInstance().onExportClick(this);
            return;
        }
        boolean watermark = SdkEntry.getSdkService().getExportConfig().isWatermark();
        // The default path exports at once with the panel's config and the configured watermark
        // setting.
        exportVideo(exportMenu.getVideoConfig(), watermark);
    }

    /**
     * Adds every scene in order and sums their durations. The music is then trimmed from the
     * sound's trim start to the same total and added from time 0, so it ends with the last scene.
     * This method is also used to fill the export video.
     */
    private void addScenesToVideo(VirtualVideo virtualVideo) {
        float duration = 0;
        for (Scene scene : sceneList) {
            virtualVideo.addScene(scene);
            duration += scene.getDuration();
        }
        //添加原始音乐
        try {
            soundInfo = sharedSoundInfo.copy();
            soundInfo.setTrimEnd(sharedSoundInfo.getTrimStart() + TimeUtils.s2ms(duration));
            soundInfo.setLineTime(0, 0);
            virtualVideo.addMusic(soundInfo.getMusic());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private int getCurrentPosition() {
        // Returns 0 once the view is gone, so callers after cleanup seek to the start.
        return videoView != null ? TimeUtils.s2ms(videoView.getCurrentPosition()) : 0;
    }

    /**
     * Opens the crop screen for the selected media with a stripped copy: animations, effects, mask
     * and animation list are removed, so the cropped frame is shown plainly. The original media is
     * changed only when onCropResult applies the result.
     */
    private void cropCurrentMedia() {
        if (selectedScene == null) {
            return;
        }
        MediaObject mediaObject = selectedScene.getAllMedia().get(0);
        if (null == mediaObject) {
            showToast2(getString(R.string.unknown_mistake));
            return;
        }
        MediaObject videoBaseObject = null;
        try {
            videoBaseObject = new MediaObject(mediaObject.getMediaPath());
            //按预览比例居中显示
            float compareScale = 1f * videoBaseObject.getWidth() / videoBaseObject.getHeight();
            // The reference media is fitted into the preview ratio. A 16:9 video in a square
            // preview gets scale 0.5625, so its show rect runs from 0.21875 to 0.78125 vertically
            // across the full width; a narrower media is centered horizontally instead.
            if (compareScale > aspectRatio) {
                float scale = aspectRatio / compareScale;
                float offset = scale / 2;
                videoBaseObject.setShowRectF(new RectF(0, 0.5F - offset, 1F, 0.5F + offset));
            } else {
                float scale = compareScale / aspectRatio;
                float offset = scale / 2;
                videoBaseObject.setShowRectF(new RectF(0.5F - offset, 0F, 0.5F + offset, 1F));
            }
        } catch (InvalidArgumentException e) {
            // A path the engine rejects is reported with the exception message and no crop screen
            // opens.
            showToast2(e.getMessage());
            return;
        }
        MediaObject copy = mediaObject.copy();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(copy);
        copy.setAnimation_2(2, 0, 0f);
        copy.setAnimation_2(1, 0, 0f);
        copy.setEffectInfos(null);
        copy.setMaskObject(null);
        copy.setAnimationList_2(null);

        // The panel area's size is passed as the available space for the crop screen, with the
        // copy's unspeeded length in ms.
        CropMediaContract.CropMediaInput cropMediaInput = new CropMediaContract.CropMediaInput(
                copy, TimeUtils.s2ms(copy.getDurationNoneSpeed()),
                videoBaseObject, aspectRatio,
                fragmentFrame.getWidth(),
                fragmentFrame.getHeight());
        cropMediaLauncher.launch(cropMediaInput);
    }

    @Override
    public void onVideoPause() {
        // Returns early once the view is gone, because the listener and back handling can call
        // this after onDestroy.
        if (videoView == null) {
            return;
        }
        videoView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    /*************************************************set/get*************************************************/

    @Override
    public float getProgress() {
        return aspectRatio;
    }

    @Override
    public void setMixFactor(int volume) {
        // Stores the volume both on the media's VideoOb tag, creating the tag when missing, and on
        // the media itself, then refreshes the media so the preview uses the new level.
        MediaObject mediaObject = getScene().getAllMedia().get(0);
        if (mediaObject == null) {
            return;
        }
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
            mediaObject.setTag(videoOb);
        }
        videoOb.setMixFactor(volume);
        mediaObject.setMixFactor(volume);
        mediaObject.refresh();
    }

    @Override
    public int getMixFactor() {
        MediaObject mediaObject = getScene().getAllMedia().get(0);
        // -1 marks image scenes, which have no audio volume.
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            return -1;
        }
        return mediaObject.getMixFactor();
    }

    @Override
    public void onBeatsPlay(boolean playHeader) {
        rangePlayback = true;
        if (playHeader) {
            seekStopPosition = -1;
            seekTo(0, true);
        } else {
            int[] arrays = sceneRange(selectedIndex);
            seekStopPosition = arrays[1];
            seekTo(arrays[0], true);
        }
        onVideoStart();
    }

    @Override
    public FrameLayout getContainer() {
        return fragmentFrame;
    }

    @Override
    public int getDuration() {
        // Read from the view, so it is only valid after init has set videoView.
        return TimeUtils.s2ms(videoView.getDuration());
    }

    @Override
    public VirtualVideo getVirtualVideo() {
        return virtualVideo;
    }

    @Override
    public Scene getScene() {
        if (selectedScene == null) {
            selectedScene = sceneList.get(0);
            selectedIndex = 0;
            sceneAdapter.setSelectedIndex(0);
        }
        return selectedScene;
    }

    @Override
    protected void onPermissionGranted() {
        // Setup only runs once permissions are granted.
        init();
    }

    @Override
    public void onBackPressed() {
        onVideoPause();
        if (exportMenu != null) {
            if (exportMenu.hide() != 0) {
                return;
            }
        }
        if (sceneList.size() > 0) {
            if (fragmentContainer.getVisibility() == View.VISIBLE) {
                if (currentFragment != null) {
                    if (currentFragment == canvasFragment) {
                        exitEditor();
                    } else {
                        currentFragment.onBackPressed();
                    }
                } else {
                    onSure();
                }
            } else {
                exitEditor();
            }
        } else {
            if (sharedSoundInfo != null) {
                confirmExit();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Clears the scenes before finishing, so the shared list is empty while the activity closes.
     */
    private void exitEditor() {
        onVideoPause();
        sceneList.clear();
        finish();
    }

    /**
     * Handles the broadcast sent after a custom export guide. It unregisters itself on the first
     * message, so each export click triggers at most one export. The watermark flag defaults to
     * on, and without the custom-config flag a config is built from the export settings at the
     * preview aspect ratio.
     */
    private final BroadcastReceiver exportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                final boolean isWatermark = intent.getBooleanExtra("msg_export_watermark", true);
                boolean useCustomConfig = intent.getBooleanExtra("msg_export_config", false);
                LocalBroadcastManager.getInstance(BeatsActivity.this).unregisterReceiver(exportReceiver);
                VideoConfig config;
                if (useCustomConfig) {
                    config = exportMenu.getVideoConfig();
                } else {
                    config = new VideoConfig();
                    final ExportConfiguration exportConfig = SdkEntry.getSdkService().getExportConfig();
                    config.setAspectRatio(exportConfig.getVideoMinSide(), aspectRatio);
                    config.setVideoEncodingBitRate(exportConfig.getVideoBitRateBps());
                    config.setVideoFrameRate(exportConfig.getVideoFrameRate());
                    config.setBackgroundColor(0xff0000ff);
                }
                exportVideo(config, isWatermark);
            }
        }
    };

    /**
     * Hides the export panel and captures a cover frame on a background thread. Only after that
     * capture ends does it start the export with the given config and watermark flag. The export
     * video is filled through onBuildVideo with the same scenes and music as the preview, and a
     * cancel rebuilds the preview.
     */
    private void exportVideo(VideoConfig config, boolean watermark) {
        exportMenu.hide();
        ExportHelper helper = new ExportHelper(this, new ExportHelper.ExportListener2() {
            @Override
            public void onBuildVideo(VirtualVideo resultVirtualVideo) {
                BeatsActivity.this.addScenesToVideo(resultVirtualVideo);
            }

            @Override
            public void onSuccess(String outputPath) {
                ExportHelper.handleResult(BeatsActivity.this, outputPath);
            }

            @Override
            public void onCancel() {
                showToast2(getString(R.string.export_canceled));
                seekAndRefresh(getCurrentPosition());
            }
        });
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap firstFrame = null;

            @Override
            public void onBackground() {
                // The capture builds its own video from copies of the scenes, so the preview's
                // scene objects are not shared with it.
                firstFrame = BitmapCapture.capture(BeatsActivity.this, videoView.getVideoWidth(), videoView.getVideoHeight(),
                        new VideoCallback() {
                            @Override
                            public void onVideoReady(VirtualVideo virtualVideo) {
                                for (Scene scene : sceneList) {
                                    virtualVideo.addScene(scene.copy());
                                }
                            }
                        });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The cover is set before export starts, since both run in onEnd after the
                // capture.
                helper.setCover(firstFrame);
                helper.export(watermark, config, false, exportMenu.getExportInfo().getVideoType());
            }
        });
    }

    /**
     * Returns a pixel clip rect centered in an imgW×imgH media. With an old clip, its shape is
     * kept: a square clip on a 1920×1080 media gives 420 to 1500 horizontally at full height.
     * Without one, the target ratio is the preview ratio times the old show rect's ratio. For a
     * 1080×1920 media and ratio 1, the vertical offset is 420, giving rows 420 to 1500. A
     * non-positive ratio returns an empty rect.
     */
    private RectF calcClipRect(int imgW, int imgH, RectF clip, RectF show) {
        float rectRatio = 1.0f * imgW / imgH;
        float ratio;
        RectF rectF;
        if (clip != null && !clip.isEmpty()) {
            float clipRatio = clip.width() / clip.height();
            if (clipRatio > rectRatio) {
                float clipH = imgW / clipRatio;
                float offset = (imgH - clipH) / 2;
                rectF = new RectF(0, offset, imgW, offset + clipH);
            } else {
                float clipW = clipRatio * imgH;
                float offset = (imgW - clipW) / 2;
                rectF = new RectF(offset, 0, offset + clipW, imgH);
            }
        } else {
            ratio = aspectRatio;
            if (show != null && !show.isEmpty()) {
                ratio *= show.width() / show.height();
            }

            if (ratio > 0) {
                if (ratio > rectRatio) {
                    float offset = (ratio - rectRatio) * imgW / (ratio * rectRatio * 2.0F);
                    rectF = new RectF(0, offset, imgW, imgH - offset);
                } else {
                    float offsetY = (rectRatio - ratio) * imgH / 2.0F;
                    rectF = new RectF(offsetY, 0, imgW - offsetY, imgH);
                }
            } else {
                rectF = new RectF();
            }
        }
        return rectF;
    }

    /**
     * Walks the cumulative scene lengths in ms and returns the first scene whose end is at or
     * after time, so a time exactly on a boundary belongs to the earlier scene. Times past the end
     * map to the last scene, and times at or below 0 map to scene 0.
     */
    private int sceneIndexAt(int time) {
        if (time <= 0) {
            return 0;
        }
        int targetTime = 0;
        int index = 0;
        for (; index < sceneList.size(); index++) {
            Scene data = sceneList.get(index);
            targetTime += TimeUtils.s2ms(data.getDuration());
            if (time <= targetTime) {
                break;
            }
        }
        return Math.min(index, sceneList.size() - 1);
    }

    private int[] sceneRange(int index) {
        // The index is clamped into the list, then start is the sum of earlier scene lengths. With
        // lengths of 2000 and 3000 ms, index 1 gives start 2000 and end 5000.
        index = Math.max(0, Math.min(index, sceneList.size() - 1));
        int start = 0;
        for (int i = 0; i < index; i++) {
            Scene scene = sceneList.get(i);
            start += TimeUtils.s2ms(scene.getDuration());
        }
        int end = start + TimeUtils.s2ms(sceneList.get(index).getDuration());
        return new int[]{start, end};
    }

    /*************************************************外部接口回调处理*************************************************/

    @Override
    public void applyTransitions(ArrayList<Transition> result) {
        // Gives scene i the i-th transition, capped at a third of its own length and, except for
        // the last one paired, a third of the next scene's length. With lengths of 3 and 1.5, the
        // first transition is capped at 0.5. The preview is then rebuilt, the loading dialog
        // dismissed and playback restarted from 0.
        int minSize = Math.min(result.size(), sceneList.size());
        for (int i = 0; i < minSize; i++) {
            Transition transition = result.get(i);
            Scene scene = sceneList.get(i);
            float max = scene.getDuration() / 3F;
            if (i < minSize - 1) {
                Scene next = sceneList.get(i + 1);
                max = Math.min(next.getDuration() / 3F, max);
            }
            transition.setDuration(max);
            scene.setTransition(transition);
            getVirtualVideo().updateScene(scene);
        }
        seekAndRefresh(getCurrentPosition());
        DialogUtils.dismissLoading();
        sceneAdapter.setScenes(sceneList);
        seekTo(0, true);
        onVideoStart();
    }

    @Override
    public void applyAnimations(ArrayList<AnimInfo> results) {
        // Applies each result as scene i's slot 1 animation. A result with id -1 is used only when
        // TemplateUtils registers it; because of short-circuiting, registration is attempted only
        // in that case, and unregistered results leave the media unchanged.
        int minSize = Math.min(sceneList.size(), results.size());
        for (int i = 0; i < minSize; i++) {
            MediaObject mediaObject = sceneList.get(i).getAllMedia().get(0);
            AnimInfo animInfo = results.get(i);
            if (animInfo.getAnimId() != -1 || TemplateUtils.registeredAnim(animInfo)) {
                mediaObject.setAnimation_2(1, animInfo.getAnimId(), animInfo.getAnimDuration());
                mediaObject.refresh();
            }
        }
        DialogUtils.dismissLoading();
        sceneAdapter.setScenes(sceneList);
        seekTo(0, true);
        onVideoStart();
    }

    @Override
    public float getMaxTransitionDuration() {
        float maxVal = 1F;
        if (selectedScene != null) {
            maxVal = selectedScene.getDuration() / 2f;
        }
        if (selectedIndex >= 0 && selectedIndex < sceneList.size() - 1) {
            Scene next = sceneList.get(selectedIndex + 1);
            maxVal = Math.min(next.getDuration() / 2f, maxVal);
        }
        return maxVal;
    }

    @Override
    public ArrayList<Scene> getSceneList() {
        return sceneList;
    }

    @Override
    public SoundInfo getSoundInfo() {
        return soundInfo;
    }
}
