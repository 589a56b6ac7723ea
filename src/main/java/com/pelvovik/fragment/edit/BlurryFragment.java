/*
 * Lets the user pick and tune an edges, Gaussian or radial blur for one media object, either the
 * first media of the current scene or a collage's media. The slider listeners map each slider's
 * progress to the range 0 to 1 and pass it to one of the three apply methods. Those methods update
 * the media's blur config and then send it through applyBlurConfig to the controller as a
 * keyframe. The fragment opens an edit on the host's parameter handler when a target is chosen
 * (edit mode 1 for the scene media, 5 for a collage). onBackPressed2 commits that edit or cancels
 * it, depending on userAdjusted.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.models.BlurKeyframe;
import com.vecore.models.MediaObject;
import com.vecore.models.VisualFilterConfig;

import app.edit.data.EditDataHelper;

import app.edit.callback.DebouncedClickListener;
import app.edit.callback.EditorView;

/**
 * 模糊
 */
public class BlurryFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the attaching context, so the activity must implement EditorView.
     */
    private EditorView host;
    /**
     * Created in onCreateView. Every blur change reaches the preview through it.
     */
    private EditDataHelper controller;
    /**
     * Chooses which slider panel refreshControls shows. syncModeWithBlur and the mode radio group
     * keep it in step with the media's blur type.
     */
    private BlurMode blurMode = BlurMode.EDGES;
    private LinearLayout radialLayout;
    private LinearLayout edgesLayout;
    private LinearLayout gaussianLayout;
    private ExtSeekBar2 gaussianSeekBar;
    private ExtSeekBar2 edgesInnerRadiusSeekBar;
    private ExtSeekBar2 edgesStrengthSeekBar;
    private ExtSeekBar2 edgesCenterXSeekBar;
    private ExtSeekBar2 edgesCenterYSeekBar;
    /**
     * Radial sliders. The edges branch of refreshControls also reads the max of three of these
     * when it scales its values.
     */
    private ExtSeekBar2 radialStrengthSeekBar;
    private ExtSeekBar2 radialCenterXSeekBar;
    private ExtSeekBar2 radialCenterYSeekBar;
    private RadioGroup modeGroup;
    /**
     * Set by user slider moves and by resetBlur. It decides between commit and cancel in onBackPressed2.
     */
    private boolean userAdjusted = false;
    /**
     * Non-null only while a collage is being edited. applyBlurConfig and onBackPressed2 use it to
     * choose between collage and scene handling.
     */
    private CollageInfo collageInfo;
    /**
     * The media whose blur config is edited. It is cleared in onBackPressed2, and every apply
     * method returns early while it is null.
     */
    private MediaObject mediaObject;
    /**
     * Read once in onCreateView to pick the tablet or phone layout.
     */
    private boolean isPad = false;

    private enum BlurMode {
        EDGES,
        GAUSSIAN,
        RADIAL
    }

    /**
     * Copies type, intensity, inner radius and center of the config into a new keyframe. A null
     * config sends null instead of a keyframe. A scene media keyframe is placed at the host's
     * current playback position, while the collage call takes no position.
     */
    private void applyBlurConfig(MediaObject mediaObject, VisualFilterConfig.BlurConfig blurConfig) {
        if (blurConfig == null) {
            if (collageInfo != null) {
                controller.applyCollageBlur(collageInfo, null);
            } else {
                controller.applyMediaBlur(mediaObject, null, host.getCurrentPosition());
            }
        } else {
            BlurKeyframe keyframe = new BlurKeyframe(blurConfig.getBlurType());
            keyframe.setIntensity(blurConfig.getIntensity());
            keyframe.setInnerRadius(blurConfig.getInnerRadius());
            keyframe.setCenterPointF(blurConfig.getCenterPointF());
            if (collageInfo != null) {
                controller.applyCollageBlur(collageInfo, keyframe);
            } else {
                controller.applyMediaBlur(mediaObject, keyframe, host.getCurrentPosition());
            }
        }
    }

    /**
     * A negative value leaves that parameter unchanged; all negative removes the blur.
     */
    private void applyEdgesBlur(MediaObject mediaObject, float innerRadius, float strength, float centerX, float centerY) {
        // Slider callbacks can fire after onBackPressed2 has cleared the target, so a null media
        // is ignored.
        if (mediaObject == null) {
            return;
        }
        VisualFilterConfig.BlurConfig blurConfig = null;
        // Only all four being negative counts as a reset. A single slider passes -1 for the other
        // three, so one slider move never removes the blur.
        boolean isReset = strength < 0 && innerRadius < 0 && centerX < 0 && centerY < 0;
        if (isReset) {
            mediaObject.setBlurConfig(null);
        } else {
            blurConfig = mediaObject.getBlurConfig();
            // An existing config is kept only when it is already an edges blur. Otherwise a fresh
            // one is built, and parameters passed as -1 stay at the new config's defaults.
            if (blurConfig == null || blurConfig.getBlurType() != VisualFilterConfig.BlurConfig.BlurType.EDGES) {
                blurConfig = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.EDGES);
            }
            if (strength >= 0) {
                blurConfig.setIntensity(strength);
            }
            if (innerRadius >= 0) {
                blurConfig.setInnerRadius(innerRadius);
            }
            if (centerX >= 0) {
                // Each center axis is set with the other axis read back from the config. For
                // example, centerX 0.3 with a stored center of (0.5, 0.7) gives (0.3, 0.7).
                blurConfig.setCenterPointF(centerX, blurConfig.getCenterPointF().y);
            }
            if (centerY >= 0) {
                blurConfig.setCenterPointF(blurConfig.getCenterPointF().x, centerY);
            }
            // Stored on the media before applying, so refreshControls and syncModeWithBlur later
            // read the same config back.
            mediaObject.setBlurConfig(blurConfig);
        }
        applyBlurConfig(mediaObject, blurConfig);
    }

    private void applyGaussianBlur(MediaObject mediaObject, float strength) {
        if (mediaObject == null) {
            return;
        }
        VisualFilterConfig.BlurConfig blurConfig = null;
        // A negative strength removes the blur. No caller in this class passes one, because slider
        // values are 0 or more.
        if (strength < 0) {
            mediaObject.setBlurConfig(null);
        } else {
            blurConfig = mediaObject.getBlurConfig();
            if (blurConfig == null || blurConfig.getBlurType() != VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN) {
                blurConfig = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN);
            }
            blurConfig.setIntensity(strength);
            mediaObject.setBlurConfig(blurConfig);
        }
        applyBlurConfig(mediaObject, blurConfig);
    }

    /**
     * Works like applyEdgesBlur without an inner radius: all three values negative clears the
     * blur, and any negative value keeps the stored one.
     */
    private void applyRadialBlur(MediaObject mediaObject, float strength, float centerX, float centerY) {
        if (mediaObject == null) {
            return;
        }
        VisualFilterConfig.BlurConfig blurConfig = null;
        boolean isReset = strength < 0 && centerX < 0 && centerY < 0;
        if (isReset) {
            mediaObject.setBlurConfig(null);
        } else {
            blurConfig = mediaObject.getBlurConfig();
            // Switching from another blur type starts a new radial config, so earlier parameters
            // of that other type are not carried over.
            if (blurConfig == null || blurConfig.getBlurType() != VisualFilterConfig.BlurConfig.BlurType.RADIAL) {
                blurConfig = new VisualFilterConfig.BlurConfig(VisualFilterConfig.BlurConfig.BlurType.RADIAL);
            }
            if (strength >= 0) {
                blurConfig.setIntensity(strength);
            }
            if (centerX >= 0) {
                blurConfig.setCenterPointF(centerX, blurConfig.getCenterPointF().y);
            }
            if (centerY >= 0) {
                blurConfig.setCenterPointF(blurConfig.getCenterPointF().x, centerY);
            }
            mediaObject.setBlurConfig(blurConfig);
        }
        applyBlurConfig(mediaObject, blurConfig);
    }

    /**
     * isSetProgress copies the media's stored blur values into the sliders. Without it, only the
     * panel visibility is updated.
     */
    private void refreshControls(boolean isSetProgress) {
        // The layouts are found in initViews, so before that there is nothing to update.
        if (edgesLayout == null) {
            return;
        }
        if (mediaObject != null && isSetProgress) {
            VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
            if (blurConfig != null) {
                VisualFilterConfig.BlurConfig.BlurType type = blurConfig.getBlurType();
                if (type == VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN) {
                    // Stored values are fractions of 1, so progress is value times max. For
                    // example, intensity 0.25 with max 100 gives progress 25, and the int cast
                    // truncates.
                    gaussianSeekBar.setProgress((int) (blurConfig.getIntensity() / 1.f * gaussianSeekBar.getMax()));
                } else if (type == VisualFilterConfig.BlurConfig.BlurType.RADIAL) {
                    radialStrengthSeekBar.setProgress((int) (blurConfig.getIntensity() / 1.f * radialStrengthSeekBar.getMax()));
                    radialCenterXSeekBar.setProgress((int) (blurConfig.getCenterPointF().x / 1.f * radialCenterXSeekBar.getMax()));
                    radialCenterYSeekBar.setProgress((int) (blurConfig.getCenterPointF().y / 1.f * radialCenterYSeekBar.getMax()));
                } else {
                    edgesStrengthSeekBar.setProgress((int) (blurConfig.getIntensity() / 1.f * radialStrengthSeekBar.getMax()));
                    edgesInnerRadiusSeekBar.setProgress((int) (blurConfig.getInnerRadius() / 1.f * edgesInnerRadiusSeekBar.getMax()));
                    edgesCenterXSeekBar.setProgress((int) (blurConfig.getCenterPointF().x / 1.f * radialCenterXSeekBar.getMax()));
                    edgesCenterYSeekBar.setProgress((int) (blurConfig.getCenterPointF().y / 1.f * radialCenterYSeekBar.getMax()));
                }
            } else {
                // With no blur, strengths drop to 0 while centers and inner radius go to progress
                // 50. resetBlur uses the same values.
                gaussianSeekBar.setProgress(0);
                radialStrengthSeekBar.setProgress(0);
                radialCenterXSeekBar.setProgress(50);
                radialCenterYSeekBar.setProgress(50);
                edgesStrengthSeekBar.setProgress(0);
                edgesInnerRadiusSeekBar.setProgress(50);
                edgesCenterXSeekBar.setProgress(50);
                edgesCenterYSeekBar.setProgress(50);
            }
        }
        // Exactly one of the three panels is visible at a time.
        if (blurMode == BlurMode.EDGES) {
            edgesLayout.setVisibility(View.VISIBLE);
            gaussianLayout.setVisibility(View.GONE);
            radialLayout.setVisibility(View.GONE);
        } else if (blurMode == BlurMode.GAUSSIAN) {
            edgesLayout.setVisibility(View.GONE);
            gaussianLayout.setVisibility(View.VISIBLE);
            radialLayout.setVisibility(View.GONE);
        } else if (blurMode == BlurMode.RADIAL) {
            edgesLayout.setVisibility(View.GONE);
            gaussianLayout.setVisibility(View.GONE);
            radialLayout.setVisibility(View.VISIBLE);
        } else {
            edgesLayout.setVisibility(View.VISIBLE);
            gaussianLayout.setVisibility(View.GONE);
            radialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Edit mode 1 is the main track, 5 is a collage.
     */
    private void syncParamState() {
        // Mode 1 goes through reset, which opens the edit and picks the scene's first media. Mode
        // 5 reopens the collage edit and keeps the media set by setCollageInfo.
        if (host.getParamHandler().getEditMode() == 1) {
            reset();
        } else if (host.getParamHandler().getEditMode() == 5) {
            if (host != null) {
                host.getParamHandler().beginEdit(getString(R.string.vemultitrack_blurry), 5);
            }
        }
        // In mode 1 reset has already refreshed once, so this second call repeats the same sync.
        refreshFromMedia();
    }

    private void initViews() {
        // The shared apply-all button is reused here as the blur reset button.
        TextView btnApplyAll = findView(R.id.btnApplyAll);
        btnApplyAll.setText(getString(R.string.reset));
        btnApplyAll.setVisibility(View.VISIBLE);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_phone_reset);
        if (drawable != null) {
            // setCompoundDrawables draws nothing for a drawable without bounds, so its intrinsic
            // size is set first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        btnApplyAll.setCompoundDrawables(drawable, null, null, null);
        btnApplyAll.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                resetBlur();
            }
        });
        radialLayout = findView(R.id.ll_radial);
        edgesLayout = findView(R.id.ll_edges);
        gaussianLayout = findView(R.id.ll_gaussian);
        gaussianSeekBar = findView(R.id.sb_gaussian);
        gaussianSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from refreshControls and resetBlur report
                // fromUser false, so they neither re-apply the blur nor mark the edit as changed.
                if (fromUser) {
                    // Marks the edit for commit when the fragment is closed.
                    userAdjusted = true;
                    // Maps progress to the range 0 to 1. For example, 40 of max 100 gives 0.4. The
                    // trailing multiply by 1 leaves the value unchanged.
                    float prog = (progress * 1.0f / seekBar.getMax()) * 1.0f;
                    applyGaussianBlur(mediaObject, prog);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        /*边缘模糊*/
        edgesInnerRadiusSeekBar = findView(R.id.sb_edges_innerRadius);
        edgesStrengthSeekBar = findView(R.id.sb_edges_strength);
        edgesCenterXSeekBar = findView(R.id.sb_edges_center_x);
        edgesCenterYSeekBar = findView(R.id.sb_edges_center_y);
        edgesInnerRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userAdjusted = true;
                    float prog = (progress * 1.0f / seekBar.getMax()) * 1.0f;
                    // Only the inner radius changes, and the -1 arguments keep the other edges
                    // parameters as stored.
                    applyEdgesBlur(mediaObject, prog, -1, -1, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        edgesStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userAdjusted = true;
                    float prog = (progress * 1.0f / seekBar.getMax()) * 1.0f;
                    applyEdgesBlur(mediaObject, -1, prog, -1, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        edgesCenterXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userAdjusted = true;
                    float prog = (progress * 1.0f / seekBar.getMax()) * 1.0f;
                    applyEdgesBlur(mediaObject, -1, -1, prog, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        edgesCenterYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userAdjusted = true;
                    float prog = (progress * 1.0f / seekBar.getMax()) * 1.0f;
                    applyEdgesBlur(mediaObject, -1, -1, -1, prog);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        /*径向模糊*/
        radialStrengthSeekBar = findView(R.id.sb_radial_strength);
        radialCenterXSeekBar = findView(R.id.sb_redial_center_x);
        radialCenterYSeekBar = findView(R.id.sb_redial_center_y);
        radialStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userAdjusted = true;
                    float prog = (progress * 1.0f / seekBar.getMax()) * 1.0f;
                    // Only strength changes, and the stored center is kept.
                    applyRadialBlur(mediaObject, prog, -1, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        radialCenterXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userAdjusted = true;
                    float prog = (progress * 1.0f / seekBar.getMax()) * 1.0f;
                    applyRadialBlur(mediaObject, -1, prog, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        radialCenterYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    userAdjusted = true;
                    float prog = (progress * 1.0f / seekBar.getMax()) * 1.0f;
                    applyRadialBlur(mediaObject, -1, -1, prog);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        modeGroup = findView(R.id.rgMenu);
        // Switching mode applies the whole panel from its current slider values. Because the type
        // changes, the apply method builds a new config, so the previous blur type is replaced. It
        // does not set userAdjusted.
        modeGroup.setOnCheckedChangeListener((group, id) -> {
            // syncModeWithBlur's check call also reaches this listener when it changes the
            // selection, and the blur is then re-applied from the sliders that refreshControls has
            // just set.
            if (id == R.id.btn_edges) {
                blurMode = BlurMode.EDGES;
                float innerRadius = (edgesInnerRadiusSeekBar.getProgress() * 1.f / edgesInnerRadiusSeekBar.getMax());
                float strength = (edgesStrengthSeekBar.getProgress() * 1.f / edgesStrengthSeekBar.getMax());
                float centerX = (edgesCenterXSeekBar.getProgress() * 1.f / edgesCenterXSeekBar.getMax());
                float centerY = (edgesCenterYSeekBar.getProgress() * 1.f / edgesCenterYSeekBar.getMax());
                applyEdgesBlur(mediaObject, innerRadius, strength, centerX, centerY);
            } else if (id == R.id.btn_gaussian) {
                blurMode = BlurMode.GAUSSIAN;
                float strength = (gaussianSeekBar.getProgress() * 1.f / gaussianSeekBar.getMax());
                applyGaussianBlur(mediaObject, strength);
            } else if (id == R.id.btn_radial) {
                blurMode = BlurMode.RADIAL;
                float strength = (radialStrengthSeekBar.getProgress() * 1.f / radialStrengthSeekBar.getMax());
                float centerX = (radialCenterXSeekBar.getProgress() * 1.f / radialCenterXSeekBar.getMax());
                float centerY = (radialCenterYSeekBar.getProgress() * 1.f / radialCenterYSeekBar.getMax());
                applyRadialBlur(mediaObject, strength, centerX, centerY);
            }
            // Only the visibility needs updating here. Passing false keeps the sliders where the
            // user left them.
            refreshControls(false);
        });
    }

    /**
     * The confirm button takes the same commit-or-cancel path as going back.
     */
    private void onSureClicked(View view) {
        onBackPressed2();
    }

    /**
     * Any stored type other than radial or edges selects the Gaussian panel. No config falls back
     * to edges, matching the default blurMode.
     */
    private void syncModeWithBlur() {
        VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
        if (blurConfig != null) {
            if (blurConfig.getBlurType() == VisualFilterConfig.BlurConfig.BlurType.RADIAL) {
                blurMode = BlurMode.RADIAL;
                modeGroup.check(R.id.btn_radial);
            } else if (blurConfig.getBlurType() == VisualFilterConfig.BlurConfig.BlurType.EDGES) {
                blurMode = BlurMode.EDGES;
                modeGroup.check(R.id.btn_edges);
            } else {
                blurMode = BlurMode.GAUSSIAN;
                modeGroup.check(R.id.btn_gaussian);
            }
        } else {
            blurMode = BlurMode.EDGES;
            modeGroup.check(R.id.btn_edges);
        }
    }

    /**
     * Takes no arguments. The target comes later from reset or setCollageInfo.
     */
    public static BlurryFragment newInstance() {
        return new BlurryFragment();
    }

    /**
     * Clears the blur on the media and through the controller. Only the visible mode's sliders
     * return to defaults, and the other panels keep their positions. userAdjusted is set so the
     * reset is committed.
     */
    private void resetBlur() {
        // The controller is told to clear the blur even when there is no media.
        if (mediaObject != null) {
            mediaObject.setBlurConfig(null);
        }
        applyBlurConfig(mediaObject, null);
        userAdjusted = true;
        // This runs before the sliders are reset. It only sets visibility, since passing true
        // would read the now-null config and reset all panels.
        refreshControls(false);
        if (blurMode == BlurMode.GAUSSIAN) {
            gaussianSeekBar.setProgress(0);
        } else if (blurMode == BlurMode.RADIAL) {
            radialStrengthSeekBar.setProgress(0);
            radialCenterXSeekBar.setProgress(50);
            radialCenterYSeekBar.setProgress(50);
        } else if (blurMode == BlurMode.EDGES) {
            edgesStrengthSeekBar.setProgress(0);
            edgesInnerRadiusSeekBar.setProgress(50);
            edgesCenterXSeekBar.setProgress(50);
            edgesCenterYSeekBar.setProgress(50);
        }
    }

    /**
     * No target means nothing to mirror, and the current sliders are left as they are.
     */
    private void refreshFromMedia() {
        if (mediaObject == null) {
            return;
        }
        // The mode check is posted, so it runs after refreshControls below has filled the sliders.
        // Any listener call that check triggers then applies the media's own values, not stale
        // ones.
        modeGroup.post(() -> {
            syncModeWithBlur();
        });
        refreshControls(true);
    }

    /**
     * Retargets the fragment to the collage's media and opens an edit in mode 5. userAdjusted is
     * cleared, so leaving without a slider move or a reset cancels the edit. A null argument only clears
     * collageInfo and keeps the current media.
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        // Assigned before the null check, so passing null still switches the following commit to
        // mode 1.
        this.collageInfo = collageInfo;
        if (collageInfo != null) {
            userAdjusted = false;
            if (host != null) {
                host.getParamHandler().beginEdit(getString(R.string.vemultitrack_blurry), 5);
            }
            // Only the media is retargeted here. The sliders refresh when onHiddenChanged or
            // syncParamState later calls refreshFromMedia.
            mediaObject = collageInfo.getMediaObject();
        }
    }

    /**
     * Commits with the mode that matches the target only if the user moved a slider or reset. Otherwise the
     * edit is cancelled. The target is then cleared and the host unlocked.
     */
    @Override
    public int onBackPressed2() {
        // Only slider moves and resetBlur set this flag. A mode switch alone is cancelled.
        if (userAdjusted) {
            if (collageInfo != null) {
                host.getParamHandler().commitEdit(5);
            } else {
                host.getParamHandler().commitEdit(1);
            }
        } else {
            host.getParamHandler().cancelEdit();
        }
        // Clearing the target makes later slider callbacks do nothing until reset or
        // setCollageInfo sets a new one.
        mediaObject = null;
        collageInfo = null;
        host.setLocked(false);
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.host = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The pad flag comes from the SDK's UI config and is read on every view creation.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_blurry, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_blurry, container, false);
        }
        // Built before initViews and syncParamState, which can already apply blur through the
        // controller.
        controller = new EditDataHelper(host);
        findView(R.id.btnSure).setOnClickListener(v -> {
            onSureClicked(v);
        });
        TextView tvTitle = findView(R.id.tvTitle);
        tvTitle.setText(R.string.vemultitrack_blurry);
        // The views must exist before syncParamState, because reset and refreshFromMedia reach
        // modeGroup and the sliders.
        initViews();
        syncParamState();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The fragment may have been retargeted while hidden, so showing it again re-reads the
        // media's blur.
        if (!hidden) {
            refreshFromMedia();
        }
    }

    @Override
    public void reset() {
        // The base reset runs first. Nothing below happens before onAttach has set host.
        super.reset();
        if (host != null) {
            collageInfo = null;
            // A fresh scene edit starts unchanged, so leaving without adjusting cancels it.
            userAdjusted = false;
            host.getParamHandler().beginEdit(getString(R.string.vemultitrack_blurry), 1);
            // Always edits the first media of the current scene. An empty media list throws
            // IndexOutOfBoundsException.
            mediaObject = host.getCurrentScene().getAllMedia().get(0);
            refreshFromMedia();
        }
    }
}
