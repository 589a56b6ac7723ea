/*
 * Holds the values of one editing screen's image adjustments and moves them between an
 * IMediaParamImp, seek bars and slider input. Each adjustment is NaN while unset. loadFrom copies
 * values in, the bind methods turn them into bar positions, applyValue writes slider progress into
 * the field chosen by filterType, and saveTo copies values out. Signed adjustments span -1..1 with
 * the bar's middle as neutral, while sharpen, graininess and fade span 0..1 from the left end.
 * setDefaultFromSeekBar should run before the signed bind methods so that defaultValue holds the
 * midpoint.
 */
package com.dalrivio.publik.utils;

import android.widget.SeekBar;

import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.camera.fragment.FilterConfigFragment;
import com.dalrivio.camera.fragment.FilterConfigFragment.FilterType;
import com.dalrivio.publik.R;
import com.pelvovik.ui.ExtFilterSeekBar;

public class ZoomListener {
    private final int maxValue = 100;
    /**
     * This is the bar midpoint from setDefaultFromSeekBar, and it is 0 until that runs. Signed
     * bars use it as their default position.
     */
    public int defaultValue;
    /**
     * NaN marks an adjustment the user has not set. The bind methods show such a bar at its
     * neutral position and mark it as not changed by hand.
     */
    public float brightness = Float.NaN;
    public float contrast = Float.NaN;
    public float saturation = Float.NaN;
    public float sharpen = Float.NaN;
    public float temperature = Float.NaN;
    public float vignette = Float.NaN;
    public float tint = Float.NaN;
    public float highlights = Float.NaN;
    public float shadows = Float.NaN;
    public float graininess = Float.NaN;
    public float lightSensation = Float.NaN;
    public float fade = Float.NaN;
    public float exposure = Float.NaN;
    /**
     * -1 means no vignette is applied. updateVignette, loadFrom and reset change it.
     */
    public int vignetteId = -1;
    /**
     * This selects the field that applyValue writes and getCurrentValue reads.
     */
    public FilterType filterType = FilterConfigFragment.FilterType.reset;

    public ZoomListener() {
    }

    /**
     * Maps progress 0..1 to vignette -1..1. Only an exact 0, from progress 0.5, clears the id to
     * -1, and any other value sets the fixed id: progress 0.75 gives vignette 0.5 and id 65553.
     */
    private void updateVignette(float progress) {
        int id = -1;
        vignette = progress * 2 - 1;
        if (vignette != 0) {
            id = 65553;
        }
        vignetteId = id;
    }

    /**
     * NaN brightness carries through the arithmetic, so testing progress catches the unset case.
     * With max 100, brightness 0.4 gives 100*1.4/2 = 70, and unset gives 50 with the bar marked as
     * not changed by hand.
     */
    public void bindBrightness(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float progress = seekBar.getMax() * (brightness + 1) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2.0f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) progress);
    }

    /**
     * Uses the same -1..1 to 0..max mapping as bindBrightness, applied to contrast; contrast 1
     * puts the bar at max.
     */
    public void bindContrast(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float progress = seekBar.getMax() * (contrast + 1) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2.0f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) progress);
    }

    /**
     * Uses the same mapping for exposure: exposure -0.5 on a bar of 100 gives 25.
     */
    public void bindExposure(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float progress = seekBar.getMax() * (exposure + 1) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2.0f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) progress);
    }

    /**
     * Fade spans 0..1 and maps straight onto 0..max, with 0 as its default. An unset fade casts
     * NaN to int, which Java turns into 0, so the bar sits at its left end.
     */
    public void bindFade(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(fade));
        seekBar.setProgress((int) (seekBar.getMax() * (fade)));
    }

    public int getCurrentValue() {
        return getValue(filterType);
    }

    /**
     * Returns the chosen value times 100, truncated toward zero: contrast -0.255 gives -25 and
     * sharpen 0.5 gives 50. An unset value gives 0 because Java casts NaN to 0. Types without a
     * case, such as reset, also give 0.
     */
    public int getValue(FilterType filterType) {
        float value;
        switch (filterType) {
            case brightness:
                value = brightness;
                break;
            case contrast:
                value = contrast;
                break;
            case saturation:
                value = saturation;
                break;
            case sharpen:
                value = sharpen;
                break;
            case temperature:
                value = temperature;
                break;
            case tint:
                value = tint;
                break;
            case vignette:
                value = vignette;
                break;
            case highlight:
                value = highlights;
                break;
            case shadow:
                value = shadows;
                break;
            case graininess:
                value = graininess;
                break;
            case lightSensation:
                value = lightSensation;
                break;
            case fade:
                value = fade;
                break;
            case exposure:
                value = exposure;
                break;
            default:
                value = 0;
                break;
        }
        return (int) (value * 100);
    }

    /**
     * Graininess follows the same 0..1 mapping as bindFade, so a graininess of 0.3 on a bar of 100
     * gives 30.
     */
    public void bindGraininess(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(graininess));
        seekBar.setProgress((int) (seekBar.getMax() * (graininess)));
    }

    /**
     * Uses the same signed mapping as bindBrightness: highlights -1 gives 0 and highlights 0 gives
     * the midpoint.
     */
    public void bindHighlights(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float progress = seekBar.getMax() * (highlights + 1) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2.0f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }

        seekBar.setProgress((int) progress);
    }

    /**
     * Takes half the bar's max with integer division, so a max of 100 or 101 both give 50. This
     * matches the neutral position the signed bind methods use.
     */
    public void setDefaultFromSeekBar(SeekBar seekBar) {
        defaultValue = seekBar.getMax() / 2;
    }

    /**
     * Contrast is capped at 1 so that it stays within what the contrast bar can show; no other
     * value is clamped. A null imp leaves every field unchanged.
     */
    public void loadFrom(IMediaParamImp imp) {
        if (imp != null) {
            brightness = imp.getBrightness();
            contrast = Math.min(1f, imp.getContrast());
            saturation = imp.getSaturation();
            sharpen = imp.getSharpen();
            temperature = imp.getTemperature();
            vignette = imp.getVignette();
            tint = imp.getTintValue();
            highlights = imp.getHighlightsValue();
            shadows = imp.getShadowsValue();
            graininess = imp.getGraininess();
            lightSensation = imp.getLightSensation();
            fade = imp.getFade();
            exposure = imp.getExposure();

            vignetteId = imp.getVignetteId();
        }
    }

    /**
     * Uses the same signed mapping for light sensation, so 0.2 on a bar of 100 gives 60.
     */
    public void bindLightSensation(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float progress = seekBar.getMax() * (lightSensation + 1) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2.0f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }

        seekBar.setProgress((int) progress);
    }

    /**
     * Writes every field, including unset ones, so imp receives NaN for adjustments the user never
     * touched. A null imp does nothing.
     */
    public void saveTo(IMediaParamImp imp) {
        if (imp != null) {
            imp.setBrightness(brightness);
            imp.setContrast(contrast);
            imp.setSaturation(saturation);
            imp.setSharpen(sharpen);
            imp.setTemperature(temperature);
            imp.setTintValue(tint);
            imp.setHighlightsValue(highlights);
            imp.setShadowsValue(shadows);
            imp.setGraininess(graininess);
            imp.setLightSensation(lightSensation);
            imp.setFade(fade);
            imp.setVignette(vignette);
            imp.setVignetteId(vignetteId);
            imp.setExposure(exposure);
        }
    }

    /**
     * Returns every adjustment to NaN and vignetteId to -1. filterType and defaultValue are kept.
     */
    public void reset() {
        brightness = Float.NaN;
        contrast = Float.NaN;
        saturation = Float.NaN;
        sharpen = Float.NaN;
        vignette = Float.NaN;
        temperature = Float.NaN;
        tint = Float.NaN;
        highlights = Float.NaN;
        shadows = Float.NaN;
        graininess = Float.NaN;
        lightSensation = Float.NaN;
        fade = Float.NaN;
        exposure = Float.NaN;
        vignetteId = -1;
    }

    /**
     * Uses the same signed mapping for saturation: saturation -1 puts the bar at 0.
     */
    public void bindSaturation(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float progress = seekBar.getMax() * (saturation + 1) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2.0f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }

        seekBar.setProgress((int) progress);
    }

    /**
     * progress is expected in 0..1. Signed adjustments take progress*2-1, so 0.25 gives -0.5,
     * while sharpen, graininess and fade take progress unchanged. Returns the string resource that
     * labels the adjustment. For a type with no branch, no field changes and the brightness label
     * is returned.
     */
    public int applyValue(float progress) {
        if (filterType == FilterType.brightness) {
            brightness = progress * 2 - 1;
            return R.string.filter_config_brightness;
        } else if (filterType == FilterType.contrast) {
            contrast = progress * 2 - 1;
            return R.string.filter_config_contrast;
        } else if (filterType == FilterType.saturation) {
            saturation = progress * 2 - 1;
            return R.string.filter_config_saturation;
        } else if (filterType == FilterType.sharpen) {
            sharpen = progress;
            return R.string.filter_config_sharpness;
        } else if (filterType == FilterType.temperature) {
            temperature = progress * 2 - 1;
            return R.string.filter_config_temperature;
        } else if (filterType == FilterType.tint) {
            tint = progress * 2 - 1;
            return R.string.filter_config_tint;
        } else if (filterType == FilterType.vignette) {
            updateVignette(progress);
            return R.string.filter_config_vignette;
        } else if (filterType == FilterType.highlight) {
            highlights = progress * 2 - 1;
            return R.string.filter_config_highlight;
        } else if (filterType == FilterType.shadow) {
            shadows = progress * 2 - 1;
            return R.string.text_style_shadow;
        } else if (filterType == FilterType.graininess) {
            graininess = progress;
            return R.string.filter_config_graininess;
        } else if (filterType == FilterType.lightSensation) {
            lightSensation = progress * 2 - 1;
            return R.string.filter_config_light_sensation;
        } else if (filterType == FilterType.fade) {
            fade = progress;
            return R.string.filter_config_fade;
        } else if (filterType == FilterType.exposure) {
            exposure = progress * 2 - 1;
            return R.string.filter_config_exposure;
        }
        return R.string.filter_config_brightness;
    }

    /**
     * Tests shadows for NaN before computing rather than testing the result, which gives the same
     * positions as the other signed bars: shadows 0.5 on a bar of 100 gives 75.
     */
    public void bindShadows(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float progress;
        if (Float.isNaN(shadows)) {
            progress = seekBar.getMax() / 2.0f;
            seekBar.setChangedByHand(false);
        } else {
            progress = seekBar.getMax() * (shadows + 1) / 2;
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) progress);
    }

    /**
     * Sharpen spans 0..1 like fade, and NaN casts to 0, which leaves the bar at its left end.
     */
    public void bindSharpen(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(sharpen));
        seekBar.setProgress((int) (seekBar.getMax() * sharpen));
    }

    /**
     * Uses the same signed mapping for temperature: temperature 1 puts the bar at max.
     */
    public void bindTemperature(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float progress = seekBar.getMax() * (temperature + 1) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2.0f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) progress);
    }

    /**
     * Uses the same signed mapping for tint, where unset gives the midpoint and is marked as not
     * changed by hand.
     */
    public void bindTint(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float progress = seekBar.getMax() * (tint + 1) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2.0f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }

        seekBar.setProgress((int) progress);
    }

    /**
     * The bar shows the stored vignette value, so with max 100, vignette -1 gives 0 and vignette 1
     * gives 100. vignetteId plays no part in the position.
     */
    public void bindVignette(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float progress;
        if (Float.isNaN(vignette)) {
            progress = seekBar.getMax() / 2.0f;
            seekBar.setChangedByHand(false);
        } else {
            progress = seekBar.getMax() * (vignette + 1) / 2;
            seekBar.setChangedByHand(true);
        }

        seekBar.setProgress((int) progress);
    }
}
