/*
 * Sets the noise-suppression level of one editing target from a five-step seek bar. The target is
 * a bound SoundInfo, a bound collage's media object or, when neither is bound, the first media
 * object of the editor's current scene. bindSound and bindCollage each clear the other targets, so
 * only one is active at a time. The first change while the panel is visible saves an undo step.
 * onHiddenChanged clears that flag and re-applies the target each time the fragment is shown
 * again. Closing unlocks the editor, reselects the target on phone layouts and forgets every
 * target.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.edit.ListSeekBarView;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;

import java.util.ArrayList;

import app.edit.callback.EditorView;

public class NoiseFragment extends BaseFragment {
    private EditorView editorCallback;
    private SoundInfo soundInfo;
    private CollageInfo collageInfo;
    private MediaObject mediaObject;

    /**
     * True once an undo step has been saved for the current showing, so dragging through several
     * levels records a single step.
     */
    private boolean isChanging = false;//调参中

    private ListSeekBarView noiseSeekBar;
    private View maskView;
    private boolean isPad = false;

    /**
     * Targets bound before the view existed only stored their reference; this pushes the bound
     * target's level into the new seek bar, or falls back to the current scene.
     */
    private void applyTarget() {
        if (null != soundInfo) {
            bindSound(soundInfo);
        } else if (null != collageInfo) {
            bindCollage(collageInfo);
        } else {
            reset();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_noise, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_noise, container, false);
        }
        findView(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed2();
            }
        });
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_noise);
        initSeekBar();
        applyTarget();
        return rootView;
    }

    private void initSeekBar() {
        maskView = findView(R.id.mask);
        noiseSeekBar = (ListSeekBarView) findView(R.id.lsb_noise);
        ArrayList<String> list = new ArrayList<>();
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        // The five labels map to positions 0 to 4 and position 2 is preselected; the position, not
        // the label, is stored as the level.
        noiseSeekBar.setData(list, 2);
        noiseSeekBar.setTextSize(CoreUtils.dpToPixel(16.0F));
        noiseSeekBar.setSeparation(10);
        noiseSeekBar.setListener(new ListSeekBarView.OnListSeekBarListener() {

            @Override
            public void onChange(int position, String str) {
                onNoiseLevelChanged(position);

            }
        });
    }

    public static NoiseFragment newInstance() {
        return new NoiseFragment();
    }

    /**
     * For example, choosing label "3" gives position 2, and setMusicNsLevel(2) is applied to the
     * active target.
     */
    private void onNoiseLevelChanged(int position) {
        if (!isChanging) {
            isChanging = true;
            if (null != mediaObject) {
                // Each target kind saves its undo step with its own type code: 1 for scene media,
                // 5 for collage, 34 for sound.
                editorCallback.getParamHandler().saveStep(getString(R.string.prompt_adjust_noise), 1);
            } else if (null != collageInfo) {
                editorCallback.getParamHandler().saveStep(getString(R.string.prompt_adjust_noise), 5);
            } else if (null != soundInfo) {

                editorCallback.getParamHandler().saveStep(getString(R.string.prompt_adjust_noise), 34);
            }
        }
        if (null != mediaObject) {
            // Media objects are refreshed after the change; a SoundInfo only stores the new level.
            mediaObject.setMusicNsLevel(position);
            mediaObject.refresh();
        } else if (null != collageInfo) {
            collageInfo.getMediaObject().setMusicNsLevel(position);
            collageInfo.getMediaObject().refresh();
        } else if (null != soundInfo) {

            soundInfo.setMusicNsLevel(position);
        }
    }


    public void bindCollage(CollageInfo the) {
        this.collageInfo = the;
        mediaObject = null;
        soundInfo = null;
        // Before the view exists only the reference is kept, and applyTarget applies it later from
        // onCreateView.
        if (noiseSeekBar != null) {
            maskView.setVisibility(View.GONE);
            noiseSeekBar.setIndex(the.getMediaObject().getMusicNsLevel());
        }
    }


    public void bindSound(SoundInfo the) {
        this.soundInfo = the;
        mediaObject = null;
        collageInfo = null;
        if (noiseSeekBar != null) {
            maskView.setVisibility(View.GONE);
            noiseSeekBar.setIndex(the.getMusicNsLevel());
        }
    }

    @Override
    public int onBackPressed2() {
        // Every close returns -1 and clears all three targets, so the next showing starts from
        // reset unless a bind call comes first.
        editorCallback.setLocked(false);
        if (null != soundInfo && !isPad) {

            editorCallback.selectScene(soundInfo.getId());
        } else if (null != collageInfo && !isPad) {
            editorCallback.selectScene(collageInfo.getId());
        }
        mediaObject = null;
        soundInfo = null;
        collageInfo = null;
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to implement EditorView.
        editorCallback = (EditorView) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clearing isChanging lets the next adjustment save a new undo step.
        if (hidden == false) {
            isChanging = false;
            if (null != soundInfo) {
                bindSound(soundInfo);
            } else if (null != collageInfo) {
                bindCollage(collageInfo);
            } else {
                reset();
            }
        }
    }

    @Override
    public void reset() {
        // Runs only when no sound or collage is bound; it then targets the first media object of
        // the current scene.
        if (null == soundInfo && null == collageInfo) {
            mediaObject = null;
            Scene scene = editorCallback.getCurrentScene();
            if (null != scene && null != noiseSeekBar) {
                mediaObject = scene.getAllMedia().get(0);
                // Image media show the mask view and leave the seek bar's index unchanged; other
                // media load their stored level into it.
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                    noiseSeekBar.setIndex(mediaObject.getMusicNsLevel());
                }
            }
        }

    }


}
