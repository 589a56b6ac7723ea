/*
 * Lets the user change the media of one scene: the scene's main media and each collage media
 * appear as rows in a list. Tapping a row stores the chosen Scene or CollageInfo in `target` and
 * opens a media menu. The menu actions replace the media through the picker or the recorder, open
 * a volume page, or start cropping, and each result is applied to whatever `target` holds. The
 * public `scene` and `collages` fields are read while the view is being created, so they must be
 * assigned before that. The host is told about every applied change through onApply.
 */
package com.pelvovik.fragment.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ReplaceBookAdapter;
import com.pelvovik.contracts.CropMediaContract;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.fragment.VolumeNewFragment;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.vm.BookViewModel;
import com.vecore.VirtualVideo;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.dalrivio.camera.activity.RecorderActivity;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;

import model.CommentInfo;

import app.media.TimeUtils;

import app.editor.MediaCopyUtils;
import app.editor.MediaCopyHelper;

import vh.MediaMenuPopup;

/**
 * Acts as its own click listener for the header buttons and as the listener for the popup menu's
 * actions.
 */
public class ModifySceneFragment extends BaseFragment implements View.OnClickListener, MediaMenuPopup.MediaMenuListener {

    private TextView completeView;
    private RecyclerView mediaList;
    private ImageView closeView;

    private ReplaceBookAdapter adapter;
    private MediaMenuPopup popupHelper;
    private ActivityResultLauncher recorderLauncher;
    private ActivityResultLauncher<SelectMediaContract.SelectMediaInput> selectMediaLauncher;
    private ActivityResultLauncher cropLauncher;
    public Scene scene;
    public java.util.List<CollageInfo> collages;
    private SceneEditHost host;
    private BookViewModel bookViewModel;
    private VolumeNewFragment volumeFragment;
    private EditorView videoHost;
    /**
     * Holds either the Scene or a CollageInfo, set only by onMediaItemClick. Every menu action
     * checks its runtime type to decide which media to edit, and it stays null until a row is
     * tapped.
     */
    private Object target;
    /**
     * The child fragment now shown in the fragmentChild container, or null when the main content
     * is visible.
     */
    private Fragment currentFragment;
    /**
     * Row 0 is always the scene's first media, and rows 1 onward follow `collages` in the same
     * order, so a row index maps to collages.get(position - 1).
     */
    private ArrayList<CommentInfo> items = new ArrayList<>();

    /**
     * Hides whichever child was shown before, then adds the new fragment to container `id` or just
     * shows it if it is already added. commitAllowingStateLoss lets the switch go through even
     * after the state has been saved, at the cost that a restore may not bring it back.
     */
    private void showChildFragment(int id, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            transaction.remove(fragment);
            transaction.add(id, fragment).show(fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * Swaps the main list for the child container, so only one of the two is visible at a time.
     */
    private void showChildPage(Fragment fragment) {
        findView(R.id.mainContent).setVisibility(View.GONE);
        View fragmentChild = findView(R.id.fragmentChild);
        fragmentChild.setVisibility(View.VISIBLE);
        showChildFragment(fragmentChild.getId(), fragment);
    }

    /**
     * Writes a crop result back onto the target's media. `backup` is read as fractions of the
     * media size and scaled to pixels, so left 0.25 on media 1920 wide becomes 480, and null
     * clears the clip. The show rect is applied only to media placed by rect. For video the time
     * range becomes startTime plus the unspeeded duration, so 2 s and a 5 s clip give 2 to 7 s.
     * Returns false when there is no target, and the caller then skips onApply.
     */
    private boolean applyCrop(RectF backup, RectF showRectBak, int angle, FlipType type, float startTime) {
        if (target instanceof Scene) {
            MediaObject sceneMedia = ((Scene) target).getAllMedia().get(0);
            if (backup != null) {
                sceneMedia.setClipRectF(new RectF(
                        backup.left * sceneMedia.getWidth(),
                        backup.top * sceneMedia.getHeight(),
                        backup.right * sceneMedia.getWidth(),
                        backup.bottom * sceneMedia.getHeight()));
            } else {
                sceneMedia.setClipRectF(null);
            }
            if (sceneMedia.isShowByRectF()) {
                sceneMedia.setShowRectF(showRectBak);
            }
            sceneMedia.setFlipType(type);
            sceneMedia.setShowAngle(angle);
            if (sceneMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                sceneMedia.setTimeRange(startTime, startTime + sceneMedia.getDurationNoneSpeed());
            }
        } else if (target instanceof CollageInfo) {
            MediaObject collageMedia = ((CollageInfo) target).getMediaObject();
            if (backup != null) {
                collageMedia.setClipRectF(new RectF(
                        backup.left * collageMedia.getWidth(),
                        backup.top * collageMedia.getHeight(),
                        backup.right * collageMedia.getWidth(),
                        backup.bottom * collageMedia.getHeight()));
            } else {
                collageMedia.setClipRectF(null);
            }
            collageMedia.setFlipType(type);
            if (collageMedia.isShowByRectF()) {
                collageMedia.setShowRectF(showRectBak);
            }
            collageMedia.setShowAngle(angle);
            if (collageMedia.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                collageMedia.setTimeRange(startTime, startTime + collageMedia.getDurationNoneSpeed());
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Converts the scene duration from seconds to milliseconds, truncating the fraction. For a
     * collage target it uses the shorter of that and the collage's timeline span, so a 6.5 s scene
     * with a collage from 2.0 to 5.0 s gives min(6500, 3000) = 3000. Both the picker and the
     * recorder take this as their limit.
     */
    private int getMaxDurationMs() {
        int sceneDuration = (int) (scene.getDuration() * 1000);
        if (target instanceof CollageInfo) {
            CollageInfo collageInfo = (CollageInfo) target;
            return Math.min(sceneDuration, (int) ((collageInfo.getMediaObject().getTimelineTo() - collageInfo.getMediaObject().getTimelineFrom()) * 1000));
        }
        return sceneDuration;
    }

    /**
     * Builds the list adapter and fills it straight away, which is why `scene` and `collages` must
     * already be set.
     */
    private void initViews() {
        completeView = rootView.findViewById(R.id.tv_complete);
        mediaList = rootView.findViewById(R.id.rvMedia);
        closeView = rootView.findViewById(R.id.img_close);
        adapter = new ReplaceBookAdapter(requireContext(), Glide.with(this));
        mediaList.setAdapter(adapter);
        adapter.setListener((view, position, item) -> {
            onMediaItemClick(view, position, item);
        });
        refreshMediaList();
    }

    /**
     * Rebuilds the rows from scratch each time, so they show the current media after a replacement
     * or when the fragment is shown again.
     */
    private void refreshMediaList() {
        items.clear();
        items.add(new CommentInfo(scene.getAllMedia().get(0), ReplaceType.TypeScene));
        for (CollageInfo info : collages) {
            items.add(new CommentInfo(info.getMediaObject(), ReplaceType.TypePip));
        }
        adapter.setItems(items);
    }

    /**
     * Picks the target from the row position, using 0 for the scene and position - 1 for collages,
     * and tells the popup whether the media is video.
     */
    private void onMediaItemClick(View v, int position, CommentInfo commentInfo) {
        boolean isVideo;
        if (position == 0) {
            target = scene;
            isVideo = scene.getAllMedia().get(0).getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
        } else {
            CollageInfo collageInfo = collages.get(position - 1);
            target = collageInfo;
            isVideo = collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
        }
        showMediaPopup(v, isVideo);
    }

    /**
     * Recorder results arrive here and are handled like picker intents.
     */
    private void onRecordResult(ActivityResult result) {
        if (result != null) {
            onPickerResult(result.getResultCode(), result.getData());
        }
    }

    /**
     * Ignores a null list, for example when the picker is cancelled.
     */
    private void onPickedMedia(List list) {
        if (list != null) {
            onPickedPaths(list);
        }
    }

    private void onCropResult(CropMediaContract.CropMediaResult result) {
        if (result != null) {
            applyCropResult(result);
        }
    }

    /**
     * Adds an empty arguments bundle; all state comes in later through the public fields and
     * setHost.
     */
    public static ModifySceneFragment newInstance() {
        ModifySceneFragment fragment = new ModifySceneFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Reached only from onCropResult with a non-null result. It unpacks the fields and notifies
     * the host only when applyCrop found a target.
     */
    private void applyCropResult(@Nullable CropMediaContract.CropMediaResult result) {
        RectF cropTransformInfo = result.showRectF;
        RectF backup = result.clipRectF;
        int angle = result.angle;
        FlipType flipType = result.flipType;
        float startTime = result.startTime;
        if (!applyCrop(backup, cropTransformInfo, angle, flipType, startTime)) {
            return;
        }
        host.onApply();
    }

    /**
     * On RESULT_OK it takes the picture path extra and falls back to the video path extra when
     * that is empty, and returns if neither is present. An InvalidArgumentException from
     * MediaObject is printed and leaves the media unchanged. Result code 10 reopens the media
     * picker.
     */
    private void onPickerResult(int code, @Nullable Intent data) {
        if (code == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            String path = data.getStringExtra("intent_key_picture_path");
            if (TextUtils.isEmpty(path)) {
                path = data.getStringExtra("intent_key_video_path");
            }
            if (path == null) {
                return;
            }
            try {
                MediaObject mediaObject = new MediaObject(path);
                replaceMedia(mediaObject);
                refreshMediaList();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else if (code == 10) {
            onReplace();
        }
    }

    /**
     * Only the first picked path is used, and an empty list changes nothing.
     */
    private void onPickedPaths(List<String> paths) {
        if (paths == null || paths.size() <= 0) {
            return;
        }
        try {
            MediaObject mediaObject = new MediaObject(paths.get(0));
            replaceMedia(mediaObject);
            refreshMediaList();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private void removeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Builds the collage's new media from the picked one through MediaCopyUtils, with the host's
     * aspect ratio and effects, then binds it to this scene before it is set on the collage.
     */
    private void replaceCollageMedia(MediaObject mediaObject, CollageInfo collageInfo, boolean keepScene) {
        MediaObject collageMedia = MediaCopyUtils.copyCollageMedia(
                mediaObject,
                collageInfo,
                keepScene,
                host.getAspectRatio(),
                host.getEffects());
        collageMedia.setBindScene(scene);
        collageInfo.setMedia(collageMedia, null);
    }

    /**
     * The old media is captured before the list is cleared, because its path is still needed for
     * tagSceneSource after the swap. After the scene holds only the new media, the editor's word
     * list is bound again to the view model's scenes.
     */
    private void replaceSceneMedia(MediaObject mediaObject) {
        MediaObject sceneMedia = scene.getAllMedia().get(0);
        MediaCopyUtils.copyPropertiesWithClip(mediaObject, sceneMedia, true, host.getAspectRatio());
        scene.getAllMedia().clear();
        scene.addMedia(mediaObject);
        bookViewModel.tagSceneSource(scene, sceneMedia.getMediaPath());
        MediaCopyHelper.bindScenes(bookViewModel.getEditor().getWordList(), bookViewModel.getScenes());
    }

    /**
     * Clears volumeFragment, so the next onVolume builds a new panel instead of reusing the
     * removed one.
     */
    private void hideChildPage() {
        findView(R.id.mainContent).setVisibility(View.VISIBLE);
        findView(R.id.fragmentChild).setVisibility(View.GONE);
        removeFragment(currentFragment);
        volumeFragment = null;
        currentFragment = null;
    }

    private void showMediaPopup(View anchor, boolean isVideo) {
        popupHelper.show(requireContext(), anchor, isVideo, false, this);
    }

    /**
     * A Scene target goes to the scene path, and any other target is cast to CollageInfo.
     */
    private void replaceMedia(MediaObject mediaObject) {
        if (target instanceof Scene) {
            replaceSceneMedia(mediaObject);
        } else {
            replaceCollageMedia(mediaObject, (CollageInfo) target, true);
        }
        host.onApply();
    }

    public void bindClicks() {
        completeView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    public void setHost(SceneEditHost host) {
        this.host = host;
    }

    /**
     * Opens the media picker, capped at the current maximum duration in milliseconds.
     */
    @Override
    public void onReplace() {
        selectMediaLauncher.launch(new SelectMediaContract.SelectMediaInput(
                0,
                false,
                getMaxDurationMs(),
                false,
                true));
    }

    @Override
    public void onText() {
    }

    @Override
    public void onRecord() {
        // The recorder gets the same duration cap as the picker, and its result comes back through
        // onRecordResult.
        recorderLauncher.launch(RecorderActivity.createTemplateIntent(requireActivity(), -1, getMaxDurationMs()));
    }

    /**
     * The volume panel is created lazily and reused until hideChildPage clears it. Its pause
     * callback pauses the editor's video, and its confirm callback closes the child page.
     */
    @Override
    public void onVolume() {
        if (volumeFragment == null) {
            volumeFragment = VolumeNewFragment.newInstance();
            volumeFragment.setListener(new VolumeNewFragment.VolumeListener() {
                @Override
                public void onPause() {
                    videoHost.onVideoPause();
                }

                @Override
                public void onSure() {
                    hideChildPage();
                }
            });
        }
        if (target instanceof Scene) {
            volumeFragment.setScene((Scene) target);
        } else if (target instanceof CollageInfo) {
            volumeFragment.setCollageInfo((CollageInfo) target);
        } else {
            // Without a target nothing is shown.
            return;
        }
        showChildPage(volumeFragment);
    }

    /**
     * Hands the crop screen a working copy of the target media inside a new scene, with its
     * animations, effects and mask removed. A second copy, `lastObject`, goes along unchanged. The
     * original media is left untouched until applyCrop writes the result back.
     */
    @Override
    public void onCrop() {
        MediaObject orgMedia;
        if (target instanceof Scene) {
            orgMedia = ((Scene) target).getAllMedia().get(0);
        } else if (target instanceof CollageInfo) {
            orgMedia = ((CollageInfo) target).getMediaObject();
        } else {
            orgMedia = null;
        }

        if (orgMedia == null) {
            showMessage(getString(R.string.unknown_mistake));
            return;
        }

        MediaObject lastObject = orgMedia.copy();
        MediaObject mediaObject = lastObject.copy();
        VirtualVideo.createScene().addMedia(mediaObject);
        mediaObject.setAnimation_2(2, 0, 0);
        mediaObject.setAnimation_2(1, 0, 0);
        mediaObject.setEffectInfos(null);
        mediaObject.setMaskObject(null);
        mediaObject.setAnimationList_2(null);
        cropLauncher.launch(new CropMediaContract.CropMediaInput(
                mediaObject,
                TimeUtils.secondsToMs(mediaObject.getDurationNoneSpeed()),
                lastObject,
                host.getAspectRatio(),
                host.getContainer().getWidth(),
                host.getContainer().getHeight()));
    }

    /**
     * Returns -1 when a visible child page was closed, meaning the back press was used here;
     * otherwise the base class decides.
     */
    @Override
    public int onBackPressed2() {
        if (currentFragment != null && currentFragment.isVisible()) {
            hideChildPage();
        } else {
            return super.onBackPressed2();
        }
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement EditorView, or this cast throws ClassCastException.
        videoHost = (EditorView) context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_complete) {
            host.onComplete();
        } else if (v.getId() == R.id.img_close) {
            host.onClose();
        }
    }

    /**
     * All three launchers are registered here, before the fragment starts, and each routes its
     * result to its own handler. initViews needs the view model, and bindClicks needs the views it
     * finds.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        popupHelper = new MediaMenuPopup();
        bookViewModel = new ViewModelProvider(requireActivity()).get(BookViewModel.class);
        rootView = inflater.inflate(R.layout.vemultitrack_book_fragment_scene_media_modify, container, false);
        recorderLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onRecordResult(result));
        selectMediaLauncher = registerForActivityResult(new SelectMediaContract(),
                list -> onPickedMedia(list));
        cropLauncher = registerForActivityResult(new CropMediaContract(),
                result -> onCropResult(result));
        initViews();
        bindClicks();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the list when shown again, since the media may have changed elsewhere while it
        // was hidden.
        if (!hidden) {
            refreshMediaList();
        }
    }

    /**
     * Receives applied changes and the close and complete actions, and supplies the aspect ratio,
     * effects and container size used for replacement and cropping.
     */
    public interface SceneEditHost {

        void onApply();

        void onClose();

        void onComplete();

        ArrayList<ExtEffectInfo> getEffects();

        float getAspectRatio();

        ViewGroup getContainer();
    }
}
