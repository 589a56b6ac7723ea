/*
 * A colour-toning panel that lets the user tune thirteen image adjustments with one shared seek
 * bar, a row of radio buttons and a matching row of indicator icons. Values live in a FilterParams
 * object, and every change goes through notifyParamsChanged, which writes them into an
 * IMediaParamImp with saveTo, refreshes the icons and hands that object to the ToningCallback.
 * Tapping a button sets FilterParams.currentType and rebinds the seek bar to that adjustment, and
 * a quick second tap on the selected button clears its value. Holding the compare view swaps in
 * reset values and restores a snapshot on release. initView must create FilterParams before
 * bindViews and initParams run, because both read it.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.ui.ExtFilterSeekBar;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.vecore.base.lib.utils.CoreUtils;
import com.dalrivio.camera.fragment.FilterConfigFragment;

import app.media.TimeUtils;

import app.editor.FilterParams;

import callback.EditCallback;

/**
 * <p>
 * 调色
 */
public class RecorderToningFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Floating label with the current adjustment's name and progress, shown during seek bar drags
     * and while the compare view is held, then hidden again.
     */
    private TextView progressText;
    private TextView filterText;
    /**
     * The apply-all view, reused by initListeners as the reset control.
     */
    private TextView applyAllText;
    /**
     * Confirm target, set in onAttach when the host context implements EditCallback or through
     * setListener; whichever of the two runs last wins.
     */
    private EditCallback listener;
    /**
     * Receives mediaParam after each change and taps on the filter label; it may be null, and
     * every use is guarded.
     */
    private ToningCallback callback;
    /**
     * Holds the thirteen values plus currentType, which decides which value the seek bar edits.
     * NaN marks a value cleared by a double tap.
     */
    private FilterParams toningParams;
    /**
     * One bar shared by every adjustment; the bind calls in onClick retarget it to the selected
     * value.
     */
    private ExtFilterSeekBar rangeSeekBar;

    /**
     * Thirteen selectors, one per adjustment, all routed to onClick.
     */
    private RadioButton brightnessButton;
    private RadioButton contrastButton;
    private RadioButton saturationButton;
    private RadioButton sharpenButton;
    private RadioButton temperatureButton;
    private RadioButton vignetteButton;
    private RadioButton tintButton;
    private RadioButton highlightButton;
    private RadioButton shadowButton;
    private RadioButton graininessButton;
    private RadioButton lightSensationButton;
    private RadioButton fadeButton;
    private RadioButton exposureButton;

    /**
     * Indicator icons, each visible only while its value is set and away from neutral (see
     * updateIndicators).
     */
    private ImageView brightnessIcon;
    private ImageView contrastIcon;
    private ImageView saturationIcon;
    private ImageView sharpenIcon;
    private ImageView temperatureIcon;
    private ImageView vignetteIcon;
    private ImageView tintIcon;
    private ImageView highlightIcon;
    private ImageView shadowIcon;
    private ImageView graininessIcon;
    private ImageView lightSensationIcon;
    private ImageView fadeIcon;
    private ImageView exposureIcon;

    /**
     * Snapshot of mediaParam taken when the compare view is pressed, loaded back on release; a
     * later press overwrites it.
     */
    private IMediaParamImp savedParam = null;
    /**
     * Time of the last accepted button tap in milliseconds, used for the 400 ms double-tap window
     * in onClick.
     */
    private long lastClickTime = 0;
    /**
     * Output object handed to the callback; it stays null until initParams runs, which is why
     * onTouchDown and resetAll check it.
     */
    private IMediaParamImp mediaParam = null;

    //onTouchListener
    private boolean onContrastTouch(View v, MotionEvent event) {
        // Only DOWN, UP and CANCEL are handled. DOWN hides the adjustments and UP or CANCEL
        // restores them, so the label is shown only while the finger is held.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Snapshots and blanks every adjustment so the preview shows the unadjusted image.
            onTouchDown();
            if (progressText != null) {
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(getText(R.string.toning_diff_msg));
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Loads the snapshot back, so the preview returns to the values held before the press.
            onTouchUp();
            if (progressText != null) {
                progressText.setVisibility(View.INVISIBLE);
            }
        }
        // Returning true consumes ACTION_DOWN; a touch listener that returns false on DOWN is not
        // sent the later UP or CANCEL, so the restore would never run.
        return true;
    }

    private void onSureClick(View view) {
        onConfirm();
    }

    private void onResetClick(View view) {
        resetAll();
    }

    /**
     * The filter label does nothing here besides asking the host through the callback.
     */
    private void onFilterClick(View view) {
        if (callback != null) {
            callback.onFilterClick();
        }
    }

    //动态修改间距
    private void layoutButtons(){
        // The casts to LinearLayout.LayoutParams require rgGroup and ivGroup children to sit in
        // LinearLayouts, and both rows must list their children in the same order so each icon
        // lines up with its button.
        RadioGroup rgGroup = (RadioGroup)findView(R.id.rgGroup);
        int buttoncount = rgGroup.getChildCount();
        // Sizes are converted to pixels: buttons are 50dp wide, the gap unit is 12dp and the outer
        // inset is twice that, 24dp.
        int btnwidth = CoreUtils.dip2px(getContext(),  50);
        int leftandrightmargin = CoreUtils.dip2px(getContext(), 12);
        int startandend = leftandrightmargin * 2;
        // The returned spacing becomes the left margin of every child after the first in both
        // rows.
        int space =  TimeUtils.computeSpacing(buttoncount,btnwidth,startandend,leftandrightmargin);
        LinearLayout.LayoutParams btn_brightness = (LinearLayout.LayoutParams) findView(R.id.btn_brightness).getLayoutParams(); //具体布局可改为PercentLayoutParams
        // The first button and first icon get the 24dp inset instead of the gap; the loops below
        // begin at index 1 on the assumption that these are the first children.
        btn_brightness.setMargins(startandend,0,0,0);
        // Setting the params back makes the view request a new layout; editing the params object
        // alone does not.
        findView(R.id.btn_brightness).setLayoutParams(btn_brightness);
        LinearLayout.LayoutParams iv_brightness = (LinearLayout.LayoutParams) findView(R.id.iv_brightness).getLayoutParams(); //具体布局可改为PercentLayoutParams
        iv_brightness.setMargins(startandend,0,0,0);
        findView(R.id.iv_brightness).setLayoutParams(iv_brightness);

        for (int i = 1; i < buttoncount; i++) {
            View view = rgGroup.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams(); //具体布局可改为PercentLayoutParams
            // Only the left margin is set; right, top and bottom become 0, replacing any margins
            // from the layout file.
            params.setMargins(space,0,0,0);
            view.setLayoutParams(params);
        }
        ViewGroup ivGroup = (ViewGroup)findView(R.id.ivGroup);
        int ivGroupcount = ivGroup.getChildCount();
        // 从1开始，首个子视图已单独处理
        for (int i = 1; i < ivGroupcount; i++) {
            View view = ivGroup.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams(); //具体布局可改为PercentLayoutParams
            params.setMargins(space,0,0,0);
            view.setLayoutParams(params);
        }
    }
    /**
     * Builds the fragment with no arguments; callers attach the callback and listener through the
     * setters.
     */
    public static RecorderToningFragment newInstance() {
        return new RecorderToningFragment();
    }

    /**
     * Order matters: saveTo runs first, so the callback receives mediaParam already holding the
     * new values, and the icons are redrawn from toningParams.
     */
    private void notifyParamsChanged() {
        applyToEngine();
        updateIndicators();
        if (callback != null) {
            callback.onParamChanged(mediaParam);
        }
    }

    /**
     * The copy is taken before either reset, so the snapshot keeps the user's values;
     * selectCurrentButton then moves the seek bar to the reset value of the current adjustment.
     */
    private void onTouchDown() {
        if (mediaParam != null) {
            savedParam = mediaParam.copy();
            toningParams.reset();
            mediaParam.reset();
            notifyParamsChanged();
            selectCurrentButton();
        }
    }

    /**
     * Loads the snapshot into toningParams, rebinds the seek bar to it, then writes it into
     * mediaParam and notifies, restoring what was shown at press time.
     */
    private void onTouchUp() {
        applyParam(savedParam);
        selectCurrentButton();
        notifyParamsChanged();
    }

    /**
     * Unlike the compare gesture, nothing is saved first, so this reset cannot be undone from
     * within the panel.
     */
    private void resetAll() {
        toningParams.reset();
        if (mediaParam != null) {
            mediaParam.reset();
        }
        selectCurrentButton();
        notifyParamsChanged();
    }

    /**
     * Values from toningParams reach mediaParam only here, so every path that edits them must end
     * in notifyParamsChanged for the host to see the change.
     */
    private void applyToEngine() {
        toningParams.saveTo(mediaParam);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Setting currentType to reset before calling onClick makes onClick see a type other than the
     * button's, so it skips the double-tap branch, rebinds the seek bar and restores currentType.
     * setChecked is needed because the click is simulated and does not check the radio button. If
     * currentType matches none of the thirteen, nothing happens. onClick also records
     * lastClickTime, so a real tap on the same button within 400 ms afterwards counts as the
     * second tap of a double tap.
     */
    private void selectCurrentButton() {
        FilterParams params = toningParams;
        if (params.currentType == FilterConfigFragment.FilterType.brightness) {
            params.currentType = FilterConfigFragment.FilterType.reset;
            onClick(brightnessButton);
            brightnessButton.setChecked(true);
        } else if (params.currentType == FilterConfigFragment.FilterType.contrast) {
            params.currentType = FilterConfigFragment.FilterType.reset;
            onClick(contrastButton);
            contrastButton.setChecked(true);
        } else if (params.currentType == FilterConfigFragment.FilterType.saturation) {
            params.currentType = FilterConfigFragment.FilterType.reset;
            onClick(saturationButton);
            saturationButton.setChecked(true);
        } else if (params.currentType == FilterConfigFragment.FilterType.sharpen) {
            params.currentType = FilterConfigFragment.FilterType.reset;
            onClick(sharpenButton);
            sharpenButton.setChecked(true);
        } else if (params.currentType == FilterConfigFragment.FilterType.temperature) {
            params.currentType = FilterConfigFragment.FilterType.reset;
            onClick(temperatureButton);
            temperatureButton.setChecked(true);
        } else if (params.currentType == FilterConfigFragment.FilterType.tint) {
            params.currentType = FilterConfigFragment.FilterType.reset;
            onClick(tintButton);
            tintButton.setChecked(true);
        } else if (params.currentType == FilterConfigFragment.FilterType.vignette) {
            params.currentType = FilterConfigFragment.FilterType.reset;
            onClick(vignetteButton);
            vignetteButton.setChecked(true);
        } else if (params.currentType == FilterConfigFragment.FilterType.highlight) {
            params.currentType = FilterConfigFragment.FilterType.reset;
            onClick(highlightButton);
            highlightButton.setChecked(true);
        } else if (params.currentType == FilterConfigFragment.FilterType.shadow) {
            params.currentType = FilterConfigFragment.FilterType.reset;
            onClick(shadowButton);
            shadowButton.setChecked(true);
        } else if (params.currentType == FilterConfigFragment.FilterType.graininess) {
            params.currentType = FilterConfigFragment.FilterType.reset;
            onClick(graininessButton);
            graininessButton.setChecked(true);
        } else if (params.currentType == FilterConfigFragment.FilterType.lightSensation) {
            params.currentType = FilterConfigFragment.FilterType.reset;
            onClick(lightSensationButton);
            lightSensationButton.setChecked(true);
        } else if (params.currentType == FilterConfigFragment.FilterType.fade) {
            params.currentType = FilterConfigFragment.FilterType.reset;
            onClick(fadeButton);
            fadeButton.setChecked(true);
        } else if (params.currentType == FilterConfigFragment.FilterType.exposure) {
            params.currentType = FilterConfigFragment.FilterType.reset;
            onClick(exposureButton);
            exposureButton.setChecked(true);
        }
    }

    /**
     * Neutral is 1 for contrast and saturation and 0 for every other value, and NaN means cleared;
     * for example contrast 1.0 or brightness 0 hides the icon, while contrast 1.2 shows it.
     */
    private void updateIndicators() {
        if (Float.isNaN(toningParams.brightness) || toningParams.brightness == 0f) {
            brightnessIcon.setVisibility(View.INVISIBLE);
        } else {
            brightnessIcon.setVisibility(View.VISIBLE);
        }

        // Widening 1.0f to double gives exactly 1.0, so this is an exact equality test, and a
        // contrast of 1.0001 still shows the icon.
        if (Float.isNaN(toningParams.contrast) || (double) toningParams.contrast == 1) {
            contrastIcon.setVisibility(View.INVISIBLE);
        } else {
            contrastIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(toningParams.saturation) || (double) toningParams.saturation == 1) {
            saturationIcon.setVisibility(View.INVISIBLE);
        } else {
            saturationIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(toningParams.sharpen) || toningParams.sharpen == 0f) {
            sharpenIcon.setVisibility(View.INVISIBLE);
        } else {
            sharpenIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(toningParams.temperature) || toningParams.temperature == 0f) {
            temperatureIcon.setVisibility(View.INVISIBLE);
        } else {
            temperatureIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(toningParams.vignette) || toningParams.vignette == 0f) {
            vignetteIcon.setVisibility(View.INVISIBLE);
        } else {
            vignetteIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(toningParams.tint) || toningParams.tint == 0f) {
            tintIcon.setVisibility(View.INVISIBLE);
        } else {
            tintIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(toningParams.highlight) || toningParams.highlight == 0f) {
            highlightIcon.setVisibility(View.INVISIBLE);
        } else {
            highlightIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(toningParams.shadow) || toningParams.shadow == 0f) {
            shadowIcon.setVisibility(View.INVISIBLE);
        } else {
            shadowIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(toningParams.graininess) || toningParams.graininess == 0f) {
            graininessIcon.setVisibility(View.INVISIBLE);
        } else {
            graininessIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(toningParams.lightSensation) || toningParams.lightSensation == 0f) {
            lightSensationIcon.setVisibility(View.INVISIBLE);
        } else {
            lightSensationIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(toningParams.fade) || toningParams.fade == 0f) {
            fadeIcon.setVisibility(View.INVISIBLE);
        } else {
            fadeIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(toningParams.exposure) || toningParams.exposure == 0f) {
            exposureIcon.setVisibility(View.INVISIBLE);
        } else {
            exposureIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A fresh IMediaParamImp is loaded into toningParams so the panel starts from its defaults;
     * the final notify hands this starting state to the host once.
     */
    private void initParams() {
        mediaParam = new IMediaParamImp();
        // Reads the new object into toningParams; mediaParam itself only receives values later
        // through notifyParamsChanged.
        applyParam(mediaParam);

        updateIndicators();

        //默认选中第一个按钮
        toningParams.currentType = FilterConfigFragment.FilterType.brightness;
        selectCurrentButton();
        notifyParamsChanged();
    }

    /**
     * Needs toningParams to exist already, since resetDefaultValue and the seek bar listener both
     * use it.
     */
    private void bindViews() {
        progressText = (TextView) findView(R.id.tv_progress);
        rangeSeekBar = (ExtFilterSeekBar) findView(R.id.sbar_range);

        brightnessIcon = (ImageView) findView(R.id.iv_brightness);
        contrastIcon = (ImageView) findView(R.id.iv_contrast);
        saturationIcon = (ImageView) findView(R.id.iv_saturation);
        sharpenIcon = (ImageView) findView(R.id.iv_sharpen);
        temperatureIcon = (ImageView) findView(R.id.iv_temperature);
        vignetteIcon = (ImageView) findView(R.id.iv_vignette);
        tintIcon = (ImageView) findView(R.id.iv_tint);
        // The layout ids spell highlight as "hightlight"; the button below uses the same spelling.
        highlightIcon = (ImageView) findView(R.id.iv_hightlight);
        shadowIcon = (ImageView) findView(R.id.iv_shadow);
        graininessIcon = (ImageView) findView(R.id.iv_graininess);
        lightSensationIcon = (ImageView) findView(R.id.iv_light_sensation);
        fadeIcon = (ImageView) findView(R.id.iv_fade);
        exposureIcon = (ImageView) findView(R.id.iv_exposure);

        brightnessButton = (RadioButton) findView(R.id.btn_brightness);
        contrastButton = (RadioButton) findView(R.id.btn_contrast);
        saturationButton = (RadioButton) findView(R.id.btn_saturation);
        sharpenButton = (RadioButton) findView(R.id.btn_sharpen);
        temperatureButton = (RadioButton) findView(R.id.btn_temperature);
        vignetteButton = (RadioButton) findView(R.id.btn_vignette);
        tintButton = (RadioButton) findView(R.id.btn_tint);
        highlightButton = (RadioButton) findView(R.id.btn_hightlight);
        shadowButton = (RadioButton) findView(R.id.btn_shadow);
        graininessButton = (RadioButton) findView(R.id.btn_graininess);
        lightSensationButton = (RadioButton) findView(R.id.btn_light_sensation);
        fadeButton = (RadioButton) findView(R.id.btn_fade);
        exposureButton = (RadioButton) findView(R.id.btn_exposure);

        // Primes the seek bar with defaults before the change listener is attached.
        toningParams.resetDefaultValue(rangeSeekBar);

        // The listener keeps the label string id and the last fraction between callbacks; resId
        // starts as the brightness label until the first touch sets it.
        rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int resId = R.string.filter_config_brightness;
            float progress = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The position becomes a fraction of the bar's maximum, e.g. 30 of 100 gives
                    // 0.3. The 1.0f factor forces float division; integer division would give 0
                    // everywhere below the maximum.
                    this.progress = progress * 1.0f / seekBar.getMax();
                    // Stores the fraction into the adjustment chosen by currentType and returns
                    // that adjustment's label string id.
                    resId = toningParams.setCurrentValue(this.progress);
                    // Only user drags notify; programmatic moves from the bind calls fall through
                    // to the label refresh alone.
                    notifyParamsChanged();
                }

                // Runs for programmatic changes too, reusing the last resId, so the text keeps up
                // even while the label is hidden.
                progressText.setText(getString(resId) + " " + toningParams.getCurrentProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                rangeSeekBar.setChangedByHand(true);
                // Recomputing at touch start gives the label the right adjustment name before the
                // thumb moves.
                resId = toningParams.setCurrentValue(seekBar.getProgress() * 1.0f / seekBar.getMax());
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(getString(resId) + " " + toningParams.getCurrentProgress());
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stores the final value again but does not notify; the last notify already came
                // from onProgressChanged.
                progress = seekBar.getProgress() * 1.0f / seekBar.getMax();
                resId = toningParams.setCurrentValue(progress);
                progressText.setVisibility(View.INVISIBLE);
            }
        });

        brightnessButton.setOnClickListener(this);
        contrastButton.setOnClickListener(this);
        saturationButton.setOnClickListener(this);
        sharpenButton.setOnClickListener(this);
        temperatureButton.setOnClickListener(this);
        vignetteButton.setOnClickListener(this);
        tintButton.setOnClickListener(this);
        highlightButton.setOnClickListener(this);
        shadowButton.setOnClickListener(this);
        graininessButton.setOnClickListener(this);
        lightSensationButton.setOnClickListener(this);
        fadeButton.setOnClickListener(this);
        exposureButton.setOnClickListener(this);
    }

    private void applyParam(IMediaParamImp param) {
        toningParams.loadFrom(param);
    }

    /**
     * Must run before initParams, because bindViews at its end finds the views and attaches the
     * listeners that initParams and selectCurrentButton depend on.
     */
    private void initListeners() {
        //blank click
        findView(R.id.ll_root).setOnClickListener( view -> { });

        // Tone separation, HSL and curve tools are hidden, together with their indicator icons.
        findView(R.id.btn_tone_separation).setVisibility(View.GONE);
        findView(R.id.btn_hsl).setVisibility(View.GONE);
        findView(R.id.btn_curve).setVisibility(View.GONE);
        findView(R.id.iv_tone_separation).setVisibility(View.GONE);
        findView(R.id.iv_hsl).setVisibility(View.GONE);
        findView(R.id.iv_curve).setVisibility(View.GONE);

        // A touch listener rather than a click listener is used because the compare view needs
        // both the press and the release.
        findView(R.id.btnContrast).setOnTouchListener((view, event) -> onContrastTouch(view,event));
        findView(R.id.btnSure).setOnClickListener(view -> onSureClick(view));
        applyAllText = (TextView) findView(R.id.btnApplyAll);
        applyAllText.setVisibility(View.VISIBLE);
        //复用applyall按钮作为重置
        Drawable img = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_phone_reset, null);
        if (img != null) {
            // setCompoundDrawables draws with the drawable's current bounds, so without them the
            // icon would have zero size and not appear; the minimum width and height are used.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        }
        applyAllText.setCompoundDrawables(img, null, null, null);
        applyAllText.setText(getResources().getString(R.string.reset));
        // Clears every adjustment through resetAll.
        applyAllText.setOnClickListener(view -> onResetClick(view));
        filterText = (TextView) findView(R.id.tv_filter);
        filterText.setOnClickListener(view -> onFilterClick(view));

        //init
        bindViews();
        layoutButtons();
    }

    @Override
    public int getLayoutId() {
        return R.layout.vemultitrack_live_fragment_edit_toning;
    }

    @Override
    public void initView(View view) {
        // The three calls must stay in this order: FilterParams first, then views and listeners,
        // then the initial values.
        toningParams = new FilterParams();
        initListeners();
        initParams();
    }

    @Override
    public int onConfirm() {
        // Only forwards the confirm to the host; no values are written here, since mediaParam
        // already holds the latest ones.
        if (listener != null) {
            listener.onSure();
        }
        // Returns -1 whether or not a listener is present.
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement EditCallback leave listener null unless setListener is
        // called.
        if (context instanceof EditCallback) {
            this.listener = (EditCallback) context;
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the thirteen branches has the same shape: a tap on a button that is not selected
        // just selects it and rebinds the seek bar, while a tap on the selected button can clear
        // its value. Tapping an unselected button and tapping it again within 400 ms therefore
        // also clears it.
        int viewId = v.getId();
        if (viewId == R.id.btn_brightness) {
            // The selected button was tapped again, so this may be the second tap of a double tap.
            if (toningParams.currentType == FilterConfigFragment.FilterType.brightness) {
                // Nothing to clear: the tap is ignored entirely and lastClickTime is left
                // unchanged.
                if (Float.isNaN(toningParams.brightness) || toningParams.brightness == 0f) {
                    return;
                }

                //快速双击重置
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    // A slow tap only records its time, so it can serve as the first tap of a
                    // later double tap.
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                // Reached only when the second tap comes within 400 ms, e.g. taps at 1000 and 1250
                // ms (250 < 400). NaN marks the value as cleared, and the icon hides on the
                // notify.
                toningParams.brightness = Float.NaN;
                notifyParamsChanged();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_brightness));
            }

            // After a clear, control falls through, so the seek bar is rebound and shows the
            // cleared value; the time is recorded on every path that gets here.
            lastClickTime = System.currentTimeMillis();
            toningParams.currentType = FilterConfigFragment.FilterType.brightness;
            // Points the shared seek bar at the brightness value; onProgressChanged then edits it
            // through currentType.
            toningParams.bindBrightness(rangeSeekBar);
        } else if (viewId == R.id.btn_contrast) {
            if (toningParams.currentType == FilterConfigFragment.FilterType.contrast) {
                // Contrast and saturation are neutral at 1, matching updateIndicators.
                if (Float.isNaN(toningParams.contrast) || (double) toningParams.contrast == 1) {
                    return;
                }

                //快速双击重置
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toningParams.contrast = Float.NaN;
                notifyParamsChanged();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_contrast));
            }

            lastClickTime = System.currentTimeMillis();
            toningParams.currentType = FilterConfigFragment.FilterType.contrast;
            toningParams.bindContrast(rangeSeekBar);
        } else if (viewId == R.id.btn_saturation) {
            if (toningParams.currentType == FilterConfigFragment.FilterType.saturation) {
                if (Float.isNaN(toningParams.saturation) || (double) toningParams.saturation == 1) {
                    return;
                }

                //快速双击重置
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toningParams.saturation = Float.NaN;
                notifyParamsChanged();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_saturation));
            }

            lastClickTime = System.currentTimeMillis();
            toningParams.currentType = FilterConfigFragment.FilterType.saturation;
            toningParams.bindSaturation(rangeSeekBar);
        } else if (viewId == R.id.btn_sharpen) {
            if (toningParams.currentType == FilterConfigFragment.FilterType.sharpen) {
                if (Float.isNaN(toningParams.sharpen) || toningParams.sharpen == 0f) {
                    return;
                }

                //快速双击重置
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toningParams.sharpen = Float.NaN;
                notifyParamsChanged();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_sharpness));
            }

            lastClickTime = System.currentTimeMillis();
            toningParams.currentType = FilterConfigFragment.FilterType.sharpen;
            toningParams.bindSharpen(rangeSeekBar);
        } else if (viewId == R.id.btn_temperature) {
            if (toningParams.currentType == FilterConfigFragment.FilterType.temperature) {
                if (Float.isNaN(toningParams.temperature) || toningParams.temperature == 0f) {
                    return;
                }

                //快速双击重置
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toningParams.temperature = Float.NaN;
                notifyParamsChanged();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_temperature));
            }

            lastClickTime = System.currentTimeMillis();
            toningParams.currentType = FilterConfigFragment.FilterType.temperature;
            toningParams.bindTemperature(rangeSeekBar);
        } else if (viewId == R.id.btn_tint) {
            if (toningParams.currentType == FilterConfigFragment.FilterType.tint) {
                if (Float.isNaN(toningParams.tint) || toningParams.tint == 0f) {
                    return;
                }

                //快速双击重置
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toningParams.tint = Float.NaN;
                notifyParamsChanged();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_tint));
            }

            lastClickTime = System.currentTimeMillis();
            toningParams.currentType = FilterConfigFragment.FilterType.tint;
            toningParams.bindTint(rangeSeekBar);
        } else if (viewId == R.id.btn_vignette) {
            if (toningParams.currentType == FilterConfigFragment.FilterType.vignette) {
                if (Float.isNaN(toningParams.vignette) || toningParams.vignette == 0f) {
                    return;
                }

                //快速双击重置
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                // Vignette also sets vignetteMode to -1 besides clearing the value.
                toningParams.vignetteMode = -1;
                toningParams.vignette = Float.NaN;
                notifyParamsChanged();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_vignette));
            }

            lastClickTime = System.currentTimeMillis();
            toningParams.currentType = FilterConfigFragment.FilterType.vignette;
            toningParams.bindVignette(rangeSeekBar);
        } else if (viewId == R.id.btn_shadow) {
            if (toningParams.currentType == FilterConfigFragment.FilterType.shadow) {
                if (Float.isNaN(toningParams.shadow) || toningParams.shadow == 0f) {
                    return;
                }

                //快速双击重置
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toningParams.shadow = Float.NaN;
                notifyParamsChanged();
                // The shadow toast uses the text_style_shadow string rather than a filter_config
                // one.
                showToast(getString(R.string.toning_reset) + getString(R.string.text_style_shadow));
            }

            lastClickTime = System.currentTimeMillis();
            toningParams.currentType = FilterConfigFragment.FilterType.shadow;
            toningParams.bindShadow(rangeSeekBar);
        } else if (viewId == R.id.btn_hightlight) {
            if (toningParams.currentType == FilterConfigFragment.FilterType.highlight) {
                if (Float.isNaN(toningParams.highlight) || toningParams.highlight == 0f) {
                    return;
                }

                //快速双击重置
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toningParams.highlight = Float.NaN;
                notifyParamsChanged();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_highlight));
            }

            lastClickTime = System.currentTimeMillis();
            toningParams.currentType = FilterConfigFragment.FilterType.highlight;
            toningParams.bindHighlight(rangeSeekBar);
        } else if (viewId == R.id.btn_graininess) {
            if (toningParams.currentType == FilterConfigFragment.FilterType.graininess) {
                if (Float.isNaN(toningParams.graininess) || toningParams.graininess == 0f) {
                    return;
                }

                //快速双击重置
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toningParams.graininess = Float.NaN;
                notifyParamsChanged();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_graininess));
            }

            lastClickTime = System.currentTimeMillis();
            toningParams.currentType = FilterConfigFragment.FilterType.graininess;
            toningParams.bindGraininess(rangeSeekBar);
        } else if (viewId == R.id.btn_light_sensation) {
            if (toningParams.currentType == FilterConfigFragment.FilterType.lightSensation) {
                if (Float.isNaN(toningParams.lightSensation) || toningParams.lightSensation == 0f) {
                    return;
                }

                //快速双击重置
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toningParams.lightSensation = Float.NaN;
                notifyParamsChanged();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_light_sensation));
            }

            lastClickTime = System.currentTimeMillis();
            toningParams.currentType = FilterConfigFragment.FilterType.lightSensation;
            toningParams.bindLightSensation(rangeSeekBar);
        } else if (viewId == R.id.btn_fade) {
            if (toningParams.currentType == FilterConfigFragment.FilterType.fade) {
                if (Float.isNaN(toningParams.fade) || toningParams.fade == 0f) {
                    return;
                }

                //快速双击重置
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toningParams.fade = Float.NaN;
                notifyParamsChanged();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_fade));
            }

            lastClickTime = System.currentTimeMillis();
            toningParams.currentType = FilterConfigFragment.FilterType.fade;
            toningParams.bindFade(rangeSeekBar);
        } else if (viewId == R.id.btn_exposure) {
            if (toningParams.currentType == FilterConfigFragment.FilterType.exposure) {
                if (Float.isNaN(toningParams.exposure) || toningParams.exposure == 0f) {
                    return;
                }

                //快速双击重置
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                toningParams.exposure = Float.NaN;
                notifyParamsChanged();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_exposure));
            }

            lastClickTime = System.currentTimeMillis();
            toningParams.currentType = FilterConfigFragment.FilterType.exposure;
            toningParams.bindExposure(rangeSeekBar);
        }
    }

    /**
     * Hosts set this to receive value changes and filter-label taps; until then those events are
     * dropped.
     */
    public void setCallback(ToningCallback callback) {
        this.callback = callback;
    }

    /**
     * Overrides or replaces the listener picked up in onAttach.
     */
    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    /**
     * Host hooks for the panel: value updates and a request to open filters.
     */
    public interface ToningCallback {
        /**
         * The fragment passes its own mediaParam object here and keeps writing new values into it
         * after the call.
         */
        void onParamChanged(IMediaParamImp param);

        /**
         * Fired when the filter label is tapped.
         */
        void onFilterClick();
    }
}
