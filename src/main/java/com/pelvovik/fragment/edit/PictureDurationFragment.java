/*
 * Sets how long a still image lasts, either for the current scene or for a collage item supplied
 * through setCollageInfo. The target is chosen by setCollageInfo or by reset. updateViews binds
 * the target's first media object to the thumbnail and slider. Slider drags change that one
 * object's duration live. On release the code reflows the timeline or collage depending on the
 * param-handler mode. Confirming with the checkbox ticked copies the duration to every non-motion
 * still image in the scenes or the collage list.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.ThumbNailView;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

import app.edit.data.ParamHandler;

import app.edit.callback.EditorView;

import app.media.TimeUtils;
import app.media.AppInitializer;

/****
 * PictureDurationFragment
 *
 */
public class PictureDurationFragment extends BaseFragment {

    private EditorView host;
    private ThumbNailView thumbView;
    private View mask;
    private CheckBox checkBox;
    private ExtSeekBar2 durationSeekBar;

    private Scene scene;//场景时使用
    /**
     * The item being edited, taken by updateViews from the scene's first media or from the collage
     * item.
     */
    private MediaObject mediaObject;
    private CollageInfo collageInfo;

    private float maxDuration = 120f;//最大时长
    /**
     * Makes the prompt appear once per showing; reset in onHiddenChanged.
     */
    private boolean isShow = false;
    private boolean isPad = false;

    /**
     * The duration already set on the edited object becomes the value applied to all matching
     * images.
     */
    private void applyDuration() {
        float duration = mediaObject.getDuration();
        if (scene != null) {
            AppInitializer.setSceneDuration(duration);

            // ret accumulates the lengths of earlier scenes, and frame lands mid-way through the
            // edited one; e.g. a first scene of 2 and a new duration of 4 give frame 2 + 2 = 4.
            float frame = 0;
            float ret = 0;
            List<Scene> scenes = host.getSceneList();
            for (Scene mBean : scenes) {
                // Only the first media of each scene is checked.
                MediaObject object = mBean.getAllMedia().get(0);

                if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !object.isMotionImage()) {
                    object.setIntrinsicDuration(duration);
                    if (mediaObject.getId() == object.getId()) {
                        frame = duration / 2 + ret;
                    }
                }
                ret += mBean.getDuration();
            }
            host.setLoopEnabled(true);
            host.onSeekTo(TimeUtils.toFrame(frame), true);
            host.showShelter();

        } else if (collageInfo != null) {
            AppInitializer.setCollageDuration(duration);
            ArrayList<CollageInfo> collageList = host.getParamHandler().getCollageList();
            for (CollageInfo info : collageList) {
                MediaObject object = info.getMediaObject();
                if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !object.isMotionImage()) {
                    object.setIntrinsicDuration(duration);
                    // For collage items each range end is also moved to start plus the new
                    // duration.
                    object.setTimelineRange(object.getTimelineFrom(), object.getTimelineFrom() + duration);
                }
            }
            DataManager.updateCollage(host.getEditorVideo(), collageList);
        }
    }

    private void refresh() {
        // With no collage item set, reset picks the current scene as the target.
        if (collageInfo == null)
            reset();
        updateViews();
    }

    private void initViews() {
        thumbView = (ThumbNailView) findView(R.id.thumb);
        mask = findView(R.id.mask);

        durationSeekBar = (ExtSeekBar2) findView(R.id.sb_duration);
        durationSeekBar.setMin(true);
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int[] locs;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    showHint();
                    // Maps the slider linearly onto 0..maxDuration with a 0.1 floor; e.g. progress
                    // 250 of max 1000 with maxDuration 120 gives 30.
                    float duration = Math.max(progress * 1.0f / durationSeekBar.getMax() * maxDuration, 0.1f);
                    if (scene != null) {
                        mediaObject.setIntrinsicDuration(duration);
                    } else if (collageInfo != null) {
                        mediaObject.setIntrinsicDuration(duration);
                        mediaObject.setTimelineRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineFrom() + duration);
                    }
                    thumbView.fresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int mode = host.getParamHandler().getMode();
                // locs is recorded only in mode 1 with a scene, the same condition under which
                // onStopTrackingTouch reads it.
                if (mode == 1 && scene != null) {
                    host.onVideoPause();
                    locs = host.getLocation();
                }
            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int mode = host.getParamHandler().getMode();
                if (mode == 1) {
                    if (scene != null) {
                        // The scene timeline is rebuilt, then playback seeks to locs[0] plus the
                        // new length minus 50 when that is under locs[1] minus 50, and otherwise
                        // stays at the current position.
                        host.getEditorVideo().updateSceneTimeline(scene, true);
                        int seek = TimeUtils.toFrame(mediaObject.getDuration());
                        host.updateBounds(false, null);
                        if ((locs[0] + seek < locs[1] - 50)) {
                            host.onSeekTo(locs[0] + seek - 50, true);
                        } else {
                            host.onSeekTo(host.getCurrentPosition(), true);
                        }
                    }
                } else if (mode == 5) {
                    if (collageInfo != null) {
                        int seek = TimeUtils.toFrame(mediaObject.getTimelineTo());
                        // If the playhead is past the item's new end, it moves to 50 before that
                        // end.
                        if (seek < host.getCurrentPosition())
                            host.onSeekTo(seek - 50, false);
                        DataManager.upInsertCollage(host.getEditorVideo(), collageInfo);
                        host.showShelter();
                    }
                }
            }
        });
    }

    private void onSureClick(View v) {
        // The duration goes to all images only when the checkbox is ticked; either way the
        // fragment then clears its target.
        if (checkBox.isChecked()) {
            applyDuration();
        }
        onBackPressed2();
    }

    public static PictureDurationFragment newInstance() {
        return new PictureDurationFragment();
    }

    private void showHint() {
        if (!isShow) {
            ParamHandler paramHandler = host.getParamHandler();
            int mode = paramHandler.getMode();
            if (mode == 1) {
                paramHandler.showPrompt(getString(R.string.prompt_adjust_duration), 1);
            } else if (mode == 5) {
                if (collageInfo != null)
                    paramHandler.showPrompt(getString(R.string.prompt_adjust_duration), 5);
            }
            isShow = true;
        }
    }

    /**
     * Does nothing before the views exist. Video scenes show the mask and hide the checkbox; with
     * no target at all, it returns before touching the slider.
     */
    private void updateViews() {
        if (mask == null) return;
        float duration;
        if (scene != null) {
            mediaObject = scene.getAllMedia().get(0);
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                mask.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            } else {
                mask.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
            }
            // The slider range grows to fit durations longer than 120.
            maxDuration = Math.max(mediaObject.getDuration(), 120f);
            duration = mediaObject.getDuration();
        } else {
            if (collageInfo != null) {
                mask.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                mediaObject = collageInfo.getMediaObject();
                duration = collageInfo.getMediaObject().getDuration();
            } else {
                mask.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                return;
            }
        }
        thumbView.setMediaObject(collageInfo != null, mediaObject);
        // With maxDuration 120 the proportion is about 8.33; the progress is the duration's share
        // of the slider max.
        durationSeekBar.setProportion(1000f / maxDuration);
        durationSeekBar.setProgress((int) (duration / maxDuration * durationSeekBar.getMax()));
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        // Clearing scene makes updateViews take the collage branch.
        scene = null;
        this.collageInfo = collageInfo;
    }

    @Override
    public int onBackPressed2() {
        // Dropping both targets means the next refresh or reset must pick a new one.
        collageInfo = null;
        scene = null;
        host.setLocked(false);
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_picture_duration, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_picture_duration, container, false);
        }
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        TextView title = (TextView) findView(R.id.tvTitle);
        title.setText(R.string.vemultitrack_picture_duration);
        checkBox = (CheckBox) findView(R.id.cbApplyAll2);
        initViews();
        refresh();
        return rootView;
    }

    @Override
    public void reset() {
        if (host != null && host.isPlayable()) {
            int mode = host.getParamHandler().getMode();
            if (mode == 1) {
                collageInfo = null;
                scene = host.getCurrentScene();
            }
        }
        updateViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each re-showing starts with the checkbox unticked and the prompt re-armed.
            if (checkBox != null) {
                checkBox.setChecked(false);
            }
            isShow = false;
            updateViews();
        }
    }
}
