/*
 * Lets the user adjust colour settings such as brightness, contrast, saturation, vignette and
 * exposure for part of a video edit, and previews each change as it is made. A FilterParams model
 * (toningConfig) holds the slider values and the selected parameter. refreshPreview copies those
 * values into an IMediaParamImp store (mediaParams) through updateFilter, then merges them onto
 * the media or updates the pip. The host's edit mode decides the target: mode 1 uses the first
 * media of the current scene, mode 5 a media passed to setToningMedia, and mode 7 a FilterInfo
 * shown as a pip over a time range. The phone layout shares one slider among radio buttons, the
 * pad layout has one slider per parameter, and tone separation, HSL and curve open a
 * ToningFragmentNew child panel. restoreState runs on creation and each time the fragment is shown
 * again, and onBackPressed2 writes the result back and clears the per-session state.
 */
package com.pelvovik.fragment.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtFilterSeekBar;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.VisualFilterConfig;
import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.dalrivio.camera.fragment.FilterConfigFragment;

import java.util.List;

import app.edit.callback.EditorView;

import app.media.TimeUtils;

import app.editor.FilterParams;
import app.editor.FilterListMerger;

/**
 * Registered as the click listener of every phone parameter button, so onClick dispatches on the
 * view id.
 */
public class ToningFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Floating label shown only while the phone slider is dragged or the compare view is held, and
     * hidden again on release.
     */
    private TextView _tvProgress;
    /**
     * Horizontal container of the phone button row; it can be null, so the code checks it before
     * centring a button.
     */
    private HorizontalScrollView _parentScrollView;
    /**
     * Phone radio buttons, one per parameter; the last three open the child panel instead of
     * binding the shared slider.
     */
    private RadioButton _btnBrightness, _btnContrast, _btnSaturation, _btnSharpen, _btnTemperature, _btnTint,
            _btnVignette, _btnHightlight, _btnShadow, _btnGraininess, _btnLightSensation, _btnFade, _btnExposure,
            _btnToneSeparation, _btnHsl, _btnCurve;
    /**
     * The single phone slider; onClick rebinds it to whichever parameter is selected, and its
     * listener writes to toningConfig.currentType.
     */
    private ExtFilterSeekBar _sbarRange;

    /**
     * Pad value labels, one per slider, written by updateConfigTexts and by each slider's own
     * listener.
     */
    private TextView tvConfigBrightness, tvConfigContrast, tvConfigSaturation, tvConfigSharpness, tvConfigTemperature,
            tvConfigTone, tvConfigVignette, tvConfigHightlight, tvStyleShadow, tvConfigGraininess,
            tvConfigLightSensation, tvConfigFade, tvConfigExposure;
    /**
     * Pad sliders, one per parameter; each listener sets currentType to its own parameter before
     * writing a value.
     */
    private ExtFilterSeekBar sbarConfigBrightness, sbarConfigContrast, sbarConfigSaturation, sbarConfigSharpness,
            sbarConfigTemperature, sbarConfigTone, sbarConfigVignette, sbarConfigHightlight,
            sbarStyleShadow, sbarConfigGraininess, sbarConfigLightSensation, sbarConfigFade, sbarConfigExposure;
    /**
     * Working model of all slider values and the selected type; created in onCreateView before
     * anything reads it, and saved into mediaParams on each preview.
     */
    private FilterParams toningConfig;

    /**
     * Window in milliseconds for the double tap in onClick: a second tap on the selected button
     * within 400 ms clears that parameter.
     */
    private static final int MIN_CLICK_DELAY_TIME = 400;

    /**
     * Copy of mediaParams taken when compare starts; endCompare loads it back.
     */
    private IMediaParamImp savedParams = null;
    /**
     * The attached activity, cast in onAttach; it supplies the scenes, edit mode, player controls
     * and filter list.
     */
    private EditorView host;
    /**
     * Time of the last parameter-button tap, compared against MIN_CLICK_DELAY_TIME to detect a
     * double tap.
     */
    private long lastClickTime = 0;
    /**
     * Cached current scene for mode 1; null means ensureMediaParams must look it up again, and
     * Back and reset set it back to null.
     */
    private Scene scene = null;
    /**
     * Parameter store being edited: in modes 1 and 5 the one read from or set on the media's
     * VideoOb tag, in mode 7 the one on filterInfo.
     */
    private IMediaParamImp mediaParams = null;
    /**
     * Media toned in mode 5; while null, mode 5 skips previews and prompts.
     */
    private MediaObject toningMedia = null;
    /**
     * Limits the adjust prompt to once per session; restoreState clears it.
     */
    private boolean adjustPromptShown = false;
    /**
     * Set by restoreState when mode 7 creates a new FilterInfo; the next updateFilter adds its pip
     * and clears the flag.
     */
    private boolean pipPending = false;

    /**
     * Resolves mediaParams for mode 1 from the current scene and caches that scene. It reuses the
     * store on the media's VideoOb tag, creates one if the tag has none, and wraps an untagged
     * media in a new VideoOb, so later edits stay attached to the media.
     */
    private void ensureMediaParams() {
        scene = host.getCurrentScene();
        // Only the first media of the scene is toned, so the scene must hold at least one media.
        MediaObject media = scene.getAllMedia().get(0);
        Object tag = media.getTag();
        if (tag instanceof VideoOb) {
            VideoOb vob = (VideoOb) tag;
            mediaParams = vob.getMediaParamImp();
            // A VideoOb without a store gets a fresh one, so mediaParams is never null after this
            // method.
            if (mediaParams == null) {
                mediaParams = new IMediaParamImp();
                vob.setMediaParamImp(mediaParams);
            }
        } else {
            // A media whose tag is not a VideoOb gets a new VideoOb with a fresh store, which
            // replaces the old tag.
            mediaParams = new IMediaParamImp();
            VideoOb vob = new VideoOb(scene.getAllMedia().get(0));
            vob.setMediaParamImp(mediaParams);
            scene.getAllMedia().get(0).setTag(vob);
        }
    }

    /**
     * Merges mediaParams into the given media's filter list; the mode 1 and mode 5 preview paths
     * both end here.
     */
    private void applyToMedia(MediaObject media) {
        FilterListMerger.mergeSpecialFilters(media, mediaParams);
    }

    /**
     * Loads a stored set of values into toningConfig; it is skipped when toningConfig is null,
     * which is the case before onCreateView.
     */
    private void applyParams(IMediaParamImp p) {
        if (toningConfig != null) toningConfig.loadFrom(p);
    }

    /**
     * Wires the hold-to-compare control and the reset button for the current layout and sets the
     * slider defaults. On pad it uses the pad reset button and binds every slider. On phone it
     * shows the view with id btnApplyAll, relabels it as reset with the reset icon, finds the
     * shared slider and buttons, and spaces the button row.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupResetButton() {
        // The view with id btnContrast acts as a press-and-hold compare control through
        // onCompareTouch.
        findView(R.id.btnContrast).setOnTouchListener((view, event) -> onCompareTouch(view, event));
        TextView rest;
        if (isPad) {
            rest = (TextView) findView(R.id.btnRest);
            // The pad sliders must be found before resetDefaultValue, because that call receives
            // sbarConfigContrast.
            bindSeekBars();
            toningConfig.resetDefaultValue(sbarConfigContrast);
        } else {
            rest = (TextView) findView(R.id.btnApplyAll);
            rest.setVisibility(View.VISIBLE);
            Drawable drawable = ResourcesCompat.getDrawable(hostContext.getResources(), R.drawable.ic_phone_reset, null);
            if (drawable != null) {
                // setCompoundDrawables draws nothing unless bounds are set, so the drawable's own
                // minimum size is used.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            rest.setCompoundDrawables(drawable, null, null, null);
            rest.setText(getResources().getString(R.string.reset));
            // findConfigViews must run before layoutButtons reads btn_brightness and before
            // resetDefaultValue receives _sbarRange.
            findConfigViews();
            layoutButtons();
            toningConfig.resetDefaultValue(_sbarRange);
        }
        // Both layouts end with the chosen view clearing every value through onResetClick.
        rest.setOnClickListener(view -> onResetClick(view));
    }

    /**
     * Set to true by a reset of all values and back to false by a hand drag on the phone slider;
     * when true, onBackPressed2 removes the toning from filterInfo.
     */
    private boolean userChanged = false;

    /**
     * Passes filterInfo to the listener and then drops it; the listener receives null if no filter
     * was bound.
     */
    private void confirmFilter(View view) {
        if (null != filterListener) {
            filterListener.onFilterUpdate(filterInfo);
        }
        filterInfo = null;
    }

    /**
     * While the view is pressed, the preview shows the media with no toning and a message is
     * displayed; on release or cancel the edits come back. Returning true for every event consumes
     * ACTION_DOWN, which is what keeps the later UP or CANCEL events arriving here.
     */
    private boolean onCompareTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            beginCompare();
            if (null != _tvProgress) {
                _tvProgress.setVisibility(View.VISIBLE);
                _tvProgress.setText(getText(R.string.toning_diff_msg));
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            endCompare();
            if (null != _tvProgress) {
                _tvProgress.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    /**
     * Handler for the reset button: clears every parameter through commitChanges.
     */
    private void onResetClick(View view) {
        commitChanges();
    }

    /**
     * Handler for the confirm button; it takes the same path as Back, so an open child panel is
     * closed first and a second tap finishes the session.
     */
    private void onSureClick(View view) {
        onBackPressed2();
    }

    /**
     * Spaces the phone radio buttons using a 50dp button width, 12dp gaps and a 24dp lead-in.
     * TimeUtils.getItemSpacing turns these values and the child count into the left margin given
     * to every button after the first.
     */
    private void layoutButtons() {
        RadioGroup rgGroup = (RadioGroup) findView(R.id.rgGroup);
        int childCount = rgGroup.getChildCount();
        int childWidth = CoreUtils.dip2px(getContext(), 50);
        int spaceWidth = CoreUtils.dip2px(getContext(), 12);
        int firstMargin = spaceWidth * 2;
        int collect;
        collect = TimeUtils.getItemSpacing(childCount, childWidth, firstMargin, spaceWidth);

        // The first button gets only the 24dp lead-in as its left margin.
        LinearLayout.LayoutParams layoutParams0 = (LinearLayout.LayoutParams) findView(R.id.btn_brightness).getLayoutParams();
        layoutParams0.setMargins(firstMargin, 0, 0, 0);
        findView(R.id.btn_brightness).setLayoutParams(layoutParams0);
        boolean isEn = ChangeLanguageHelper.isEn(requireContext());
        for (int i = 1; i < childCount; i++) {
            View child = rgGroup.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            // The last button gets a 15dp right margin when the app language is English, and 0
            // otherwise; every other button gets 0.
            int right = i == childCount - 1 ? (isEn ? CoreUtils.dpToPixel(15) : 0) : 0;
            lp.setMargins(collect, 0, right, 0);
            child.setLayoutParams(lp);
        }
    }

    /**
     * Set in onCreateView from the UI config; it chooses the layout and drives almost every branch
     * below.
     */
    private boolean isPad = false;


    /**
     * Builds the fragment with the toning-only flag in its arguments; onAttach reads it back into
     * toningOnly.
     */
    public static ToningFragment newInstance(boolean isToningFilter) {
        ToningFragment fragment = new ToningFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_TONING_FILTER, isToningFilter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When true, mode 7 in restoreState edits filterInfo's stored values instead of creating a new
     * FilterInfo.
     */
    private boolean toningOnly = false;

    private static final String KEY_TONING_FILTER = "filter_toning";


    /**
     * 预览场景
     */
    private void refreshPreview() {
        // Pushes toningConfig to the preview for the current edit mode. Mode 1 saves into the
        // scene's first media and refreshes the scene, mode 7 only updates the filter and pip, and
        // mode 5 merges into toningMedia. Any other mode reaches only onEmptyHook.
        if (host.getParamHandler().getEditMode() == 1) {
            // scene is null on first use and after Back or reset, so it is resolved before its
            // media is read.
            if (this.scene == null) {
                ensureMediaParams();
            }
            updateFilter();
            applyToMedia(this.scene.getAllMedia().get(0));
            TimeUtils.refreshScene(this.scene);
        } else if (host.getParamHandler().getEditMode() == 7) {
            updateFilter();
        } else if (host.getParamHandler().getEditMode() == 5) {
            // With no media set for mode 5 the method returns at once, so onEmptyHook is not
            // reached either.
            if (toningMedia == null) return;
            updateFilter();
            applyToMedia(toningMedia);
        }
        onEmptyHook();
    }

    /**
     * Starts compare: it copies mediaParams, empties both toningConfig and mediaParams, and
     * previews the result so the untouched media shows. It does nothing when no store is bound.
     */
    private void beginCompare() {
        if (mediaParams == null) return;
        // The copy is needed because clear() empties mediaParams itself, and endCompare has to put
        // the values back.
        savedParams = mediaParams.copy();
        toningConfig.reset();
        mediaParams.clear();
        // Re-selecting the current button makes the phone slider show the cleared value while
        // compare is held.
        resetSelectedButton();
        // Same per-mode steps as refreshPreview, except that onEmptyHook is not called.
        if (host.getParamHandler().getEditMode() == 1) {
            if (this.scene == null) {
                ensureMediaParams();
            }
            updateFilter();
            applyToMedia(this.scene.getAllMedia().get(0));
            TimeUtils.refreshScene(this.scene);
        } else if (host.getParamHandler().getEditMode() == 7) {
            updateFilter();
        } else if (host.getParamHandler().getEditMode() == 5) {
            if (toningMedia == null) return;
            updateFilter();
            applyToMedia(toningMedia);
        }
    }

    /**
     * Loads the copy back into toningConfig. refreshPreview then writes it into the cleared
     * mediaParams through updateFilter, which is how the store gets its values back.
     */
    private void endCompare() {
        applyParams(savedParams);
        // On pad every slider and label is refreshed, because compare changed all of them.
        if (isPad) updateConfigTexts();
        resetSelectedButton();
        refreshPreview();
    }

    /**
     * Resets every parameter to its default and previews the result. It also marks userChanged, so
     * Back drops the toning from filterInfo unless a later hand drag on the phone slider clears
     * the flag.
     */
    private void commitChanges() {
        userChanged = true;
        toningConfig.reset();
        // mediaParams can be null here, for example after Back has cleared the session, so it is
        // checked first.
        if (null != mediaParams) {
            mediaParams.clear();
        }
        if (isPad) updateConfigTexts();
        resetSelectedButton();
        refreshPreview();
    }

    /**
     * Copies toningConfig into mediaParams and then brings the pip up to date. The first call
     * after restoreState created a new FilterInfo adds that filter's pip to the editor and, on
     * pad, seeks to it; every later call rebuilds the existing filter's config instead.
     */
    private void updateFilter() {
        toningConfig.saveTo(mediaParams);
        if (pipPending) {
            // The flag is cleared before the add, so the pip is added once per session even though
            // every preview comes through here.
            pipPending = false;
            addPipToEditor();

            if (isPad) host.seekToIndex(filterInfo.getId());
        } else {
            updateFilterInfo();
            // Marks that at least one update reached the existing filter; onBackPressed2 sets it
            // back to false.
            if (!applied) {
                applied = true;
            }
        }
    }

    /**
     * Pad only: moves each slider to its stored value and writes each label from
     * toningConfig.getProgress for that parameter. bindSeekBars must already have found every pad
     * slider and label.
     */
    private void updateConfigTexts() {
        toningConfig.bindBrightness(sbarConfigBrightness);
        toningConfig.bindContrast(sbarConfigContrast);
        toningConfig.bindSaturation(sbarConfigSaturation);
        toningConfig.bindSharpen(sbarConfigSharpness);
        toningConfig.bindTemperature(sbarConfigTemperature);
        toningConfig.bindExposure(sbarConfigExposure);
        // The tone slider and label stand for the tint parameter throughout this class.
        toningConfig.bindTint(sbarConfigTone);
        toningConfig.bindVignette(sbarConfigVignette);
        toningConfig.bindHighlight(sbarConfigHightlight);
        toningConfig.bindShadow(sbarStyleShadow);
        toningConfig.bindGraininess(sbarConfigGraininess);
        toningConfig.bindLightSensation(sbarConfigLightSensation);
        toningConfig.bindFade(sbarConfigFade);

        tvConfigBrightness.setText(String.valueOf(toningConfig.getProgress(FilterConfigFragment.FilterType.brightness)));
        tvConfigContrast.setText(String.valueOf(toningConfig.getProgress(FilterConfigFragment.FilterType.contrast)));
        tvConfigSaturation.setText(String.valueOf(toningConfig.getProgress(FilterConfigFragment.FilterType.saturation)));
        tvConfigSharpness.setText(String.valueOf(toningConfig.getProgress(FilterConfigFragment.FilterType.sharpen)));
        tvConfigTemperature.setText(String.valueOf(toningConfig.getProgress(FilterConfigFragment.FilterType.temperature)));
        tvConfigTone.setText(String.valueOf(toningConfig.getProgress(FilterConfigFragment.FilterType.tint)));
        tvConfigVignette.setText(String.valueOf(toningConfig.getProgress(FilterConfigFragment.FilterType.vignette)));
        tvConfigHightlight.setText(String.valueOf(toningConfig.getProgress(FilterConfigFragment.FilterType.highlight)));
        tvStyleShadow.setText(String.valueOf(toningConfig.getProgress(FilterConfigFragment.FilterType.shadow)));
        tvConfigGraininess.setText(String.valueOf(toningConfig.getProgress(FilterConfigFragment.FilterType.graininess)));
        tvConfigLightSensation.setText(String.valueOf(toningConfig.getProgress(FilterConfigFragment.FilterType.lightSensation)));
        tvConfigFade.setText(String.valueOf(toningConfig.getProgress(FilterConfigFragment.FilterType.fade)));
        tvConfigExposure.setText(String.valueOf(toningConfig.getProgress(FilterConfigFragment.FilterType.exposure)));
    }

    /**
     * Runs at the start of each user change. It names the filter if it has no name yet and then,
     * once per session, asks the param handler to show the toning prompt for mode 1 or mode 5;
     * mode 7 gets no prompt.
     */
    private void showAdjustPrompt() {
        ensureToningName();
        if (!adjustPromptShown) {
            // The flag is set before the mode checks, so in mode 5 with no toningMedia the prompt
            // is skipped until restoreState clears the flag.
            adjustPromptShown = true;
            if (host.getParamHandler().getEditMode() == 1) {
                host.getParamHandler().setAdjustPrompt(getString(R.string.prompt_adjust_toning), 1);
            } else if (host.getParamHandler().getEditMode() == 5) {
                if (toningMedia == null) return;
                host.getParamHandler().setAdjustPrompt(getString(R.string.prompt_adjust_toning), 5);
            }
        }
    }

    /**
     * Gives a filterInfo that has an empty toning name a name made of the prompt text followed by
     * the handler's toning index; index 2, for example, puts 2 after the prompt text.
     */
    private void ensureToningName() {
        if (filterInfo != null && TextUtils.isEmpty(filterInfo.getToningName())) {
            filterInfo.setToningName(getResources().getString(R.string.prompt_adjust_toning) + host.getParamHandler().getToningIndex());
        }
    }

    /**
     * Phone only: repeats the selection of the current parameter button so the shared slider
     * rebinds to that parameter's value, which may have changed. Child-panel types are unchecked
     * instead of re-selected.
     */
    private void resetSelectedButton() {
        if (isPad) {
            return;
        }
        if (toningConfig.currentType == FilterConfigFragment.FilterType.brightness) {
            // currentType is set to reset first so that onClick takes the fresh-selection path. If
            // the same type were still set, onClick would treat the call as a repeat tap and
            // either return at once or clear the value.
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            onClick(_btnBrightness);
            _btnBrightness.setChecked(true);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.contrast) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            onClick(_btnContrast);
            _btnContrast.setChecked(true);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.saturation) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            onClick(_btnSaturation);
            _btnSaturation.setChecked(true);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.sharpen) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            onClick(_btnSharpen);
            _btnSharpen.setChecked(true);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.temperature) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            onClick(_btnTemperature);
            _btnTemperature.setChecked(true);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.tint) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            onClick(_btnTint);
            _btnTint.setChecked(true);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.vignette) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            onClick(_btnVignette);
            _btnVignette.setChecked(true);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.highlight) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            onClick(_btnHightlight);
            _btnHightlight.setChecked(true);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.shadow) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            onClick(_btnShadow);
            _btnShadow.setChecked(true);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.graininess) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            onClick(_btnGraininess);
            _btnGraininess.setChecked(true);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.lightSensation) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            onClick(_btnLightSensation);
            _btnLightSensation.setChecked(true);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.fade) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            onClick(_btnFade);
            _btnFade.setChecked(true);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.exposure) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            onClick(_btnExposure);
            _btnExposure.setChecked(true);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.tone_separation) {
            // Tone separation, HSL and curve have no slider to rebind, so their type is dropped
            // and their button unchecked.
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            _btnToneSeparation.setChecked(false);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.hsl) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            _btnHsl.setChecked(false);
        } else if (toningConfig.currentType == FilterConfigFragment.FilterType.curve) {
            toningConfig.currentType = FilterConfigFragment.FilterType.reset;
            _btnCurve.setChecked(false);
        }
    }

    /**
     * Filter being edited, set by restoreState in mode 7 or passed in through bindFilterInfo or
     * setFilterInfo; confirmFilter and onBackPressed2 set it back to null.
     */
    private FilterInfo filterInfo;
    /**
     * Receives filterInfo when the filter view is tapped on phone.
     */
    private FilterFragment.FilterChangeListener filterListener;
    /**
     * Set to true by updateFilter after an update to an existing filter and set back to false by
     * onBackPressed2.
     */
    private boolean applied = false;

    /**
     * Rebuilds filterInfo's config and passes its getEffectMultiple result to the editor's
     * updatePip; nothing happens without a filterInfo.
     */
    private void updateFilterInfo() {
        if (filterInfo == null) return;
        filterInfo.updateConfig();
        host.getEditorVideo().updatePip(filterInfo.getEffectMultiple());
    }

    /**
     * 添加滤镜到编辑器
     */
    private void addPipToEditor() {
        // Looks up the pip that follows filterInfo and adds filterInfo's pip together with that
        // neighbour's pip, or with null when no pip follows.
        IPip nextPip = host.getParamHandler().getNextPip(filterInfo, true);
        host.getEditorVideo().addPip(filterInfo.getPip(), nextPip == null ? null : nextPip.getPip());
    }

    /**
     * Child panel for tone separation, HSL and curve; it is created on first use and reused
     * afterwards.
     */
    private ToningFragmentNew toningNewFragment;

    /**
     * Hides the slider area and shows the child panel for type 1 (highlight/shadow), 2 (HSL) or 3
     * (RGB), filling it with the matching values from mediaParams. mediaParams must be set before
     * this is called.
     */
    private void showSubFragment(int type) {
        findView(R.id.ll_filter_config).setVisibility(View.GONE);
        boolean create = false;
        // Only the first call creates the panel and registers the listener; the listener's
        // callbacks read this fragment's fields when they run, so they always see the current
        // store.
        if (toningNewFragment == null) {
            create = true;
            toningNewFragment = ToningFragmentNew.newInstance(type);
            //设置回调
            toningNewFragment.setOnToningListener(new ToningFragmentNew.ToningListener() {
                // Every change callback follows the same steps as a slider drag: show the prompt,
                // store the value in mediaParams and toningConfig, then preview.
                @Override
                public void onHighLightShadowChanged(VisualFilterConfig.HighLightShadow highLightShadow) {
                    showAdjustPrompt();
                    mediaParams.setHighLightShadow(highLightShadow);
                    if (toningConfig != null) toningConfig.setHighlightShadow(highLightShadow);
                    refreshPreview();


                }

                @Override
                public void onRgbChanged(VisualFilterConfig.RGB rgb) {
                    showAdjustPrompt();
                    mediaParams.setRgb(rgb);
                    if (toningConfig != null) toningConfig.setRgb(rgb);
                    refreshPreview();
                }


                @Override
                public void onConfirm() {
                    // Confirming in the panel only hides its container; the values were already
                    // stored by the change callbacks.
                    onEmptyHook();
                    findView(R.id.ll_fragment).setVisibility(View.GONE);
                }

                @Override
                public void onHslChanged(VisualFilterConfig.Hsl hsl) {
                    showAdjustPrompt();
                    mediaParams.setHsl(hsl);
                    if (toningConfig != null) toningConfig.setHsl(hsl);
                    refreshPreview();
                }
            });
            // commitAllowingStateLoss lets the add go through even after the fragment's state has
            // been saved.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.ll_fragment, toningNewFragment)
                    .show(toningNewFragment)
                    .commitAllowingStateLoss();
        }
        // The current values are pushed on every call, so a reused panel shows the store as it is
        // now rather than as it was when the panel was created.
        if (type == 1) {
            toningNewFragment.setHighLightShadow(mediaParams.getHighLightShadow());
        } else if (type == 2) {
            toningNewFragment.setHsl(mediaParams.getHsl());
        } else if (type == 3) {
            toningNewFragment.setRgb(mediaParams.getRgb());
        }
        // A new panel already got its type from newInstance, so only a reused panel needs setMode.
        if (!create) {
            toningNewFragment.setMode(type);
        }
        // onBackPressed2 checks this container's visibility to decide whether Back only closes the
        // panel.
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * Restores the toning state for the current edit mode.
     */
    private void restoreState() {
        // Starts a new session: the prompt may be shown again and no pip is waiting to be added.
        adjustPromptShown = false;
        pipPending = false;

        // Mode 1 resolves its store from the current scene unless a scene is already cached.
        if (host.getParamHandler().getEditMode() == 1) {
            if (scene == null) {
                ensureMediaParams();
            }
            if (!isPad) {
                // Each mode handled here hides the phone apply-to-all checkbox; onBackPressed2
                // copies to all scenes only while it is visible and checked.
                findView(R.id.cbApplyAll).setVisibility(View.GONE);
            }
        } else if (host.getParamHandler().getEditMode() == 7) {
            if (!isPad) {
                findView(R.id.cbApplyAll).setVisibility(View.GONE);
            }
            // With toningOnly set or a filter already bound, the filter's stored values are
            // edited.
            if (toningOnly || filterInfo != null) {
                mediaParams = filterInfo.getMediaParamImp();
            } else {
                // Otherwise a new filter is made from the current position to 3000 later, capped
                // at the duration: position 9000 with duration 10000 gives 9000 to 10000. Its pip
                // is added by the next updateFilter.
                mediaParams = new IMediaParamImp();
                int pos = host.getCurrentPosition();
                int end = pos + 3000;
                if (end > host.getDuration()) end = host.getDuration();
                filterInfo = new FilterInfo(mediaParams, pos, end);
                pipPending = true;
            }
        } else if (host.getParamHandler().getEditMode() == 5) {
            // Mode 5 takes its store from toningMedia; without a media, mediaParams stays as it
            // was.
            ensureToningMediaParams();
            if (!isPad) {
                findView(R.id.cbApplyAll).setVisibility(View.GONE);
            }
        }

        // The chosen store is loaded into the UI, brightness is selected and the preview is
        // refreshed, which in mode 7 also adds a pending pip.
        applyParams(mediaParams);
        if (isPad) updateConfigTexts();
        onEmptyHook();
        // Setting brightness here makes resetSelectedButton re-select the brightness button on
        // phone.
        toningConfig.currentType = FilterConfigFragment.FilterType.brightness;
        resetSelectedButton();
        refreshPreview();
    }

    /**
     * Phone only: tapping the tv_filter view hands the filter to the listener through
     * confirmFilter.
     */
    private void setupFilterClick() {
        ((TextView) findView(R.id.tv_filter)).setOnClickListener(v -> confirmFilter(v));
    }


    /**
     * Phone only: finds the shared slider, the progress label and every parameter button, and
     * attaches their listeners.
     */
    private void findConfigViews() {
        _tvProgress = (TextView) findView(R.id.tv_progress);
        _sbarRange = (ExtFilterSeekBar) findView(R.id.sbar_range);
        _btnBrightness = (RadioButton) findView(R.id.btn_brightness);
        _btnContrast = (RadioButton) findView(R.id.btn_contrast);
        _btnSaturation = (RadioButton) findView(R.id.btn_saturation);
        _btnSharpen = (RadioButton) findView(R.id.btn_sharpen);
        _btnTemperature = (RadioButton) findView(R.id.btn_temperature);
        _btnVignette = (RadioButton) findView(R.id.btn_vignette);
        _btnTint = (RadioButton) findView(R.id.btn_tint);
        _btnHightlight = (RadioButton) findView(R.id.btn_hightlight);
        _btnShadow = (RadioButton) findView(R.id.btn_shadow);
        _btnGraininess = (RadioButton) findView(R.id.btn_graininess);
        _btnLightSensation = (RadioButton) findView(R.id.btn_light_sensation);
        _btnFade = (RadioButton) findView(R.id.btn_fade);
        _btnExposure = (RadioButton) findView(R.id.btn_exposure);
        _btnToneSeparation = (RadioButton) findView(R.id.btn_tone_separation);
        _btnHsl = (RadioButton) findView(R.id.btn_hsl);
        _btnCurve = (RadioButton) findView(R.id.btn_curve);

        _sbarRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // progress keeps the last fraction set, and strId the label resource returned by
            // setCurrentValue; it starts at brightness so the label has a name before any drag.
            float progress = 0;
            int strId = R.string.filter_config_brightness;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only moves made by the user change values; a setProgress from a bind call only
                // refreshes the label.
                if (b) {
                    // Slider position becomes a fraction from 0 to 1; for example, 30 on a slider
                    // with max 100 gives 0.3.
                    progress = i * 1.0f / seekBar.getMax();
                    // A hand drag counts as a new edit, so a reset made earlier no longer strips
                    // the toning on Back.
                    userChanged = false;
                    // Pauses playback before previewing.
                    host.onVideoPause();
                    strId = toningConfig.setCurrentValue(progress);
                    refreshPreview();
                }
                // The label shows the parameter's name and the value toningConfig reports for it,
                // and is updated on every change, including bind calls.
                _tvProgress.setText(getText(strId).toString() + " " + (toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The first touch shows the prompt, marks the slider as moved by hand and stores
                // the value at the touch point before any move.
                showAdjustPrompt();
                _sbarRange.setChangedByHand(true);
                strId = toningConfig.setCurrentValue(seekBar.getProgress() * 1.0f / seekBar.getMax());
                _tvProgress.setVisibility(View.VISIBLE);
                _tvProgress.setText(getText(strId).toString() + " " + (toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting the finger stores the final position, hides the label and previews once
                // more.
                progress = seekBar.getProgress() * 1.0f / seekBar.getMax();
                strId = toningConfig.setCurrentValue(progress);
                _tvProgress.setVisibility(View.INVISIBLE);
                refreshPreview();
            }
        });

        // All sixteen buttons go to onClick, which tells them apart by view id.
        _btnBrightness.setOnClickListener(this);
        _btnContrast.setOnClickListener(this);
        _btnSaturation.setOnClickListener(this);
        _btnSharpen.setOnClickListener(this);
        _btnTemperature.setOnClickListener(this);
        _btnVignette.setOnClickListener(this);
        _btnTint.setOnClickListener(this);
        _btnHightlight.setOnClickListener(this);
        _btnShadow.setOnClickListener(this);
        _btnGraininess.setOnClickListener(this);
        _btnLightSensation.setOnClickListener(this);
        _btnFade.setOnClickListener(this);
        _btnExposure.setOnClickListener(this);
        _btnToneSeparation.setOnClickListener(this);
        _btnHsl.setOnClickListener(this);
        _btnCurve.setOnClickListener(this);
    }

    /**
     * Same as ensureMediaParams, but for toningMedia in mode 5: it reuses or creates the store on
     * the media's VideoOb tag. With no media set, mediaParams is left unchanged.
     */
    private void ensureToningMediaParams() {
        if (toningMedia == null) return;
        Object tag = toningMedia.getTag();
        if (tag instanceof VideoOb) {
            VideoOb vob = (VideoOb) tag;
            mediaParams = vob.getMediaParamImp();
            if (mediaParams == null) {
                mediaParams = new IMediaParamImp();
                vob.setMediaParamImp(mediaParams);
            }
        } else {
            mediaParams = new IMediaParamImp();
            VideoOb vob = new VideoOb(toningMedia);
            vob.setMediaParamImp(mediaParams);
            toningMedia.setTag(vob);
        }
    }

    /**
     * Pad only: finds each of the thirteen parameter sliders and attaches a listener to each, then
     * finds their labels. Each listener follows the same steps as the brightness one and differs
     * only in the parameter type and label.
     */
    private void bindSeekBars() {
        sbarConfigBrightness = (ExtFilterSeekBar) findView(R.id.sbar_config_brightness);
        sbarConfigBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only moves made by the user pause playback, store the value and preview; every
                // call, including bind calls, refreshes the label.
                if (b) {
                    host.onVideoPause();
                    // setCurrentValue takes no parameter type, so currentType is set first to tell
                    // it which value the fraction belongs to.
                    toningConfig.currentType = FilterConfigFragment.FilterType.brightness;
                    float f = i * 1.0f / seekBar.getMax();
                    toningConfig.setCurrentValue(f);
                    refreshPreview();
                }
                // The label shows the value toningConfig reports for the current type, which is
                // the brightness value just set.
                tvConfigBrightness.setText(String.valueOf(toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
                // Marks the slider as moved by hand once touched; the prompt is shown at the same
                // moment.
                sbarConfigBrightness.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final fraction is stored again without a new preview; the last
                // onProgressChanged call has already previewed it.
                float curr = seekBar.getProgress() * 1.0f / seekBar.getMax();
                toningConfig.setCurrentValue(curr);
            }
        });

        sbarConfigContrast = (ExtFilterSeekBar) findView(R.id.sbar_config_contrast);
        sbarConfigContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    host.onVideoPause();
                    toningConfig.currentType = FilterConfigFragment.FilterType.contrast;
                    float f = i * 1.0f / seekBar.getMax();
                    toningConfig.setCurrentValue(f);
                    refreshPreview();
                }
                tvConfigContrast.setText(String.valueOf(toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
                sbarConfigContrast.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float curr = seekBar.getProgress() * 1.0f / seekBar.getMax();
                toningConfig.setCurrentValue(curr);
            }
        });

        sbarConfigSaturation = (ExtFilterSeekBar) findView(R.id.sbar_config_saturation);
        sbarConfigSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    host.onVideoPause();
                    toningConfig.currentType = FilterConfigFragment.FilterType.saturation;
                    float f = i * 1.0f / seekBar.getMax();
                    toningConfig.setCurrentValue(f);
                    refreshPreview();
                }
                tvConfigSaturation.setText(String.valueOf(toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
                sbarConfigSaturation.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float curr = seekBar.getProgress() * 1.0f / seekBar.getMax();
                toningConfig.setCurrentValue(curr);
            }
        });

        sbarConfigSharpness = (ExtFilterSeekBar) findView(R.id.sbar_config_sharpness);
        sbarConfigSharpness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    host.onVideoPause();
                    toningConfig.currentType = FilterConfigFragment.FilterType.sharpen;
                    float f = i * 1.0f / seekBar.getMax();
                    toningConfig.setCurrentValue(f);
                    refreshPreview();
                }
                tvConfigSharpness.setText(String.valueOf(toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
                sbarConfigSharpness.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float curr = seekBar.getProgress() * 1.0f / seekBar.getMax();
                toningConfig.setCurrentValue(curr);
            }
        });

        sbarConfigTemperature = (ExtFilterSeekBar) findView(R.id.sbar_config_temperature);
        sbarConfigTemperature.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    host.onVideoPause();
                    toningConfig.currentType = FilterConfigFragment.FilterType.temperature;
                    float f = i * 1.0f / seekBar.getMax();
                    toningConfig.setCurrentValue(f);
                    refreshPreview();
                }
                tvConfigTemperature.setText(String.valueOf(toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
                sbarConfigTemperature.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float curr = seekBar.getProgress() * 1.0f / seekBar.getMax();
                toningConfig.setCurrentValue(curr);
            }
        });

        sbarConfigTone = (ExtFilterSeekBar) findView(R.id.sbar_config_tone);
        sbarConfigTone.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    host.onVideoPause();
                    // The tone slider sets the tint type, matching updateConfigTexts.
                    toningConfig.currentType = FilterConfigFragment.FilterType.tint;
                    float f = i * 1.0f / seekBar.getMax();
                    toningConfig.setCurrentValue(f);
                    refreshPreview();
                }
                tvConfigTone.setText(String.valueOf(toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
                sbarConfigTone.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float curr = seekBar.getProgress() * 1.0f / seekBar.getMax();
                toningConfig.setCurrentValue(curr);
            }
        });

        sbarConfigVignette = (ExtFilterSeekBar) findView(R.id.sbar_config_vignette);
        sbarConfigVignette.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    host.onVideoPause();
                    toningConfig.currentType = FilterConfigFragment.FilterType.vignette;
                    float f = i * 1.0f / seekBar.getMax();
                    toningConfig.setCurrentValue(f);
                    refreshPreview();
                }
                tvConfigVignette.setText(String.valueOf(toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
                sbarConfigVignette.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float curr = seekBar.getProgress() * 1.0f / seekBar.getMax();
                toningConfig.setCurrentValue(curr);
            }
        });

        sbarConfigHightlight = (ExtFilterSeekBar) findView(R.id.sbar_config_highlight);
        sbarConfigHightlight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    host.onVideoPause();
                    toningConfig.currentType = FilterConfigFragment.FilterType.highlight;
                    float f = i * 1.0f / seekBar.getMax();
                    toningConfig.setCurrentValue(f);
                    refreshPreview();
                }
                tvConfigHightlight.setText(String.valueOf(toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
                sbarConfigHightlight.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float curr = seekBar.getProgress() * 1.0f / seekBar.getMax();
                toningConfig.setCurrentValue(curr);
            }
        });

        // The shadow slider and label use the sbarStyleShadow and tvStyleShadow names but follow
        // the same steps as the others.
        sbarStyleShadow = (ExtFilterSeekBar) findView(R.id.sbar_style_shadow);
        sbarStyleShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    host.onVideoPause();
                    toningConfig.currentType = FilterConfigFragment.FilterType.shadow;
                    float f = i * 1.0f / seekBar.getMax();
                    toningConfig.setCurrentValue(f);
                    refreshPreview();
                }
                tvStyleShadow.setText(String.valueOf(toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
                sbarStyleShadow.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float curr = seekBar.getProgress() * 1.0f / seekBar.getMax();
                toningConfig.setCurrentValue(curr);
            }
        });

        sbarConfigGraininess = (ExtFilterSeekBar) findView(R.id.sbar_config_graininess);
        sbarConfigGraininess.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    host.onVideoPause();
                    toningConfig.currentType = FilterConfigFragment.FilterType.graininess;
                    float f = i * 1.0f / seekBar.getMax();
                    toningConfig.setCurrentValue(f);
                    refreshPreview();
                }
                tvConfigGraininess.setText(String.valueOf(toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
                sbarConfigGraininess.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float curr = seekBar.getProgress() * 1.0f / seekBar.getMax();
                toningConfig.setCurrentValue(curr);
            }
        });

        sbarConfigLightSensation = (ExtFilterSeekBar) findView(R.id.sbar_config_light_sensation);
        sbarConfigLightSensation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    host.onVideoPause();
                    toningConfig.currentType = FilterConfigFragment.FilterType.lightSensation;
                    float f = i * 1.0f / seekBar.getMax();
                    toningConfig.setCurrentValue(f);
                    refreshPreview();
                }
                tvConfigLightSensation.setText(String.valueOf(toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
                sbarConfigLightSensation.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float curr = seekBar.getProgress() * 1.0f / seekBar.getMax();
                toningConfig.setCurrentValue(curr);
            }
        });

        sbarConfigFade = (ExtFilterSeekBar) findView(R.id.sbar_config_fade);
        sbarConfigFade.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    host.onVideoPause();
                    toningConfig.currentType = FilterConfigFragment.FilterType.fade;
                    float f = i * 1.0f / seekBar.getMax();
                    toningConfig.setCurrentValue(f);
                    refreshPreview();
                }
                tvConfigFade.setText(String.valueOf(toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
                sbarConfigFade.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float curr = seekBar.getProgress() * 1.0f / seekBar.getMax();
                toningConfig.setCurrentValue(curr);
            }
        });

        sbarConfigExposure = (ExtFilterSeekBar) findView(R.id.sbar_config_exposure);
        sbarConfigExposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    host.onVideoPause();
                    toningConfig.currentType = FilterConfigFragment.FilterType.exposure;
                    float f = i * 1.0f / seekBar.getMax();
                    toningConfig.setCurrentValue(f);
                    refreshPreview();
                }
                tvConfigExposure.setText(String.valueOf(toningConfig.getCurrentProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showAdjustPrompt();
                sbarConfigExposure.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float curr = seekBar.getProgress() * 1.0f / seekBar.getMax();
                toningConfig.setCurrentValue(curr);
            }
        });

        // Labels are found after the listeners are attached; the listeners only read them when a
        // slider changes.
        tvConfigBrightness = (TextView) findView(R.id.tv_config_brightness);
        tvConfigContrast = (TextView) findView(R.id.tv_config_contrast);
        tvConfigSaturation = (TextView) findView(R.id.tv_config_saturation);
        tvConfigSharpness = (TextView) findView(R.id.tv_config_sharpness);
        tvConfigTemperature = (TextView) findView(R.id.tv_config_temperature);
        tvConfigTone = (TextView) findView(R.id.tv_config_tone);
        tvConfigVignette = (TextView) findView(R.id.tv_config_vignette);
        tvConfigHightlight = (TextView) findView(R.id.tv_config_highlight);
        tvStyleShadow = (TextView) findView(R.id.tv_style_shadow);
        tvConfigGraininess = (TextView) findView(R.id.tv_config_graininess);
        tvConfigLightSensation = (TextView) findView(R.id.tv_config_light_sensation);
        tvConfigFade = (TextView) findView(R.id.tv_config_fade);
        tvConfigExposure = (TextView) findView(R.id.tv_config_exposure);
    }


    /**
     * The context must implement EditorView, otherwise the cast throws; toningOnly stays false
     * when no arguments were set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (EditorView) context;
        if (getArguments() != null) {
            toningOnly = getArguments().getBoolean(KEY_TONING_FILTER);
        }

    }


    /**
     * Handles every parameter button. Tapping a new slider parameter selects it and rebinds the
     * phone slider. A second tap on the selected parameter within 400 ms clears that value and
     * then rebinds; a slower repeat tap only records the time. Tone separation, HSL and curve open
     * the child panel instead.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // On phone any tap shows the slider area again, which showSubFragment hides.
        if (!isPad)
            findView(R.id.ll_filter_config).setVisibility(View.VISIBLE);

        if (id == R.id.btn_brightness) {
            // Selecting brightness again is handled as a repeat tap rather than a new selection.
            if (toningConfig.currentType == FilterConfigFragment.FilterType.brightness) {
                // A value that is already unset (NaN) or 0 has nothing to clear, so the tap is
                // ignored and lastClickTime is not updated.
                if (Float.isNaN(toningConfig.brightness) || toningConfig.brightness == 0)
                    return;
                // A tap at 1000 followed by one at 1300 differs by 300, which is below 400, so the
                // value is cleared; a tap at 1500 instead differs by 500 and only stores the new
                // time.
                if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    // NaN marks the parameter as unset; refreshPreview then saves that into
                    // mediaParams and previews it.
                    toningConfig.brightness = Float.NaN;
                    refreshPreview();
                    showShortToast(getString(R.string.toning_reset)
                            + getString(R.string.filter_config_brightness));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            // A first tap, or a clearing double tap, ends here: the time is recorded, the type
            // selected and the shared slider moved to the stored value.
            lastClickTime = System.currentTimeMillis();
            toningConfig.currentType = FilterConfigFragment.FilterType.brightness;
            toningConfig.bindBrightness(_sbarRange);
        } else if (id == R.id.btn_contrast) {
            if (toningConfig.currentType == FilterConfigFragment.FilterType.contrast) {
                if (Float.isNaN(toningConfig.contrast) || toningConfig.contrast == 0)
                    return;
                if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    toningConfig.contrast = Float.NaN;
                    refreshPreview();
                    showShortToast(getString(R.string.toning_reset)
                            + getString(R.string.filter_config_contrast));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            toningConfig.currentType = FilterConfigFragment.FilterType.contrast;
            toningConfig.bindContrast(_sbarRange);
        } else if (id == R.id.btn_saturation) {
            if (toningConfig.currentType == FilterConfigFragment.FilterType.saturation) {
                if (Float.isNaN(toningConfig.saturation) || toningConfig.saturation == 0)
                    return;
                if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    toningConfig.saturation = Float.NaN;
                    refreshPreview();
                    showShortToast(getString(R.string.toning_reset)
                            + getString(R.string.filter_config_saturation));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            toningConfig.currentType = FilterConfigFragment.FilterType.saturation;
            toningConfig.bindSaturation(_sbarRange);
        } else if (id == R.id.btn_sharpen) {
            if (toningConfig.currentType == FilterConfigFragment.FilterType.sharpen) {
                if (Float.isNaN(toningConfig.sharpen) || toningConfig.sharpen == 0)
                    return;
                if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    toningConfig.sharpen = Float.NaN;
                    refreshPreview();
                    showShortToast(getString(R.string.toning_reset)
                            + getString(R.string.filter_config_sharpness));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            toningConfig.currentType = FilterConfigFragment.FilterType.sharpen;
            toningConfig.bindSharpen(_sbarRange);
        } else if (id == R.id.btn_temperature) {
            if (toningConfig.currentType == FilterConfigFragment.FilterType.temperature) {
                if (Float.isNaN(toningConfig.temperature) || toningConfig.temperature == 0)
                    return;
                if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    toningConfig.temperature = Float.NaN;
                    refreshPreview();
                    showShortToast(getString(R.string.toning_reset)
                            + getString(R.string.filter_config_temperature));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            toningConfig.currentType = FilterConfigFragment.FilterType.temperature;
            toningConfig.bindTemperature(_sbarRange);
        } else if (id == R.id.btn_tint) {
            if (toningConfig.currentType == FilterConfigFragment.FilterType.tint) {
                if (Float.isNaN(toningConfig.tint) || toningConfig.tint == 0)
                    return;
                if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    toningConfig.tint = Float.NaN;
                    refreshPreview();
                    showShortToast(getString(R.string.toning_reset)
                            + getString(R.string.filter_config_tint));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            toningConfig.currentType = FilterConfigFragment.FilterType.tint;
            toningConfig.bindTint(_sbarRange);
        } else if (id == R.id.btn_vignette) {
            if (toningConfig.currentType == FilterConfigFragment.FilterType.vignette) {
                if (Float.isNaN(toningConfig.vignette) || toningConfig.vignette == 0)
                    return;
                if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    // Clearing vignette also sets vignetteMode to -1, along with the value.
                    toningConfig.vignetteMode = -1;
                    toningConfig.vignette = Float.NaN;
                    refreshPreview();
                    showShortToast(getString(R.string.toning_reset)
                            + getString(R.string.filter_config_vignette));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            toningConfig.currentType = FilterConfigFragment.FilterType.vignette;
            toningConfig.bindVignette(_sbarRange);
        } else if (id == R.id.btn_shadow) {
            if (toningConfig.currentType == FilterConfigFragment.FilterType.shadow) {
                if (Float.isNaN(toningConfig.shadow) || toningConfig.shadow == 0)
                    return;
                if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    toningConfig.shadow = Float.NaN;
                    refreshPreview();
                    showShortToast(getString(R.string.toning_reset)
                            + getString(R.string.text_style_shadow));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            toningConfig.currentType = FilterConfigFragment.FilterType.shadow;
            toningConfig.bindShadow(_sbarRange);
        } else if (id == R.id.btn_hightlight) {
            if (toningConfig.currentType == FilterConfigFragment.FilterType.highlight) {
                if (Float.isNaN(toningConfig.highlight) || toningConfig.highlight == 0)
                    return;
                if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    toningConfig.highlight = Float.NaN;
                    refreshPreview();
                    showShortToast(getString(R.string.toning_reset)
                            + getString(R.string.filter_config_highlight));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            toningConfig.currentType = FilterConfigFragment.FilterType.highlight;
            toningConfig.bindHighlight(_sbarRange);
        } else if (id == R.id.btn_graininess) {
            if (toningConfig.currentType == FilterConfigFragment.FilterType.graininess) {
                if (Float.isNaN(toningConfig.graininess) || toningConfig.graininess == 0)
                    return;
                if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    toningConfig.graininess = Float.NaN;
                    refreshPreview();
                    showShortToast(getString(R.string.toning_reset)
                            + getString(R.string.filter_config_graininess));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            toningConfig.currentType = FilterConfigFragment.FilterType.graininess;
            toningConfig.bindGraininess(_sbarRange);
        } else if (id == R.id.btn_light_sensation) {
            if (toningConfig.currentType == FilterConfigFragment.FilterType.lightSensation) {
                if (Float.isNaN(toningConfig.lightSensation) || toningConfig.lightSensation == 0)
                    return;
                if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    toningConfig.lightSensation = Float.NaN;
                    refreshPreview();
                    showShortToast(getString(R.string.toning_reset)
                            + getString(R.string.filter_config_light_sensation));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            toningConfig.currentType = FilterConfigFragment.FilterType.lightSensation;
            toningConfig.bindLightSensation(_sbarRange);
        } else if (id == R.id.btn_fade) {
            if (toningConfig.currentType == FilterConfigFragment.FilterType.fade) {
                if (Float.isNaN(toningConfig.fade) || toningConfig.fade == 0)
                    return;
                if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    toningConfig.fade = Float.NaN;
                    refreshPreview();
                    showShortToast(getString(R.string.toning_reset)
                            + getString(R.string.filter_config_fade));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            toningConfig.currentType = FilterConfigFragment.FilterType.fade;
            toningConfig.bindFade(_sbarRange);
        } else if (id == R.id.btn_exposure) {
            if (toningConfig.currentType == FilterConfigFragment.FilterType.exposure) {
                if (Float.isNaN(toningConfig.exposure) || toningConfig.exposure == 0)
                    return;
                if (System.currentTimeMillis() - lastClickTime < MIN_CLICK_DELAY_TIME) {
                    toningConfig.exposure = Float.NaN;
                    refreshPreview();
                    // Exposure reports its reset through showMessage, while the other parameters
                    // use showShortToast.
                    showMessage(getString(R.string.toning_reset)
                            + getString(R.string.filter_config_exposure));
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            toningConfig.currentType = FilterConfigFragment.FilterType.exposure;
            toningConfig.bindExposure(_sbarRange);
        } else if (id == R.id.btn_tone_separation) {
            // The child-panel types set currentType so that resetSelectedButton can uncheck the
            // right button later.
            toningConfig.currentType = FilterConfigFragment.FilterType.tone_separation;
            showSubFragment(1);
        } else if (id == R.id.btn_hsl) {
            toningConfig.currentType = FilterConfigFragment.FilterType.hsl;
            showSubFragment(2);
        } else if (id == R.id.btn_curve) {
            toningConfig.currentType = FilterConfigFragment.FilterType.curve;
            showSubFragment(3);
        }
        // Scrolls the phone button row so the tapped button is centred.
        if (!isPad && _parentScrollView != null)
            toningConfig.scrollToCenter(view, _parentScrollView);
    }

    /**
     * Inflates the pad or phone layout and wires it. The order matters: isPad picks the layout,
     * toningConfig must exist before setupResetButton calls resetDefaultValue, and restoreState
     * needs the views that setupResetButton found.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The UI config is read on each creation, and every later branch depends on the result.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            rootView = inflater.inflate(R.layout.fragment_pad_edit_toning, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_edit_toning, container, false);
        _parentScrollView = (HorizontalScrollView) findView(R.id.parentScrollView);
        findView(R.id.btnSure).setOnClickListener(view -> onSureClick(view));
        // The title view is hidden in both layouts.
        findView(R.id.tvTitle).setVisibility(View.GONE);
        toningConfig = new FilterParams();
        setupResetButton();
        restoreState();
        if (!isPad)
            setupFilterClick();
        return rootView;
    }


    /**
     * Shown again after being hidden, the fragment starts a new session through restoreState;
     * hiding it does nothing here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            restoreState();
        }
    }

    /**
     * Reloads the UI from a media. If its filter list is empty, the sliders go back to their
     * defaults: on phone only the shared slider, which is then rebound to brightness. Otherwise
     * the store on its VideoOb tag is loaded.
     */
    public void syncFromMedia(MediaObject m) {
        if (m.getFilterList().size() == 0) {
            if (!isPad) {
                // lastClickTime is updated so that a brightness tap right after this counts as a
                // double tap.
                _sbarRange.setProgress(toningConfig.defaultValue);
                lastClickTime = System.currentTimeMillis();
                toningConfig.currentType = FilterConfigFragment.FilterType.brightness;
                toningConfig.bindBrightness(_sbarRange);
            } else {
                sbarConfigBrightness.setProgress(toningConfig.defaultValue);
                sbarConfigContrast.setProgress(toningConfig.defaultValue);
                sbarConfigSaturation.setProgress(toningConfig.defaultValue);
                // Sharpness, vignette, highlight, shadow, graininess and fade rest at 0; the
                // others rest at toningConfig.defaultValue.
                sbarConfigSharpness.setProgress(0);
                sbarConfigTemperature.setProgress(toningConfig.defaultValue);
                sbarConfigTone.setProgress(toningConfig.defaultValue);
                sbarConfigVignette.setProgress(0);
                sbarConfigHightlight.setProgress(0);
                sbarStyleShadow.setProgress(0);
                sbarConfigGraininess.setProgress(0);
                sbarConfigLightSensation.setProgress(toningConfig.defaultValue);
                sbarConfigFade.setProgress(0);
                sbarConfigExposure.setProgress(toningConfig.defaultValue);
            }
        } else {
            Object tag = m.getTag();
            if (tag instanceof VideoOb) {
                // A media whose tag is not a VideoOb leaves mediaParams as it was, so the previous
                // store is reloaded.
                mediaParams = ((VideoOb) tag).getMediaParamImp();
            }
            applyParams(mediaParams);
            if (isPad) updateConfigTexts();
        }
    }

    /**
     * Binds a filter for editing. A filter with a store has that store loaded; a filter without
     * one gets a new empty store attached before anything is loaded.
     */
    public void bindFilterInfo(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
        if (filterInfo.getMediaParamImp() != null) {
            mediaParams = this.filterInfo.getMediaParamImp();
            applyParams(mediaParams);
            onEmptyHook();
        } else {
            mediaParams = new IMediaParamImp();
            this.filterInfo.setMediaParamImp(mediaParams);

            // Without hostContext the UI steps are skipped; the new store is still attached to
            // filterInfo.
            if (hostContext != null) {
                applyParams(mediaParams);
                onEmptyHook();
                // On phone the shared slider is set to 50 for the empty store.
                if (!isPad) _sbarRange.setProgress(50);
            }
        }
    }

    /**
     * Back handling. If the child panel is open, Back only closes it and returns 1. Otherwise it
     * copies the values to every scene when apply-to-all is checked, removes the toning from
     * filterInfo after a reset, unlocks the host, moves the selection and clears all session
     * state, returning -1.
     */
    @Override
    public int onBackPressed2() {
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findView(R.id.ll_fragment).setVisibility(View.GONE);
            return 1;
        } else {
            // Only the phone layout has the checkbox, and it counts only while visible and
            // checked.
            if (!isPad && findView(R.id.cbApplyAll).getVisibility() == View.VISIBLE && ((CheckBox) findView(R.id.cbApplyAll)).isChecked()) {
                List<Scene> sceneList = host.getSceneList();
                for (int i = 0; i < sceneList.size(); i++) {
                    Scene scene = sceneList.get(i);
                    // Each scene's first media gets its own mediaParams.copy() on its VideoOb tag,
                    // and is wrapped in a new VideoOb if its tag is something else.
                    Object tag = scene.getAllMedia().get(0).getTag();
                    if (tag instanceof VideoOb) {
                        VideoOb videoOb = (VideoOb) tag;
                        videoOb.setMediaParamImp(mediaParams.copy());
                    } else {
                        VideoOb vob = new VideoOb(scene.getAllMedia().get(0));
                        vob.setMediaParamImp(mediaParams.copy());
                        scene.getAllMedia().get(0).setTag(vob);
                    }
                    // The merge reads mediaParams itself, not the copy just stored on the tag.
                    FilterListMerger.mergeSpecialFilters(scene.getAllMedia().get(0), mediaParams);
                }
            }
            // 调色已重置时清除滤镜的调色参数，无名称的滤镜直接删除
            if (filterInfo != null && userChanged) {
                // Clearing the toning name and store removes the toning from the filter.
                filterInfo.setToningName(null);
                filterInfo.setMediaParamImp(null);
                if (filterInfo.getName() == null) {
                    host.getParamHandler().removeFilter(filterInfo);
                    host.getParamHandler().refreshFilters();
                }
            }
            // Phone selects the filter's scene when a filter is bound; otherwise mode 7 seeks to
            // index -1.
            host.setLocked(false);
            if (filterInfo != null && !isPad) {
                host.selectScene(filterInfo.getId());
            } else if (host.getParamHandler().getEditMode() == 7) {
                host.seekToIndex(-1);
            }
            // All session state is dropped, so the next restoreState or bindFilterInfo starts with
            // no store, no filter and userChanged false.
            mediaParams = null;
            filterInfo = null;
            applied = false;
            userChanged = false;
            scene = null;
            return -1;
        }
    }

    /**
     * Sets filterInfo only; unlike bindFilterInfo it leaves mediaParams and the UI unchanged.
     */
    public void setFilterInfo(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public void setFilterListener(FilterFragment.FilterChangeListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Sets the mode 5 media and loads its store into toningConfig; null clears the media and
     * leaves mediaParams unchanged.
     */
    public void setToningMedia(MediaObject media) {
        if (media == null) {
            this.toningMedia = null;
            return;
        }
        this.toningMedia = media;
        ensureToningMediaParams();
        applyParams(mediaParams);
    }

    /**
     * Reloads the UI from the current scene's first media, resolving the scene first when none is
     * cached and a host is attached.
     */
    public void refresh() {
        if (scene == null && host != null) {
            ensureMediaParams();
        }

        if (scene == null) return;
        syncFromMedia(scene.getAllMedia().get(0));
    }

    /**
     * Mode 1 only: forgets the cached scene, resolves the store again from the current scene and
     * reloads the UI. Other modes are left unchanged.
     */
    @Override
    public void reset() {
        if (host.getParamHandler().getEditMode() == 1) {
            this.scene = null;
            if (host != null) {
                ensureMediaParams();
                applyParams(mediaParams);
                onEmptyHook();
                resetSelectedButton();
            }
        }
    }

    /**
     * Empty; calls to it currently have no effect.
     */
    private void onEmptyHook() {
    }
}
