/*
 * Runs the beauty and face-shape panel: it reads the skin-beauty, face-adjustment and extra
 * face-adjustment filters of one media object into float fields, shows them on seek bars, and
 * sends every user change back through BeautyFilterUtils.applyBeauty. One class builds two
 * layouts. On pads, the fourteen face values and five of the six skin levels each get their own
 * bar and label inside a scroll view whose tabs jump to sections. On phones, the six skin levels
 * share one degree bar selected by mode, and the face bars are shown one at a time by tab. The
 * target is the collage media in edit mode 5 and otherwise the first media of the host's current
 * scene; loading it records an undo step and snapshots the values that back, confirm, reset and
 * the press-and-hold compare button keep, drop or restore.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar3;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VisualFilterConfig;

import app.edit.callback.EditorView;

import app.effects.BeautyFilterUtils;

public class BeautyFragment extends BaseFragment {
    private RadioButton faceShapeButton;
    private RadioButton chinButton;
    private RadioButton foreheadButton;
    private RadioButton noseButton;
    private RadioButton smileButton;
    private RadioButton eyeButton;
    private RadioButton mouthButton;
    private RadioButton otherButton;
    private ScrollView scrollView;
    /**
     * Picks which phone group setupPanel shows first: true shows the skin-beauty group with the
     * shared degree bar, false shows the five-senses face group. setBeautyMode changes it and,
     * once attached, also switches the visible group.
     */
    private boolean beautyMode = false;
    /**
     * Becomes true as soon as the user starts dragging any bar, and is cleared on each show and in
     * reset. loadBeautyValues adds an undo step only while it is false, and back and confirm use
     * it to decide whether that step is kept.
     */
    private boolean adjusted = false;

    /**
     * Handles back from the panel, returning -1 on every path. It removes or keeps the undo step
     * that loadBeautyValues added, depending on the layout and on whether anything was adjusted.
     */
    @Override
    public int onBackPressed2() {
        // On pads, back behaves like confirm: an untouched panel drops its undo step, and an
        // adjusted one keeps both the step and the applied changes.
        if (isPad){
            if (!adjusted) {
                 host.getParamHandler().removeUndoStep();
            }
        }else {
            // On phones, back cancels. After an adjustment, the undo step is removed and every
            // level and the face info are restored from the snapshot that loadBeautyValues took,
            // then reapplied.
            if (adjusted) {
                host.getParamHandler().removeUndoStep();
                beautyLevel = savedBeauty;
                whiteningLevel = savedWhitening;
                ruddyLevel = savedRuddy;
                detailLevel = savedDetail;
                bigEyeLevel = savedBigEyes;
                faceLiftLevel = savedFaceLift;
                // savedInfo is set only by loadBeautyValues, so it stays null if nothing was
                // loaded. In that case the face info is left as it is.
                if (savedInfo != null) {
                    // A copy is taken so that later slider edits to faceInfo cannot change the
                    // snapshot, which leaves back repeatable.
                    faceInfo = savedInfo.copy();
                }
                // Changing the fields alone does not change the media; the restored values reach
                // the filter only through this call.
                notifyBeautyChanged();
            }
            // The phone path unlocks the host in every case. The pad path leaves it locked.
            host.setLocked(false);
        }
        return -1;
    }

    /**
     * The hosting activity, seen through the EditorView interface. Every listener uses it to pause
     * playback, reach the parameter handler for undo steps and edit mode, and get the current
     * scene.
     */
    private EditorView host;

    /**
     * Captures the host before any view is built, since setupPanel already calls
     * host.getParamHandler().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement EditorView; any other context makes this cast throw
        // ClassCastException.
        host = (EditorView) context;
    }

    /**
     * Inflates the pad or phone layout and wires it. isPad must be known before setupPanel,
     * because findView lookups and listener wiring differ between the two layouts.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The pad flag comes from the SDK's UI configuration and is read once per view creation.
        // All later branches rely on this value.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_beauty, container, false);
        } else
            rootView = inflater.inflate(R.layout.fragment_edit_beauty, container, false);
        // Confirm does not apply anything itself. Changes are already applied live, so it only
        // settles the undo step and unlocks the host.
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        setupPanel();
        return rootView;
    }


    /**
     * Each time the fragment becomes visible again, the panel reloads from the media so the bars
     * match its current filters.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Cleared before loading so loadBeautyValues records a fresh undo step for this visit.
            adjusted = false;
            // in edit mode 5 the media object of the collage is edited
            if (host.getParamHandler().getEditMode() == 5) {
                // Reloads from the collage media stored by setCollageInfo. If none has been set,
                // loadBeautyValues returns at once.
                loadBeautyValues(mediaObject);
            } else {
                // The scene is fetched again here because the current scene may have changed while
                // the panel was hidden, and notifyBeautyChanged reuses this cached field.
                scene = host.getCurrentScene();
                MediaObject mediaObject = scene.getAllMedia().get(0);
                loadBeautyValues(mediaObject);
            }
        }
    }

    private CollageInfo collageInfo;

    /**
     * Points the panel at a collage cell's media, which the edit-mode-5 paths then read and write.
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        MediaObject mediaObject = collageInfo.getMediaObject();
        this.mediaObject = mediaObject;
        this.collageInfo = collageInfo;
        // degreeBar is non-null only after initDegreeBar has run, so before the views exist only
        // the target is stored, and setupPanel loads it later.
        if (null != degreeBar) {
            loadBeautyValues(mediaObject);
        }
    }

    public static BeautyFragment newInstance() {
        return new BeautyFragment();
    }

    private TextView titleView;
    /**
     * The single phone slider shared by the six skin levels. currentMode decides which level it
     * reads and writes.
     */
    private ExtSeekBar3 degreeBar;


    /**
     * Pad-only bars, one per skin level except detail. Each writes its level directly and shows it
     * in the matching label below.
     */
    private ExtSeekBar3 beautyDegreeSeekBar;
    private ExtSeekBar3 whiteningSeekBar;
    private ExtSeekBar3 ruddySeekBar;
    private ExtSeekBar3 bigEyeSeekBar;
    private ExtSeekBar3 faceLiftSeekBar;
    private TextView degreeValue;
    private TextView whiteningValue;
    private TextView ruddyValue;
    private TextView bigEyeValue;
    private TextView faceLiftValue;

    /**
     * Wires the phone skin-level buttons and the shared degree bar. Each button sets currentMode
     * and moves the bar to that level's stored value, so drags always edit the selected level.
     */
    private void initDegreeBar() {

        degreeBar = (ExtSeekBar3) findView(R.id.sb_degree);

        findView(R.id.btn_beauty).setOnClickListener(this::onBeautyClick);
        findView(R.id.btn_whitening).setOnClickListener(this::onWhiteningClick);
        findView(R.id.btn_ruddy).setOnClickListener(this::onRuddyClick);
        findView(R.id.btn_detail).setOnClickListener(this::onDetailClick);
        findView(R.id.btn_big_eye).setOnClickListener(this::onBigEyeClick);
        findView(R.id.btn_face_lift).setOnClickListener(this::onFaceLiftClick);

        degreeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are acted on. setProgress calls from the code report fromUser as
                // false, so syncing the bar does not feed back into the filter.
                if (fromUser) {
                    // Playback is paused before every change so the preview shows the edited
                    // frame.
                    host.onVideoPause();
                    float v;
                    // Progress is scaled to 0..1. For example, with a max of 100, progress 40
                    // gives 0.4.
                    v = progress / (seekBar.getMax() + 0.0f);
                    if (currentMode == MODE_BEAUTY) {
                        beautyLevel = v;
                    } else if (currentMode == MODE_WHITENING) {
                        whiteningLevel = v;
                    } else if (currentMode == MODE_RUDDY) {
                        ruddyLevel = v;
                    } else if (currentMode == MODE_DETAIL) {
                        // Detail is centred: the same progress 40 of 100 gives 0.4 - 0.5 = -0.1,
                        // so the stored range is -0.5..0.5, and the reverse paths add 0.5 back.
                        detailLevel = v - 0.5f;
                    } else if (currentMode == MODE_BIG_EYE) {
                        bigEyeLevel = v;
                    } else if (currentMode == MODE_FACE_LIFT) {
                        faceLiftLevel = v;
                    }
                    // The new level is pushed to the media immediately, which makes the slider a
                    // live preview.
                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The adjusted flag is set when a touch starts, so it is already set even if the
                // user releases without moving.
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Holds the values that are hidden while the compare button is pressed. backupLevels and
     * onContrastTouch fill them on press, and the release restores from them.
     */
    private BeautyFaceInfo backupInfo;
    private float backupBeauty;
    private float backupWhitening;
    private float backupRuddy;
    private float backupDetail;
    private float backupBigEye;
    private float backupFaceLift;

    /**
     * Sets up the reset and compare buttons and the fourteen face bars for both layouts. Every
     * face bar maps its progress to a signed value in -1..1 around the bar's midpoint and writes
     * it into faceInfo.
     */
    private void initFaceShapeBars() {
        // The pad layout has a dedicated reset button. The phone layout reuses btnApplyAll,
        // showing it and turning it into a reset button with an icon and the reset text.
        if (isPad){
            resetButton = (TextView) findView(R.id.btnRest);
            contrastButton = (TextView) findView(R.id.btnContrast);
        }else {
            resetButton = (TextView) findView(R.id.btnApplyAll);
            resetButton.setVisibility(View.VISIBLE);
            // getDrawable may return null, so bounds are set only when it exists; a null drawable
            // simply leaves the button without a left icon.
            Drawable drawable = ResourcesCompat.getDrawable(hostContext.getResources(), R.drawable.ic_phone_reset, null);
            if (drawable!=null){
                // setCompoundDrawables uses the drawable's current bounds, unlike its
                // intrinsic-bounds variant, so bounds must be set first or the icon has no size.
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            }
            resetButton.setCompoundDrawables(drawable,null,null,null);
            resetButton.setText(getResources().getString(R.string.reset));
            contrastButton = (TextView) findView(R.id.btnContrast);
        }
        // Reset and compare are wired the same way on both layouts because both buttons were
        // resolved above.
        resetButton.setOnClickListener(this::onResetClick);
        // A touch listener rather than a click listener is used because compare needs the press
        // and the release as separate events.
        contrastButton.setOnTouchListener(this::onContrastTouch);

        faceShapeBar = (ExtSeekBar3) findView(R.id.bar_face_shape);
        chinWidthBar = (ExtSeekBar3) findView(R.id.bar_chin_w);
        chinHeightBar = (ExtSeekBar3) findView(R.id.bar_chin_h);
        foreheadBar = (ExtSeekBar3) findView(R.id.bar_forehead);
        noseWidthBar = (ExtSeekBar3) findView(R.id.bar_nose_w);
        noseHeightBar = (ExtSeekBar3) findView(R.id.bar_nose_h);
        smileBar = (ExtSeekBar3) findView(R.id.bar_smile);
        eyeTiltBar = (ExtSeekBar3) findView(R.id.eye_tilt);
        eyeDistanceBar = (ExtSeekBar3) findView(R.id.eye_distance);
        eyeWidthBar = (ExtSeekBar3) findView(R.id.eye_size_w);
        eyeHeightBar = (ExtSeekBar3) findView(R.id.eye_size_h);
        mouthUpperBar = (ExtSeekBar3) findView(R.id.mouth_upper);
        mouthLowerBar = (ExtSeekBar3) findView(R.id.mouth_lower);
        mouthWidthBar = (ExtSeekBar3) findView(R.id.mouth_width);
        faceShapeBar.setLeftValue(0.5f);
        chinWidthBar.setLeftValue(0.5f);
        chinHeightBar.setLeftValue(0.5f);
        foreheadBar.setLeftValue(0.5f);
        noseWidthBar.setLeftValue(0.5f);
        noseHeightBar.setLeftValue(0.5f);
        smileBar.setLeftValue(0.5f);
        eyeTiltBar.setLeftValue(0.5f);
        eyeDistanceBar.setLeftValue(0.5f);
        eyeWidthBar.setLeftValue(0.5f);
        eyeHeightBar.setLeftValue(0.5f);
        mouthUpperBar.setLeftValue(0.5f);
        mouthLowerBar.setLeftValue(0.5f);
        mouthWidthBar.setLeftValue(0.5f);

        // The face-shape bar writes the faceLift field of BeautyFaceInfo, which loadBeautyValues
        // fills from the extra filter's face width. This is a separate value from the
        // faceLiftLevel skin level.
        faceShapeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // faceInfo is null until loadBeautyValues has run, so drags before any media is
                // loaded do nothing.
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    // The midpoint is half of max. With a max of 100, defaultV is 50, and the two
                    // halves are scaled separately so each end reaches exactly 1 or -1.
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    // With a max of 100, progress 75 gives (75 - 50) / 50 = 0.5, and progress 20
                    // falls to the else branch and gives (20 - 50) / 50 = -0.6; progress 50 gives
                    // 0.
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    // Only the pad layout shows live numbers for face bars; on phones the labels
                    // are not looked up and stay null, so the call is guarded.
                    if (isPad)
                        faceShapeValue.setText(Float.toString(v));
                    faceInfo.setFaceLift(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Chin width uses the same centred mapping. With a max of 100, progress 100 gives 1 and
        // progress 0 gives -1.
        chinWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The null check matters because compare can leave faceInfo pointing at another
                // object during a press.
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    if (isPad)
                        chinWidthValue.setText(Float.toString(v));
                    faceInfo.setChinWidth(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Chin height uses the same centred mapping. With a max of 100, progress 60 gives (60 -
        // 50) / 50 = 0.2.
        chinHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    if (isPad)
                        chinHeightValue.setText(Float.toString(v));
                    faceInfo.setChinHeight(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Forehead uses the same centred mapping. This value is not in the engine's extra filter,
        // so loadBeautyValues reads it back from the media's VideoOb tag.
        foreheadBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    if (isPad)
                        foreheadValue.setText(Float.toString(v));
                    faceInfo.setForehead(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Nose width uses the same centred mapping. With a max of 100, progress 35 gives -0.3.
        noseWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    if (isPad)
                        noseWidthValue.setText(Float.toString(v));
                    faceInfo.setNoseWidth(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Nose height uses the same centred mapping into faceInfo.setNoseHeight.
        noseHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    if (isPad)
                        noseHeightValue.setText(Float.toString(v));
                    faceInfo.setNoseHeight(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Smile uses the same centred mapping. loadBeautyValues reads it back from the extra
        // filter's smile value.
        smileBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    if (isPad)
                        smileValue.setText(Float.toString(v));
                    faceInfo.setSmile(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Eye tilt uses the same centred mapping and corresponds to the extra filter's eye slant
        // on load.
        eyeTiltBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    if (isPad)
                        eyeTiltValue.setText(Float.toString(v));
                    faceInfo.setEyeTilt(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Eye distance uses the same centred mapping into faceInfo.setEyeDistance.
        eyeDistanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    if (isPad)
                        eyeDistanceValue.setText(Float.toString(v));
                    faceInfo.setEyeDistance(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Eye width uses the same centred mapping into faceInfo.setEyeWidth.
        eyeWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    if (isPad)
                        eyeWidthValue.setText(Float.toString(v));
                    faceInfo.setEyeWidth(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Eye height uses the same centred mapping into faceInfo.setEyeHeight.
        eyeHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    if (isPad)
                        eyeHeightValue.setText(Float.toString(v));
                    faceInfo.setEyeHeight(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Upper mouth uses the same centred mapping and corresponds to the extra filter's upper
        // lip on load.
        mouthUpperBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    if (isPad)
                        mouthUpperValue.setText(Float.toString(v));
                    faceInfo.setMouthUpper(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Lower mouth uses the same centred mapping and corresponds to the extra filter's lower
        // lip on load.
        mouthLowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    if (isPad)
                        mouthLowerValue.setText(Float.toString(v));
                    faceInfo.setMouthLower(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Mouth width uses the same centred mapping into faceInfo.setMouthWidth.
        mouthWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && null != faceInfo) {
                    host.onVideoPause();
                    float defaultV = seekBar.getMax() * 0.5f;
                    float v;
                    if (progress > defaultV) {
                        v = (progress - defaultV) / (seekBar.getMax() - defaultV);
                    } else {
                        v = (progress - defaultV) / defaultV;
                    }
                    if (isPad)
                        mouthWidthValue.setText(Float.toString(v));

                    faceInfo.setMouthWidth(v);

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private TextView faceShapeValue;
    private TextView chinWidthValue;
    private TextView chinHeightValue;
    private TextView foreheadValue;
    private TextView noseWidthValue;
    private TextView noseHeightValue;
    private TextView smileValue;
    private TextView eyeTiltValue;
    private TextView eyeDistanceValue;
    private TextView eyeWidthValue;
    private TextView eyeHeightValue;
    private TextView mouthUpperValue;
    private TextView mouthLowerValue;
    private TextView mouthWidthValue;

    /**
     * Looks up the pad-only views: the scroll view, the face and skin labels, the five skin bars
     * and the section tab buttons. It runs only on pads, so these fields stay null on phones.
     */
    private void initViews() {
        scrollView = (ScrollView) findView(R.id.scrollView);
        faceShapeValue = (TextView) findView(R.id.tv_face_shape);
        chinWidthValue = (TextView) findView(R.id.tv_chin_w);
        chinHeightValue = (TextView) findView(R.id.tv_chin_h);
        foreheadValue = (TextView) findView(R.id.tv_forehead);
        noseWidthValue = (TextView) findView(R.id.tv_nose_w);
        noseHeightValue = (TextView) findView(R.id.tv_nose_h);
        smileValue = (TextView) findView(R.id.tv_smile);
        eyeTiltValue = (TextView) findView(R.id.tv_tilt);
        eyeDistanceValue = (TextView) findView(R.id.tv_distance);
        eyeWidthValue = (TextView) findView(R.id.tv_size_w);
        eyeHeightValue = (TextView) findView(R.id.tv_size_h);
        mouthUpperValue = (TextView) findView(R.id.tv_upper);
        mouthLowerValue = (TextView) findView(R.id.tv_lower);
        mouthWidthValue = (TextView) findView(R.id.tv_width);

        degreeValue = (TextView) findView(R.id.tv_degree);
        whiteningValue = (TextView) findView(R.id.tv_whitening);
        ruddyValue = (TextView) findView(R.id.tv_ruddy);
        bigEyeValue = (TextView) findView(R.id.tv_bigeye);
        faceLiftValue = (TextView) findView(R.id.tv_facelift);

        // View.setOnScrollChangeListener exists only from API 23, so on older devices the tabs do
        // not follow manual scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY));

        // On pads the sb_degree bar acts only as the beauty-level bar; the shared multi-mode
        // listener is never attached here.
        beautyDegreeSeekBar = (ExtSeekBar3) findView(R.id.sb_degree);
        beautyDegreeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    // Same 0..1 scaling as the phone bar: progress 25 of 100 gives 0.25, and the
                    // label shows it unrounded through Float.toString.
                    beautyLevel = progress / (seekBar.getMax() + 0.0f);
                    degreeValue.setText(Float.toString(beautyLevel));

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        whiteningSeekBar = (ExtSeekBar3) findView(R.id.sb_whitening);
        whiteningSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    whiteningLevel = progress / (seekBar.getMax() + 0.0f);
                    whiteningValue.setText(Float.toString(whiteningLevel));

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ruddySeekBar = (ExtSeekBar3) findView(R.id.sb_ruddy);
        ruddySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    ruddyLevel = progress / (seekBar.getMax() + 0.0f);
                    ruddyValue.setText(Float.toString(ruddyLevel));

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        bigEyeSeekBar = (ExtSeekBar3) findView(R.id.sb_bigeye);
        bigEyeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    bigEyeLevel = progress / (seekBar.getMax() + 0.0f);
                    bigEyeValue.setText(Float.toString(bigEyeLevel));

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        faceLiftSeekBar = (ExtSeekBar3) findView(R.id.sb_facelift);
        faceLiftSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    faceLiftLevel = progress / (seekBar.getMax() + 0.0f);
                    faceLiftValue.setText(Float.toString(faceLiftLevel));

                    notifyBeautyChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                adjusted = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Section tops are read from getTop, which is only valid after layout, so the computation
        // is posted to run after this view has been laid out.
        findView(R.id.ll_face_shape).post(this::computeSectionTops);

        faceShapeButton = (RadioButton) findView(R.id.btn_face_shape);
        chinButton = (RadioButton) findView(R.id.btn_chin);
        foreheadButton = (RadioButton) findView(R.id.btn_forehead);
        noseButton = (RadioButton) findView(R.id.btn_nose);
        smileButton = (RadioButton) findView(R.id.btn_smile);
        eyeButton = (RadioButton) findView(R.id.btn_eye);
        mouthButton = (RadioButton) findView(R.id.btn_mouth);
        otherButton = (RadioButton) findView(R.id.btn_other);
    }

    /**
     * Vertical offsets of the pad sections, filled by computeSectionTops. onScrollChange compares
     * them with the scroll position, and showSection scrolls to them.
     */
    private int noseSectionTop;
    private int smileSectionTop;
    private int eyeSectionTop;
    private int mouthSectionTop;
    /**
     * Selects which skin level the phone degree bar edits, using the MODE_ constants from 1 to 6.
     * It starts on beauty.
     */
    private int currentMode = MODE_BEAUTY;
    private final static int MODE_BEAUTY = 1;

    /**
     * Keeps the pad tab row in step with manual scrolling by checking the tab of the section the
     * scroll position lies in. Comparisons are strict, so a scrollY exactly equal to a section top
     * matches no branch and leaves the current tab checked.
     */
    private void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Above the skin-degree section the other tab is checked. Between the degree and
        // face-shape tops the face-shape tab is checked, and between the face-shape and forehead
        // tops the chin tab is checked.
        if (scrollY < degreeSectionTop) {
            otherButton.setChecked(true);
        } else if (degreeSectionTop < scrollY && scrollY < faceShapeSectionTop) {
            faceShapeButton.setChecked(true);
        } else if (faceShapeSectionTop < scrollY && scrollY < (foreheadSectionTop)) {
            chinButton.setChecked(true);
        } else if (foreheadSectionTop < scrollY && scrollY < (noseSectionTop)) {
            foreheadButton.setChecked(true);
        } else if (noseSectionTop < scrollY && scrollY < smileSectionTop) {
            noseButton.setChecked(true);
        } else if (smileSectionTop < scrollY && scrollY < eyeSectionTop) {
            smileButton.setChecked(true);
        } else if (eyeSectionTop < scrollY && scrollY < (eyeSectionTop + 100)) {
            eyeButton.setChecked(true);
        } else if (mouthSectionTop < scrollY) {
            mouthButton.setChecked(true);
        }
    }

    private int faceShapeSectionTop;
    private int chinSectionTop;
    private int foreheadSectionTop;
    private int degreeSectionTop;

    /**
     * Reads each section container's top from the laid-out view tree. chinSectionTop is used only
     * for the chin tab's scroll target.
     */
    private void computeSectionTops() {
        faceShapeSectionTop = findView(R.id.ll_face_shape).getTop();
        chinSectionTop = findView(R.id.ll_chin_w).getTop();
        foreheadSectionTop = findView(R.id.ll_forehead).getTop();
        noseSectionTop = findView(R.id.ll_nose_w).getTop();
        smileSectionTop = findView(R.id.ll_smile).getTop();
        eyeSectionTop = findView(R.id.ll_eye_tilt).getTop();
        mouthSectionTop = findView(R.id.ll_upper).getTop();
        degreeSectionTop = findView(R.id.ll_degree).getTop();
    }

    private boolean isPad;

    /**
     * Builds the panel once the layout is inflated. Face bars come first because both layouts use
     * them, then the layout-specific views, then tab handling, and finally loads values from the
     * target media and pushes them into the bars.
     */
    private void setupPanel() {
        titleView = (TextView) findView(R.id.tvTitle);
        titleView.setText(R.string.edit_menu_beauty);

        // This must run before loading, since syncSeekBars returns early while chinHeightBar is
        // null.
        initFaceShapeBars();

        if (isPad) {
            initViews();
        } else {
            initDegreeBar();
            // Phone start state comes from beautyMode. It shows either the skin group with its
            // buttons or the five-senses group, with the title to match.
            if (beautyMode) {
                findView(R.id.hsv_beauty).setVisibility(View.VISIBLE);
                findView(R.id.ll_beauty).setVisibility(View.VISIBLE);
                findView(R.id.ll_five).setVisibility(View.GONE);
                findView(R.id.hsv_senses).setVisibility(View.GONE);
                currentMode = MODE_BEAUTY;
                RadioButton button = (RadioButton) findView(R.id.btn_beauty);
                // The check is posted so it happens after the view is attached; it fires the
                // button's group listener with the layout ready.
                button.post(() -> button.setChecked(true));
                // Posted for the same reason, and it runs after the syncSeekBars call at the end
                // of this method. The bar therefore ends on the beauty level rather than the 0
                // that syncSeekBars sets on phones.
                degreeBar.post(() -> degreeBar.setProgress((int) (beautyLevel * degreeBar.getMax())));
                titleView.setText(R.string.edit_menu_beauty);
            } else {
                // The five-senses group starts on the face-shape tab with its bar already visible,
                // because showSection only reacts once the check is delivered.
                findView(R.id.hsv_beauty).setVisibility(View.GONE);
                findView(R.id.ll_beauty).setVisibility(View.GONE);
                findView(R.id.hsv_senses).setVisibility(View.VISIBLE);
                findView(R.id.ll_five).setVisibility(View.VISIBLE);
                RadioButton button = (RadioButton) findView(R.id.btn_beauty_shape);
                button.post(() -> button.setChecked(true));
                faceShapeBar.setVisibility(View.VISIBLE);
                titleView.setText(R.string.fu_five_senses);
            }
        }

        ((RadioGroup) findView(R.id.rg_menu)).setOnCheckedChangeListener((group, checkedId) -> showSection(checkedId));

        //init values
        if (host.getParamHandler().getEditMode() == 5) {
            // Edit mode 5 reads the collage media set through setCollageInfo; other modes read the
            // first media of the host's current scene, cached in scene for notifyBeautyChanged.
            loadBeautyValues(mediaObject);
        } else {
            scene = host.getCurrentScene();
            MediaObject mediaObject = scene.getAllMedia().get(0);
            loadBeautyValues(mediaObject);
        }

        // Pushes the loaded face values into the bars once more; loadBeautyValues already did so,
        // and on phones this also sets the degree bar to 0.
        syncSeekBars();
    }


    /**
     * Phone tab ids for the face bars, matched in showSection. There is no forehead tab among
     * them, so the forehead bar is never made visible by a tab on phones.
     */
    private static final int TAB_FACE_SHAPE = R.id.btn_beauty_shape;
    private static final int TAB_CHIN = R.id.btn_beauty_chin_width;
    private static final int TAB_CHIN_HEIGHT = R.id.btn_beauty_chin_height;
    private static final int TAB_NOSE_WIDTH = R.id.btn_beauty_nose_width;
    private static final int TAB_NOSE_HEIGHT = R.id.btn_beauty_nose_height;
    private static final int TAB_SMILE = R.id.btn_beauty_smile;
    private static final int TAB_EYE_TILT = R.id.btn_beauty_eye_tilt;
    private static final int TAB_EYE_DISTANCE = R.id.btn_beauty_eye_distance;
    private static final int TAB_EYE_WIDTH = R.id.btn_beauty_eye_width;
    private static final int TAB_EYE_HEIGHT = R.id.btn_beauty_eye_height;
    private static final int TAB_MOUTH_UPPER = R.id.btn_beauty_mouth_upper;
    private static final int TAB_MOUTH_LOWER = R.id.btn_beauty_mouth_lower;
    private static final int TAB_MOUTH_WIDTH = R.id.btn_beauty_mouth_width;

    /**
     * Reacts to a tab change in rg_menu. On phones it hides every face bar and shows only the one
     * for the chosen tab; on pads it scrolls to the chosen section.
     */
    private void showSection(int checkedId) {
        // Every bar is hidden first, so an id that matches no tab leaves no face bar visible.
        if (!isPad) {
            faceShapeBar.setVisibility(View.GONE);
            chinWidthBar.setVisibility(View.GONE);
            chinHeightBar.setVisibility(View.GONE);
            foreheadBar.setVisibility(View.GONE);
            noseWidthBar.setVisibility(View.GONE);
            noseHeightBar.setVisibility(View.GONE);
            smileBar.setVisibility(View.GONE);
            eyeTiltBar.setVisibility(View.GONE);
            eyeDistanceBar.setVisibility(View.GONE);
            eyeWidthBar.setVisibility(View.GONE);
            eyeHeightBar.setVisibility(View.GONE);
            mouthUpperBar.setVisibility(View.GONE);
            mouthLowerBar.setVisibility(View.GONE);
            mouthWidthBar.setVisibility(View.GONE);

            if (checkedId == TAB_FACE_SHAPE) {
                faceShapeBar.setVisibility(View.VISIBLE);
            } else if (checkedId == TAB_CHIN) {
                chinWidthBar.setVisibility(View.VISIBLE);
            } else if (checkedId == TAB_CHIN_HEIGHT) {
                chinHeightBar.setVisibility(View.VISIBLE);
            } else if (checkedId == TAB_NOSE_WIDTH) {
                noseWidthBar.setVisibility(View.VISIBLE);
            } else if (checkedId == TAB_NOSE_HEIGHT) {
                noseHeightBar.setVisibility(View.VISIBLE);
            } else if (checkedId == TAB_SMILE) {
                smileBar.setVisibility(View.VISIBLE);
            } else if (checkedId == TAB_EYE_TILT) {
                eyeTiltBar.setVisibility(View.VISIBLE);
            } else if (checkedId == TAB_EYE_DISTANCE) {
                eyeDistanceBar.setVisibility(View.VISIBLE);
            } else if (checkedId == TAB_EYE_WIDTH) {
                eyeWidthBar.setVisibility(View.VISIBLE);
            } else if (checkedId == TAB_EYE_HEIGHT) {
                eyeHeightBar.setVisibility(View.VISIBLE);
            } else if (checkedId == TAB_MOUTH_UPPER) {
                mouthUpperBar.setVisibility(View.VISIBLE);
            } else if (checkedId == TAB_MOUTH_LOWER) {
                mouthLowerBar.setVisibility(View.VISIBLE);
            } else if (checkedId == TAB_MOUTH_WIDTH) {
                mouthWidthBar.setVisibility(View.VISIBLE);
            }
        } else {
            // Pad tabs scroll to the offsets recorded by computeSectionTops. Before that posted
            // step has run, every offset is 0 and each tab scrolls to the top.
            if (checkedId == R.id.btn_other) {
                scrollView.scrollTo(0, degreeSectionTop);
            } else if (checkedId == R.id.btn_face_shape) {
                scrollView.scrollTo(0, faceShapeSectionTop);
            } else if (checkedId == R.id.btn_chin) {
                scrollView.scrollTo(0, chinSectionTop);
            } else if (checkedId == R.id.btn_forehead) {
                scrollView.scrollTo(0, foreheadSectionTop);
            } else if (checkedId == R.id.btn_nose) {
                scrollView.scrollTo(0, noseSectionTop);
            } else if (checkedId == R.id.btn_smile) {
                scrollView.scrollTo(0, smileSectionTop);
            } else if (checkedId == R.id.btn_eye) {
                scrollView.scrollTo(0, eyeSectionTop);
            } else if (checkedId == R.id.btn_mouth) {
                scrollView.scrollTo(0, mouthSectionTop);
            }
        }
    }

    /**
     * Each skin button sets the mode first and then moves the shared bar to that level, so the
     * next drag writes the matching field.
     */
    private void onBeautyClick(View view) {
        currentMode = MODE_BEAUTY;
        setDegreeProgress(beautyLevel);
    }

    /**
     * Mode codes are compared in the degree bar listener and in the switch at the end of
     * loadBeautyValues.
     */
    private static final int MODE_WHITENING = 2;

    private void onWhiteningClick(View view) {
        currentMode = MODE_WHITENING;
        setDegreeProgress(whiteningLevel);
    }

    private static final int MODE_RUDDY = 3;

    private void onRuddyClick(View view) {
        currentMode = MODE_RUDDY;
        setDegreeProgress(ruddyLevel);
    }

    private static final int MODE_DETAIL = 4;

    private void onDetailClick(View view) {
        currentMode = MODE_DETAIL;
        // Detail is stored offset by -0.5, so 0.5 is added back, as loadBeautyValues does.
        setDegreeProgress(detailLevel + 0.5f);
    }

    private static final int MODE_BIG_EYE = 5;

    private void onBigEyeClick(View view) {
        currentMode = MODE_BIG_EYE;
        setDegreeProgress(bigEyeLevel);
    }

    private static final int MODE_FACE_LIFT = 6;

    private void onFaceLiftClick(View view) {
        currentMode = MODE_FACE_LIFT;
        setDegreeProgress(faceLiftLevel);
    }

    /**
     * Converts a 0..1 level into progress by truncation: 0.333 with a max of 100 gives 33. The bar
     * is also made visible, since the phone layout may have it hidden until a skin button is
     * chosen.
     */
    private void setDegreeProgress(float level) {
        degreeBar.setProgress((int) (level * degreeBar.getMax()));
        degreeBar.setVisibility(View.VISIBLE);
    }

    private TextView resetButton;
    private TextView contrastButton;

    /**
     * Resets every face value through BeautyFaceInfo.reset and zeroes five skin levels, then
     * redraws the bars and applies the result. Detail is left as it is, and nothing happens until
     * a media object has been loaded.
     */
    private void onResetClick(View view) {
        if (faceInfo != null) {
            faceInfo.reset();

            // The levels are zeroed before syncSeekBars so that the pad labels and bars it
            // refreshes show the cleared values.
            resetBeautyValues();
            syncSeekBars();
            notifyBeautyChanged();
        }
    }

    /**
     * Shows the unedited look while the compare button is held and puts the edits back on release.
     * It returns true on press so the view keeps receiving the gesture's later events, including
     * the release.
     */
    private boolean onContrastTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // On press, the live levels are saved and zeroed, and faceInfo is copied into backupInfo
        // before being reset in place. The preview then drops every adjustment except detail,
        // which resetBeautyValues keeps.
        if (action == MotionEvent.ACTION_DOWN) {
            if (faceInfo != null) {
                backupLevels();
                resetBeautyValues();
                // The copy must be taken before reset, because reset clears the same object the
                // sliders keep editing.
                backupInfo = faceInfo.copy();
                faceInfo.reset();
                notifyBeautyChanged();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // On release or cancel, faceInfo is swapped for the saved copy and the levels are
            // restored from the backup fields, then reapplied. The seek bars were never moved, so
            // nothing needs resyncing.
            faceInfo = backupInfo;
            beautyLevel = backupBeauty;
            whiteningLevel = backupWhitening;
            ruddyLevel = backupRuddy;
            detailLevel = backupDetail;
            bigEyeLevel = backupBigEye;
            faceLiftLevel = backupFaceLift;
            notifyBeautyChanged();
            // Returning false on release ends this listener's part in the gesture. Every other
            // action returns true.
            return false;
        }
        return true;
    }

    /**
     * If nothing was changed in this visit, the undo step recorded on load is removed, so history
     * gains no entry for an unchanged panel. The host is then unlocked either way.
     */
    private void onSureClick(View view) {
        if (!adjusted) {
            host.getParamHandler().removeUndoStep();
        }
        host.setLocked(false);
    }

    /**
     * Snapshot taken at the end of each loadBeautyValues call. The phone back path restores from
     * it to cancel the visit's edits.
     */
    private BeautyFaceInfo savedInfo;
    private float savedBeauty;
    private float savedWhitening;
    private float savedRuddy;
    private float savedDetail;
    private float savedBigEyes;
    private float savedFaceLift;

    // -----------------------------------------------------------------------
    // State
    // -----------------------------------------------------------------------
    private Scene scene;
    /**
     * The collage media that edit mode 5 reads and writes. It is set only through setCollageInfo.
     */
    private MediaObject mediaObject;

    /**
     * Working face values, created fresh by each load. Sliders change it in place, and compare may
     * replace it with its backup.
     */
    private BeautyFaceInfo faceInfo;
    private float beautyLevel;
    private float whiteningLevel;
    private float ruddyLevel;
    private float bigEyeLevel;
    private float faceLiftLevel;
    /**
     * Stored in -0.5..0.5, unlike the other five levels, which run 0..1.
     */
    private float detailLevel;

    private ExtSeekBar3 eyeHeightBar;
    private ExtSeekBar3 eyeWidthBar;
    private ExtSeekBar3 eyeDistanceBar;
    private ExtSeekBar3 eyeTiltBar;

    private ExtSeekBar3 mouthWidthBar;
    private ExtSeekBar3 mouthLowerBar;
    private ExtSeekBar3 mouthUpperBar;

    private ExtSeekBar3 smileBar;
    private ExtSeekBar3 noseHeightBar;
    private ExtSeekBar3 noseWidthBar;
    private ExtSeekBar3 foreheadBar;
    private ExtSeekBar3 chinHeightBar;
    private ExtSeekBar3 chinWidthBar;
    private ExtSeekBar3 faceShapeBar;

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    /** Snapshot current levels before a "contrast" (show-original) touch. */
    private void backupLevels() {
        // Only the six float levels are saved here; onContrastTouch copies the face info
        // separately.
        backupBeauty = beautyLevel;
        backupWhitening = whiteningLevel;
        backupRuddy = ruddyLevel;
        backupDetail = detailLevel;
        backupBigEye = bigEyeLevel;
        backupFaceLift = faceLiftLevel;
    }

    /**
     * Apply current beauty/face params to the given media object.
     */
    private void applyBeauty(MediaObject mediaObject) {
        // Every current level and faceInfo are passed together, so each call rewrites the whole
        // beauty state of the media rather than a single changed value.
        BeautyFilterUtils.applyBeauty(mediaObject, bigEyeLevel, faceLiftLevel, faceInfo, beautyLevel, whiteningLevel, ruddyLevel, detailLevel);
    }

    /** Format a float for display in a TextView (values near zero show as "0"). */
    private String formatValue(float value) {
        // Values within 0.01 of zero show as "0", so 0.004 and -0.004 both display "0" while 0.25
        // displays "0.25".
        return Math.abs(value) < 0.01 ? "0" : Float.toString(value);
    }

    /**
     * Switches the phone panel between the skin group and the five-senses group. Before the
     * fragment is attached, host is null and only the flag is stored for setupPanel to use.
     */
    public void setBeautyMode(boolean beauty) {
        beautyMode = beauty;
        // On pads the flag is recorded but the layout is not changed.
        if (null != host) {
            if (beauty) {
                if (!isPad) {
                    findView(R.id.hsv_beauty).setVisibility(View.VISIBLE);
                    findView(R.id.ll_beauty).setVisibility(View.VISIBLE);
                    findView(R.id.ll_five).setVisibility(View.GONE);
                    findView(R.id.hsv_senses).setVisibility(View.GONE);
                    currentMode = MODE_BEAUTY;
                    RadioButton button = (RadioButton) findView(R.id.btn_beauty);
                    button.post(() -> button.setChecked(true));
                    degreeBar.post(() -> degreeBar.setProgress((int) (beautyLevel * degreeBar.getMax())));
                    titleView.setText(R.string.edit_menu_beauty);
                }
            } else {
                if (!isPad) {
                    findView(R.id.hsv_beauty).setVisibility(View.GONE);
                    findView(R.id.ll_beauty).setVisibility(View.GONE);
                    findView(R.id.hsv_senses).setVisibility(View.VISIBLE);
                    findView(R.id.ll_five).setVisibility(View.VISIBLE);
                    RadioButton button = (RadioButton) findView(R.id.btn_beauty_shape);
                    button.post(() -> button.setChecked(true));
                    faceShapeBar.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.fu_five_senses);
                }
            }
        }
    }

    // -----------------------------------------------------------------------
    // Load project data into the UI
    // -----------------------------------------------------------------------

    /**
     * Read filter and face-adjustment instances from a MediaObject and push
     * their values into both the state variables and the SeekBar/TextView pairs.
     */
    private void loadBeautyValues(MediaObject mediaObject) {
        // A null target means no collage has been set yet in edit mode 5, so nothing is loaded and
        // no undo step is added.
        if (null == mediaObject) return;

        // An undo step is added only for the first load of a visit, before any adjustment, so
        // repeated loads do not stack steps.
        if (!adjusted) {
            if (host.getParamHandler().getEditMode() == 5) {
                // In collage mode the step is added only once a collage media has been stored; the
                // other modes always add it, passing 1 instead of 5.
                if (this.mediaObject != null) {
                    host.getParamHandler().addUndoStep(getString(R.string.prompt_adjust_beauty), 5);
                }
            } else {
                host.getParamHandler().addUndoStep(getString(R.string.prompt_adjust_beauty), 1);
            }
        }

        VisualFilterConfig.SkinBeauty beautyFilter = null;
        VisualFilterConfig.FaceAdjustment faceAdjustment = null;
        VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra = null;

        // Each filter is found by type. If the list holds more than one of a type, the last one
        // wins because later matches overwrite earlier ones.
        for (VisualFilterConfig visualFilterConfig : mediaObject.getFilterList()) {
            if (visualFilterConfig instanceof VisualFilterConfig.SkinBeauty) {
                beautyFilter = (VisualFilterConfig.SkinBeauty) visualFilterConfig;
            } else if (visualFilterConfig instanceof VisualFilterConfig.FaceAdjustment) {
                faceAdjustment = (VisualFilterConfig.FaceAdjustment) visualFilterConfig;
            } else if (visualFilterConfig instanceof VisualFilterConfig.FaceAdjustmentExtra) {
                faceAdjustmentExtra = (VisualFilterConfig.FaceAdjustmentExtra) visualFilterConfig;
            }
        }

        // A missing skin filter means all four skin levels, detail included, start at 0.
        if (beautyFilter == null) {
            beautyLevel = 0;
            whiteningLevel = 0;
            ruddyLevel = 0;
            detailLevel = 0;
        } else {
            beautyLevel = beautyFilter.getBeauty();
            whiteningLevel = beautyFilter.getWhitening();
            ruddyLevel = beautyFilter.getRuddy();
            detailLevel = beautyFilter.getBeautyDetail();
        }

        // A missing face-adjustment filter means big eyes and face lift start at 0.
        if (faceAdjustment == null) {
            bigEyeLevel = 0;
            faceLiftLevel = 0;
        } else {
            bigEyeLevel = faceAdjustment.getBigEyes();
            faceLiftLevel = faceAdjustment.getFaceLift();
        }

        // A new object is built on every load, so face values left over from a previously edited
        // media do not carry over. Without an extra filter it stays at its defaults.
        faceInfo = new BeautyFaceInfo();
        Log.e(instanceTag, "initValue: " + faceInfo);
        if (faceAdjustmentExtra != null) {
            faceInfo.setFaceLift(faceAdjustmentExtra.getFaceWidth());
            faceInfo.setChinWidth(faceAdjustmentExtra.getChinWidth());
            faceInfo.setChinHeight(faceAdjustmentExtra.getChinHeight());
            // The engine's extra holds no forehead value; applyBeauty keeps it in the media's
            // VideoOb.
            if (mediaObject.getTag() instanceof VideoOb && ((VideoOb) mediaObject.getTag()).getBeautyFaceInfo() != null) {
                // Forehead is taken from the BeautyFaceInfo kept in the media's VideoOb tag, and
                // only when that tag is a VideoOb holding one.
                faceInfo.setForehead(((VideoOb) mediaObject.getTag()).getBeautyFaceInfo().getForehead());
            }
            faceInfo.setNoseWidth(faceAdjustmentExtra.getNoseWidth());
            faceInfo.setNoseHeight(faceAdjustmentExtra.getNoseHeight());
            faceInfo.setEyeTilt(faceAdjustmentExtra.getEyeSlant());
            faceInfo.setEyeDistance(faceAdjustmentExtra.getEyeDistance());
            faceInfo.setEyeWidth(faceAdjustmentExtra.getEyeWidth());
            faceInfo.setEyeHeight(faceAdjustmentExtra.getEyeHeight());
            faceInfo.setMouthUpper(faceAdjustmentExtra.getLipUpper());
            faceInfo.setMouthLower(faceAdjustmentExtra.getLipLower());
            faceInfo.setMouthWidth(faceAdjustmentExtra.getMouthWidth());
            faceInfo.setSmile(faceAdjustmentExtra.getSmile());
        }

        // Pushes the freshly loaded face values into the bars before the snapshot is taken.
        syncSeekBars();

        Log.e(instanceTag, "initValue: " + "xxx" + faceInfo);

        // Save initial state for cancel/restore.
        savedBeauty = beautyLevel;
        // These snapshots are what back restores on phones, so they are taken after all fields are
        // filled.
        savedWhitening = whiteningLevel;
        savedRuddy = ruddyLevel;
        savedDetail = detailLevel;
        savedBigEyes = bigEyeLevel;
        savedFaceLift = faceLiftLevel;
        // A copy, so later edits to faceInfo leave the snapshot untouched.
        savedInfo = faceInfo.copy();
        // Pads refresh every label and skin bar at once; phones only move the shared degree bar,
        // since that is the only skin control they have.
        if (isPad) {
            syncTextValues();
        } else
            switch (currentMode) {
                // The shared bar shows whichever level the current mode edits. Detail adds 0.5
                // first, so a stored -0.1 shows as progress 40 of 100.
                case MODE_BEAUTY:
                    degreeBar.setProgress((int) (beautyLevel * degreeBar.getMax()));
                    break;
                case MODE_WHITENING:
                    degreeBar.setProgress((int) (whiteningLevel * degreeBar.getMax()));
                    break;

                case MODE_RUDDY:
                    degreeBar.setProgress((int) (ruddyLevel * degreeBar.getMax()));
                    break;
                case MODE_DETAIL:
                    degreeBar.setProgress((int) ((detailLevel + 0.5f) * degreeBar.getMax()));
                    break;
                case MODE_BIG_EYE:
                    degreeBar.setProgress((int) (bigEyeLevel * degreeBar.getMax()));
                    break;
                case MODE_FACE_LIFT:
                    degreeBar
                            .setProgress((int) (faceLiftLevel * degreeBar.getMax()));
                    break;

            }

    }

    /**
     * Moves the fourteen face bars to the values in faceInfo, inverting the listeners' centred
     * mapping around a midpoint of 50. It does nothing before the face bars are looked up or while
     * faceInfo is null.
     */
    private void syncSeekBars() {
        // chinHeightBar is used as the sign that initFaceShapeBars has run, which sets every face
        // bar at once.
        if (null != chinHeightBar) {

            if (null == faceInfo) {
                return;
            }

            // Non-negative values fill the upper half. With a max of 100, 0.5 gives (100 - 50) *
            // 0.5 + 50 = 75, which the listener maps back to 0.5.
            if (faceInfo.getFaceLift() >= 0) {
                faceShapeBar.setProgress((int) ((faceShapeBar.getMax() - 50) * faceInfo.getFaceLift() + 50));

            } else {
                // Negative values fill the lower half: -0.4 gives 50 * -0.4 + 50 = 30, and the
                // listener maps 30 of 100 back to -0.4.
                faceShapeBar.setProgress((int) (50 * faceInfo.getFaceLift() + 50));
            }

            if (faceInfo.getChinWidth() >= 0) {
                chinWidthBar.setProgress((int) ((chinWidthBar.getMax() - 50) * faceInfo.getChinWidth() + 50));

            } else {
                chinWidthBar.setProgress((int) (50 * faceInfo.getChinWidth() + 50));
            }

            if (faceInfo.getChinHeight() >= 0) {
                chinHeightBar.setProgress((int) ((chinHeightBar.getMax() - 50) * faceInfo.getChinHeight() + 50));

            } else {
                chinHeightBar.setProgress((int) (50 * faceInfo.getChinHeight() + 50));
            }

            if (faceInfo.getForehead() >= 0) {
                foreheadBar.setProgress((int) ((foreheadBar.getMax() - 50) * faceInfo.getForehead() + 50));

            } else {
                foreheadBar.setProgress((int) (50 * faceInfo.getForehead() + 50));
            }

            if (faceInfo.getNoseWidth() >= 0) {
                noseWidthBar.setProgress((int) ((noseWidthBar.getMax() - 50) * faceInfo.getNoseWidth() + 50));

            } else {
                noseWidthBar.setProgress((int) (50 * faceInfo.getNoseWidth() + 50));
            }

            if (faceInfo.getNoseHeight() >= 0) {
                noseHeightBar.setProgress((int) ((noseHeightBar.getMax() - 50) * faceInfo.getNoseHeight() + 50));

            } else {
                noseHeightBar.setProgress((int) (50 * faceInfo.getNoseHeight() + 50));
            }

            if (faceInfo.getSmile() >= 0) {
                smileBar.setProgress((int) ((smileBar.getMax() - 50) * faceInfo.getSmile() + 50));

            } else {
                smileBar.setProgress((int) (50 * faceInfo.getSmile() + 50));
            }

            if (faceInfo.getEyeTilt() >= 0) {
                eyeTiltBar.setProgress((int) ((eyeTiltBar.getMax() - 50) * faceInfo.getEyeTilt() + 50));

            } else {
                eyeTiltBar.setProgress((int) (50 * faceInfo.getEyeTilt() + 50));
            }

            if (faceInfo.getEyeDistance() >= 0) {
                eyeDistanceBar.setProgress((int) ((eyeDistanceBar.getMax() - 50) * faceInfo.getEyeDistance() + 50));

            } else {
                eyeDistanceBar.setProgress((int) (50 * faceInfo.getEyeDistance() + 50));
            }

            if (faceInfo.getEyeWidth() >= 0) {
                eyeWidthBar.setProgress((int) ((eyeWidthBar.getMax() - 50) * faceInfo.getEyeWidth() + 50));

            } else {
                eyeWidthBar.setProgress((int) (50 * faceInfo.getEyeWidth() + 50));
            }

            if (faceInfo.getEyeHeight() >= 0) {
                eyeHeightBar.setProgress((int) ((eyeHeightBar.getMax() - 50) * faceInfo.getEyeHeight() + 50));

            } else {
                eyeHeightBar.setProgress((int) (50 * faceInfo.getEyeHeight() + 50));
            }

            if (faceInfo.getMouthUpper() >= 0) {
                mouthUpperBar.setProgress((int) ((mouthUpperBar.getMax() - 50) * faceInfo.getMouthUpper() + 50));

            } else {
                mouthUpperBar.setProgress((int) (50 * faceInfo.getMouthUpper() + 50));
            }

            if (faceInfo.getMouthLower() >= 0) {
                mouthLowerBar.setProgress((int) ((mouthLowerBar.getMax() - 50) * faceInfo.getMouthLower() + 50));

            } else {
                mouthLowerBar.setProgress((int) (50 * faceInfo.getMouthLower() + 50));
            }

            if (faceInfo.getMouthWidth() >= 0) {
                mouthWidthBar.setProgress((int) ((mouthWidthBar.getMax() - 50) * faceInfo.getMouthWidth() + 50));

            } else {
                mouthWidthBar.setProgress((int) (50 * faceInfo.getMouthWidth() + 50));
            }

            // Pads also refresh labels and skin bars. On phones the shared degree bar is set to 0,
            // and callers that need the current mode's level set it afterwards.
            if (isPad){
                syncTextValues();
            }else {
                degreeBar.setProgress(0);
            }

        }

    }

    /**
     * Pad only: writes every face value and five skin levels into their labels and bars. It reads
     * faceInfo without a null check, so callers must ensure it has been loaded.
     */
    private void syncTextValues() {
        faceShapeValue.setText(formatValue(faceInfo.getFaceLift()));
        chinWidthValue.setText(formatValue(faceInfo.getChinWidth()));
        chinHeightValue.setText(formatValue(faceInfo.getChinHeight()));
        foreheadValue.setText(formatValue(faceInfo.getForehead()));
        noseWidthValue.setText(formatValue(faceInfo.getNoseWidth()));
        noseHeightValue.setText(formatValue(faceInfo.getNoseHeight()));
        smileValue.setText(formatValue(faceInfo.getSmile()));
        eyeTiltValue.setText(formatValue(faceInfo.getEyeTilt()));
        eyeDistanceValue.setText(formatValue(faceInfo.getEyeDistance()));
        eyeWidthValue.setText(formatValue(faceInfo.getEyeWidth()));
        eyeHeightValue.setText(formatValue(faceInfo.getEyeHeight()));
        mouthUpperValue.setText(formatValue(faceInfo.getMouthUpper()));
        mouthLowerValue.setText(formatValue(faceInfo.getMouthLower()));
        mouthWidthValue.setText(formatValue(faceInfo.getMouthWidth()));

        // Skin levels use the plain 0..1 scale: 0.25 with a max of 100 gives progress 25 and the
        // label "0.25".
        beautyDegreeSeekBar.setProgress((int) (beautyLevel * beautyDegreeSeekBar.getMax()));
        degreeValue.setText(formatValue(beautyLevel));

        whiteningSeekBar.setProgress((int) (whiteningLevel * whiteningSeekBar.getMax()));
        whiteningValue.setText(formatValue(whiteningLevel));

        ruddySeekBar.setProgress((int) (ruddyLevel * ruddySeekBar.getMax()));
        ruddyValue.setText(formatValue(ruddyLevel));

        bigEyeSeekBar.setProgress((int) (bigEyeLevel * bigEyeSeekBar.getMax()));
        bigEyeValue.setText(formatValue(bigEyeLevel));

        faceLiftSeekBar.setProgress((int) (faceLiftLevel * faceLiftSeekBar.getMax()));
        faceLiftValue.setText(formatValue(faceLiftLevel));
    }

    /** Reset the beauty levels except the detail level back to zero. */
    private void resetBeautyValues() {
        // Used by reset and by the compare press. Detail is left untouched in both.
        beautyLevel = 0;
        whiteningLevel = 0;
        ruddyLevel = 0;
        bigEyeLevel = 0;
        faceLiftLevel = 0;
    }

    // -----------------------------------------------------------------------
    // External API
    // -----------------------------------------------------------------------

    @Override
    public void reset() {
        // The cached scene is dropped first so the next load and apply use the host's current
        // scene.
        scene = null;
        // A reload happens only when attached and after initDegreeBar has set degreeBar. adjusted
        // is cleared so the reload records a new undo step, and the first media of the current
        // scene is used regardless of edit mode.
        if (null != host && null != degreeBar) {
            adjusted = false;
            scene = host.getCurrentScene();
            MediaObject mediaObject = scene.getAllMedia().get(0);
            loadBeautyValues(mediaObject);
        }
    }

    /**
     * Applies the current state to whichever media the panel edits. Every slider, reset, compare
     * and back path goes through here.
     */
    private void notifyBeautyChanged() {
        // In collage mode the stored collage media is the target, and with none set the change is
        // dropped.
        if (host.getParamHandler().getEditMode() == 5) {
            if (null == mediaObject) {
                return;
            }
            applyBeauty(mediaObject);
        } else {
            // The scene is fetched only when none is cached, so within one visit every change goes
            // to the scene captured at load.
            if (null == scene) {
                scene = host.getCurrentScene();
            }
            // Only the first media of the scene receives the beauty settings.
            MediaObject mMediaObject = scene.getAllMedia().get(0);
            applyBeauty(mMediaObject);
        }

    }
}
