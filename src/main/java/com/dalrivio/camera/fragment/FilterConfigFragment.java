/*
 * Drives a panel of adjustment buttons, one slider and a reset button, with an optional cancel and
 * sure bar. Tapping a button makes that adjustment the ZoomListener's current type and moves the
 * slider to its stored value. Each move of the slider changes that value, copies every value into
 * the media parameters and reports the index and value to whichever listener is set. Releasing the
 * slider, or pressing reset, asks the host to apply the change. menuVisible and the listeners must
 * be set before the view is built, because onCreateView reads menuVisible only once.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalrivio.camera.R;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.camera.utils.ParamChangeListener;
import com.dalrivio.publik.utils.FilterAdjustListener;
import com.dalrivio.publik.utils.ZoomListener;

/**
 * The adjust panel of the editor and the recorder: one button a adjustment (brightness, contrast,
 * ...), a slider for the picked one, and reset; with its menu, sure and cancel. The values live in a
 * ZoomListener loaded from the media parameters and written back into the listener's parameters on
 * each move, so that the host can rebuild its filters.
 */
public class FilterConfigFragment extends Fragment {

    /** The adjustments; reset, tone_separation, hsl and curve are the panel's other pages. */
    public enum FilterType {
        /**
         * Listeners receive ordinal() as the adjustment's index, so reordering these constants
         * changes the indices the host sees.
         */
        reset, brightness, contrast, saturation, sharpen, temperature, tint, vignette, shadow,
        highlight, lightSensation, graininess, fade, exposure, tone_separation, hsl, curve
    }

    private static final String ARG_EDIT = "edit_mode";
    /**
     * The slider runs from 0 to MAX, and a position is reported as position / MAX, so 70 gives
     * 0.7.
     */
    private static final int MAX = 100;
    /**
     * Only these types get a button. Reset has its own button, and the last three constants never
     * appear in this panel.
     */
    private static final FilterType[] ADJUSTABLE = {FilterType.brightness, FilterType.contrast,
            FilterType.saturation, FilterType.sharpen, FilterType.temperature, FilterType.tint,
            FilterType.vignette, FilterType.shadow, FilterType.highlight, FilterType.lightSensation,
            FilterType.graininess, FilterType.fade, FilterType.exposure};

    /** Sure and cancel of the panel. */
    public interface OnConfigListener {
        void onSure();

        void onCancel();
    }

    /**
     * The one store of the panel's values and of the adjustment being edited; it is copied into
     * the media parameters, never read back from them after setMediaParam.
     */
    private final ZoomListener values = new ZoomListener();
    private IMediaParamImp mediaParam;
    private OnConfigListener listener;
    private FilterAdjustListener adjustListener;
    private ParamChangeListener paramChangeListener;
    private boolean menuVisible = true;
    private SeekBar seekBar;
    private TextView label;

    public static FilterConfigFragment newInstance() {
        return newInstance(false);
    }

    /** editMode: the panel adjusts a media of the editor rather than the recorder's camera. */
    public static FilterConfigFragment newInstance(boolean editMode) {
        FilterConfigFragment fragment = new FilterConfigFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_EDIT, editMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null parameter leaves the current values as they are. Before the view exists showValue
     * does nothing, and onCreateView later shows the values through select.
     */
    public void setMediaParam(IMediaParamImp param) {
        mediaParam = param;
        if (param != null) {
            values.loadFrom(param);
        }
        showValue();
    }

    public void setListener(OnConfigListener listener) {
        this.listener = listener;
    }

    public void setFilterAdjustListener(FilterAdjustListener listener) {
        adjustListener = listener;
    }

    public void setParamChangeListener(ParamChangeListener listener) {
        paramChangeListener = listener;
    }

    /** Shows or hides the sure / cancel bar. */
    public void setMenuVisible(boolean visible) {
        // Read only in onCreateView, so a call after the view is built changes nothing until the
        // view is created again.
        menuVisible = visible;
    }

    /** Clears every adjustment and applies it. */
    public void reset() {
        // The cleared values are written back before apply(), so the host rebuilds from cleared
        // parameters rather than the old ones.
        values.reset();
        writeBack();
        showValue();
        apply();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        label = new TextView(inflater.getContext());
        root.addView(label);
        seekBar = new SeekBar(inflater.getContext());
        seekBar.setMax(MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only moves made by the user count, so setProgress in showValue does not loop
                // back into onSlide and rewrite the values.
                if (fromUser) {
                    onSlide(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // onSlide reports every move, but the host is asked to apply the change only once,
                // when the finger lifts.
                apply();
            }
        });
        root.addView(seekBar);
        HorizontalScrollView scroll = new HorizontalScrollView(inflater.getContext());
        LinearLayout types = new LinearLayout(inflater.getContext());
        types.setOrientation(LinearLayout.HORIZONTAL);
        Button resetButton = new Button(inflater.getContext());
        resetButton.setText(R.string.reset);
        resetButton.setOnClickListener(v -> reset());
        types.addView(resetButton);
        for (final FilterType type : ADJUSTABLE) {
            Button button = new Button(inflater.getContext());
            button.setText(labelOf(type));
            button.setOnClickListener(v -> select(type));
            types.addView(button);
        }
        scroll.addView(types);
        root.addView(scroll);
        if (menuVisible) {
            LinearLayout menu = new LinearLayout(inflater.getContext());
            Button cancel = new Button(inflater.getContext());
            cancel.setText(R.string.cancel);
            cancel.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCancel();
                }
            });
            Button sure = new Button(inflater.getContext());
            sure.setText(R.string.sure);
            sure.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSure();
                }
            });
            menu.addView(cancel);
            menu.addView(sure);
            root.addView(menu);
        }
        // Starts on brightness so that the label and slider match a button; this overwrites any
        // type set on the values before.
        select(FilterType.brightness);
        return root;
    }

    private void select(FilterType type) {
        values.filterType = type;
        // select can run before the view exists, for example through setMediaParam; the label is
        // then left alone.
        if (label != null) {
            label.setText(labelOf(type));
        }
        showValue();
    }

    /** Puts the slider where the picked adjustment's value is (the middle for an unset two-sided one). */
    private void showValue() {
        if (seekBar == null) {
            return;
        }
        int value = values.getValue(values.filterType);
        boolean oneSided = isOneSided(values.filterType);
        // A one-sided value is the slider position itself. A two-sided value is shifted to the
        // middle: 0 gives (0 + 100) / 2 = 50, 40 gives 70, and -100 gives 0.
        seekBar.setProgress(oneSided ? value : (value + MAX) / 2);
    }

    private void onSlide(int progress) {
        float fraction = progress / (float) MAX;
        // The ZoomListener converts the fraction into the current type's value. The stored value
        // is read back and divided by 100 for the listeners, while the raw fraction goes along
        // with it.
        values.applyValue(fraction);
        writeBack();
        float value = values.getValue(values.filterType) / 100f;
        if (adjustListener != null) {
            adjustListener.onItemProgress(values.filterType.ordinal(), value);
            adjustListener.onProgress(fraction);
        }
        if (paramChangeListener != null) {
            paramChangeListener.onIndexChanged(values.filterType.ordinal(), value);
            paramChangeListener.onValueChanged(fraction);
        }
    }

    /** Writes the values into the listener's parameters, else into those the panel was given. */
    private void writeBack() {
        // A parameter from the adjust listener wins over one from the change listener. The panel's
        // own parameter is used only when neither gives one.
        IMediaParamImp target = null;
        if (adjustListener != null) {
            target = adjustListener.getMediaParam();
        } else if (paramChangeListener != null) {
            target = paramChangeListener.getMediaParam();
        }
        if (target == null) {
            target = mediaParam;
        }
        if (target != null) {
            values.saveTo(target);
        }
        // The panel's own parameter is also updated when it is not the target, so a later
        // setMediaParam or reset starts from the same values.
        if (mediaParam != null && mediaParam != target) {
            values.saveTo(mediaParam);
        }
    }

    private void apply() {
        if (adjustListener != null) {
            adjustListener.onApply();
        }
        if (paramChangeListener != null) {
            paramChangeListener.onToneChanged();
        }
    }

    private static boolean isOneSided(FilterType type) {
        // These three run from 0 up, with no middle point; every other adjustment is centred on
        // the slider.
        return type == FilterType.sharpen || type == FilterType.graininess || type == FilterType.fade;
    }

    private static int labelOf(FilterType type) {
        switch (type) {
            case contrast:
                return R.string.filter_config_contrast;
            case saturation:
                return R.string.filter_config_saturation;
            case sharpen:
                return R.string.filter_config_sharpness;
            case temperature:
                return R.string.filter_config_temperature;
            case tint:
                return R.string.filter_config_tint;
            case vignette:
                return R.string.filter_config_vignette;
            case shadow:
                return R.string.filter_config_shadow;
            case highlight:
                return R.string.filter_config_highlight;
            case lightSensation:
                return R.string.filter_config_light_sensation;
            case graininess:
                return R.string.filter_config_graininess;
            case fade:
                return R.string.filter_config_fade;
            case exposure:
                return R.string.filter_config_exposure;
            case hsl:
                return R.string.filter_config_hsl;
            case curve:
                return R.string.filter_config_curve;
            case tone_separation:
                return R.string.filter_config_tone_separation;
            default:
                // Brightness and reset fall through to here.
                return R.string.filter_config_brightness;
        }
    }
}
