/*
 * Holds one clip's color adjustments while they are edited and moves them between a media
 * parameter object and seek bars. loadFrom copies every value in, the bind methods turn a value
 * into a bar position, setCurrentValue writes a slider fraction into the parameter picked by
 * currentType, and saveTo copies everything out. Each float starts as NaN, meaning not changed,
 * and reset returns them to NaN. Most parameters are stored in -1..1 with 0 neutral, while
 * sharpen, graininess and fade are stored in 0..1.
 */
package app.editor;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import com.pelvovik.R;
import com.pelvovik.ui.ExtFilterSeekBar;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.vecore.models.VisualFilterConfig.HighLightShadow;
import com.vecore.models.VisualFilterConfig.Hsl;
import com.vecore.models.VisualFilterConfig.RGB;
import com.dalrivio.camera.fragment.FilterConfigFragment;

public class FilterParams {
    /**
     * 最大值
     */
    private final int maxProgress = 100;

    /**
     * 亮度
     */
    public float brightness = Float.NaN;
    /**
     * 对比度
     */
    public float contrast = Float.NaN;
    /**
     * 饱和度
     */
    public float saturation = Float.NaN;
    /**
     * 锐化度
     */
    public float sharpen = Float.NaN;
    /**
     * 色温
     */
    public float temperature = Float.NaN;
    /**
     * 暗角
     */
    public float vignette = Float.NaN;
    /**
     * 色调
     */
    public float tint = Float.NaN;
    /**
     * 高光
     */
    public float highlight = Float.NaN;
    /**
     * 阴影 shadow
     */
    public float shadow = Float.NaN;
    /**
     * 颗粒感 graininess
     */
    public float graininess = Float.NaN;
    /**
     * 光感 Light Sensation
     */
    public float lightSensation = Float.NaN;
    /**
     * 褪色感 Fade
     */
    public float fade = Float.NaN;
    /**
     * 曝光 Exposure
     */
    public float exposure = Float.NaN;
    /**
     * 暗角模式
     */
    public int vignetteMode = -1;
    /**
     * RGB
     */
    private RGB rgb;
    /**
     * 明暗
     */
    private HighLightShadow highlightShadow;
    /**
     * 色相、饱和、明暗
     */
    private Hsl hsl;
    /**
     * 默认值
     */
    public int defaultValue;
    /**
     * The parameter that setCurrentValue writes and getCurrentProgress reads; with the initial
     * reset type the first changes nothing and the second gives 0.
     */
    public FilterConfigFragment.FilterType currentType = FilterConfigFragment.FilterType.reset;

    /**
     * Maps brightness from -1..1 onto the bar as max*(value+1)/2, truncated: with max 100 and
     * brightness 0.4 that is 100*1.4/2 = 70. NaN puts the thumb at the middle and marks the bar
     * untouched. defaultValue is half the bar's max only after resetDefaultValue has run; before
     * that it is 0.
     */
    public void bindBrightness(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float i;
        if (Float.isNaN(brightness)) {
            i = seekBar.getMax() / 2F;
            seekBar.setChangedByHand(false);//没有修改过
        } else {
            i = seekBar.getMax() * (brightness - -1F) / 2F;
            seekBar.setChangedByHand(true);//修改过了
        }
        seekBar.setProgress((int) i);

    }

    /**
     * Same -1..1 mapping as bindBrightness, for contrast.
     */
    public void bindContrast(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float i;
        if (Float.isNaN(contrast)) {
            i = seekBar.getMax() / 2F;
            seekBar.setChangedByHand(false);//没有修改过
        } else {
            i = seekBar.getMax() * (contrast - -1F) / 2F;
            seekBar.setChangedByHand(true);//修改过了
        }
        seekBar.setProgress((int) i);
    }

    /**
     * Same -1..1 mapping as bindBrightness, for exposure.
     */
    public void bindExposure(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float i;
        if (Float.isNaN(exposure)) {
            i = seekBar.getMax() / 2F;
            seekBar.setChangedByHand(false);//没有修改过
        } else {
            i = seekBar.getMax() * (exposure - -1F) / 2F;
            seekBar.setChangedByHand(true);//修改过了
        }
        seekBar.setProgress((int) i);
    }

    /**
     * Fade is stored as 0..1, so progress is max*fade and the bar's default is 0. A NaN fade casts
     * to 0 in Java, which leaves the thumb at the start while the bar is marked untouched.
     */
    public void bindFade(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(fade));//修改
        seekBar.setProgress((int) (seekBar.getMax() * fade));

    }

    /**
     * 当前滤镜参数值的百分比
     */
    public int getCurrentProgress() {
        // Reads whichever parameter currentType names.
        return getProgress(currentType);
    }

    /**
     * 当前滤镜参数值的百分比
     */
    public int getProgress(FilterConfigFragment.FilterType currentType) {
        // Stays 0 for a type with no case below, such as reset.
        float result = 0f;
        switch (currentType) {
            case brightness:
                result = brightness;
                break;
            case contrast:
                result = contrast;
                break;
            case saturation:
                result = saturation;
                break;
            case sharpen:
                result = sharpen;
                break;
            case temperature:
                result = temperature;
                break;
            case tint:
                result = tint;
                break;
            case vignette:
                result = vignette;
                break;
            case highlight:
                result = highlight;
                break;
            case shadow:
                result = shadow;
                break;
            case graininess:
                result = graininess;
                break;
            case lightSensation:
                result = lightSensation;
                break;
            case fade:
                result = fade;
                break;
            case exposure:
                result = exposure;
                break;
        }
        // Scales by 100 and truncates toward zero: brightness 0.4 gives 40, -0.255 gives -25, and
        // fade 0.5 gives 50. Two-sided parameters therefore span -100..100, and a NaN value casts
        // to 0.
        return (int) (result * maxProgress);
    }


    /**
     * Like bindFade: the 0..1 value is scaled straight by max, and the default is 0.
     */
    public void bindGraininess(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(graininess));//修改
        seekBar.setProgress((int) (seekBar.getMax() * graininess));
    }

    /**
     * Same -1..1 mapping as bindBrightness, for highlight.
     */
    public void bindHighlight(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float i;
        if (Float.isNaN(highlight)) {
            i = seekBar.getMax() / 2F;
            seekBar.setChangedByHand(false);//没有修改过
        } else {
            i = seekBar.getMax() * (highlight - -1F) / 2F;
            seekBar.setChangedByHand(true);//修改过了
        }
        seekBar.setProgress((int) i);
    }

    /**
     * 重置默认值
     */
    public void resetDefaultValue(SeekBar seekBar) {
        // Half of max, truncated, so a max of 101 gives 50. This is the centre that the two-sided
        // bind methods pass as the bar's default.
        defaultValue = (int) (seekBar.getMax() / 2f);
    }

    /**
     * 加载
     */
    public void loadFrom(IMediaParamImp mediaParam) {
        // A null source leaves every field as it was.
        if (mediaParam != null) {
            brightness = mediaParam.getBrightness();
            contrast = mediaParam.getContrast();
            saturation = mediaParam.getSaturation();
            sharpen = mediaParam.getSharpen();
            temperature = mediaParam.getTemperature();
            vignette = mediaParam.getVignette();
            tint = mediaParam.getTintValue();
            highlight = mediaParam.getHighlightsValue();
            shadow = mediaParam.getShadowsValue();
            graininess = mediaParam.getGraininess();
            lightSensation = mediaParam.getLightSensation();
            fade = mediaParam.getFade();
            exposure = mediaParam.getExposure();

            //vignette
            vignetteMode = mediaParam.getVignetteId();

            // The grouped highlight/shadow, HSL and RGB settings are held as objects and only
            // passed through to saveTo. No bind method here shows them.
            highlightShadow = mediaParam.getHighLightShadow();
            hsl = mediaParam.getHsl();
            rgb = mediaParam.getRgb();
        }
    }

    /**
     * Same -1..1 mapping as bindBrightness, for light sensation.
     */
    public void bindLightSensation(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float i;
        if (Float.isNaN(lightSensation)) {
            i = seekBar.getMax() / 2F;
            seekBar.setChangedByHand(false);//没有修改过
        } else {
            i = seekBar.getMax() * (lightSensation - -1F) / 2F;
            seekBar.setChangedByHand(true);//修改过了
        }
        seekBar.setProgress((int) i);
    }

    /**
     * Scrolls the strip so that the view's horizontal centre lines up with the centre of its
     * direct parent's visible area. The parent must be a ViewGroup for the cast to hold. Only the
     * visible part of each rect is measured, so a clipped view is centred by the part that shows.
     */
    public void scrollToCenter(View view, HorizontalScrollView TabView) {
        Rect localVisibleRect = new Rect();
        view.getGlobalVisibleRect(localVisibleRect);
        Rect mResultRect = new Rect();
        //获取第一级父控件的可视范围
        ((ViewGroup) view.getParent()).getGlobalVisibleRect(mResultRect);

        int x = localVisibleRect.left + (localVisibleRect.right - localVisibleRect.left) / 2;
        int mResultX = mResultRect.left + (mResultRect.right - mResultRect.left) / 2;
        // Both centres are in screen coordinates, so x - mResultX is the distance to scroll: a
        // view centred at 300 in a parent centred at 200 gives smoothScrollBy(100, 0), which moves
        // the content 100 pixels left.
        TabView.smoothScrollBy(-(mResultX - x), 0);

    }

    /**
     * 保存
     */
    public void saveTo(IMediaParamImp mediaParam) {
        // A null target is skipped. Every value that loadFrom reads is written back, NaN included,
        // so untouched parameters go out as NaN.
        if (mediaParam != null) {
            mediaParam.setBrightness(brightness);
            mediaParam.setContrast(contrast);
            mediaParam.setSaturation(saturation);
            mediaParam.setSharpen(sharpen);
            mediaParam.setTemperature(temperature);
            mediaParam.setTintValue(tint);
            mediaParam.setHighlightsValue(highlight);
            mediaParam.setShadowsValue(shadow);
            mediaParam.setGraininess(graininess);
            mediaParam.setLightSensation(lightSensation);
            mediaParam.setFade(fade);
            mediaParam.setVignette(vignette);
            //vignette
            mediaParam.setVignetteId(vignetteMode);
            mediaParam.setExposure(exposure);
            mediaParam.setHighLightShadow(highlightShadow);
            mediaParam.setHsl(hsl);
            mediaParam.setRgb(rgb);
        }
    }

    /**
     * 重置数据
     */
    public void reset() {
        brightness = Float.NaN;
        contrast = Float.NaN;
        saturation = Float.NaN;
        sharpen = Float.NaN;
        vignette = Float.NaN;
        temperature = Float.NaN;
        tint = Float.NaN;
        highlight = Float.NaN;
        shadow = Float.NaN;
        graininess = Float.NaN;
        lightSensation = Float.NaN;
        fade = Float.NaN;
        exposure = Float.NaN;
        //vignette
        vignetteMode = -1;
        // The groups get fresh empty objects rather than null, so a later saveTo hands over
        // objects.
        rgb = new RGB();
        highlightShadow = new HighLightShadow();
        hsl = new Hsl();
    }

    /**
     * Same -1..1 mapping as bindBrightness, for saturation.
     */
    public void bindSaturation(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float i;
        if (Float.isNaN(saturation)) {
            i = seekBar.getMax() / 2F;
            seekBar.setChangedByHand(false);//没有修改过
        } else {
            i = seekBar.getMax() * (saturation - -1F) / 2F;
            seekBar.setChangedByHand(true);//修改过了
        }
        seekBar.setProgress((int) i);
    }

    /**
     * Takes a slider fraction, 0..1 over the bar's range, stores it in the parameter picked by
     * currentType and returns the string resource of that parameter's label. Two-sided parameters
     * get 2*value-1, so 0 gives -1, 0.5 gives 0 and 0.85 gives 0.7, the inverse of the bind
     * mapping. Sharpen, graininess and fade keep the fraction as it is. A type with no branch,
     * such as reset, changes nothing and returns the brightness label.
     */
    public int setCurrentValue(float value) {
        if (currentType == FilterConfigFragment.FilterType.brightness) {//亮度
            this.brightness = (2 * (value) - 1);
            return R.string.filter_config_brightness;
        } else if (currentType == FilterConfigFragment.FilterType.contrast) {//对比度
            this.contrast = (2 * (value) - 1);
            return R.string.filter_config_contrast;
        } else if (currentType == FilterConfigFragment.FilterType.saturation) {//饱和度
            this.saturation = (2 * (value) - 1);
            return R.string.filter_config_saturation;
        } else if (currentType == FilterConfigFragment.FilterType.sharpen) {//锐化
            this.sharpen = value;
            return R.string.filter_config_sharpness;
        } else if (currentType == FilterConfigFragment.FilterType.temperature) {//色温
            this.temperature = (2 * (value) - 1);
            return R.string.filter_config_temperature;
        } else if (currentType == FilterConfigFragment.FilterType.tint) {//色调
            this.tint = (2 * (value) - 1);
            return R.string.filter_config_tint;
        } else if (currentType == FilterConfigFragment.FilterType.vignette) {//暗角
            // The vignette also switches its mode, so it goes through applyVignette.
            applyVignette(value);

            return R.string.filter_config_vignette;
        } else if (currentType == FilterConfigFragment.FilterType.highlight) {//高光
            this.highlight = (2 * (value) - 1);
            return R.string.filter_config_highlight;
        } else if (currentType == FilterConfigFragment.FilterType.shadow) {//阴影
            this.shadow = (2 * (value) - 1);
            // Shadow uses the text style's shadow label.
            return R.string.text_style_shadow;
        } else if (currentType == FilterConfigFragment.FilterType.graininess) {//颗粒
            this.graininess = (value);
            return R.string.filter_config_graininess;
        } else if (currentType == FilterConfigFragment.FilterType.lightSensation) {//光感
            this.lightSensation = (2 * (value) - 1);
            return R.string.filter_config_light_sensation;
        } else if (currentType == FilterConfigFragment.FilterType.fade) {//褪色
            this.fade = (value);
            return R.string.filter_config_fade;
        } else if (currentType == FilterConfigFragment.FilterType.exposure) {//曝光
            this.exposure = (2 * (value) - 1);
            return R.string.filter_config_exposure;
        }
        return R.string.filter_config_brightness;
    }

    /**
     * Replaces the HSL object that saveTo will pass on.
     */
    public void setHsl(Hsl hsl) {
        this.hsl = hsl;
    }

    /**
     * Replaces the highlight/shadow object that saveTo will pass on.
     */
    public void setHighlightShadow(HighLightShadow highlightShadow) {
        this.highlightShadow = highlightShadow;
    }

    /**
     * Replaces the RGB object that saveTo will pass on.
     */
    public void setRgb(RGB rgb) {
        this.rgb = rgb;
    }


    /**
     * Same -1..1 mapping as bindBrightness, for shadow.
     */
    public void bindShadow(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float i;
        if (Float.isNaN(shadow)) {
            i = seekBar.getMax() / 2F;
            seekBar.setChangedByHand(false);//没有修改过
        } else {
            i = seekBar.getMax() * (shadow - -1F) / 2F;
            seekBar.setChangedByHand(true);//修改过了
        }
        seekBar.setProgress((int) i);
    }

    /**
     * Like bindFade: the 0..1 sharpen value is scaled straight by max, with a default of 0.
     */
    public void bindSharpen(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(sharpen));//修改
        seekBar.setProgress((int) (seekBar.getMax() * sharpen));
    }

    /**
     * Same -1..1 mapping as bindBrightness, for temperature.
     */
    public void bindTemperature(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float i;
        if (Float.isNaN(temperature)) {
            i = seekBar.getMax() / 2F;
            seekBar.setChangedByHand(false);//没有修改过
        } else {
            i = seekBar.getMax() * (temperature - -1F) / 2F;
            seekBar.setChangedByHand(true);//修改过了
        }
        seekBar.setProgress((int) i);
    }

    /**
     * Same -1..1 mapping as bindBrightness, for tint.
     */
    public void bindTint(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float i;
        if (Float.isNaN(tint)) {
            i = seekBar.getMax() / 2F;
            seekBar.setChangedByHand(false);//没有修改过
        } else {
            i = seekBar.getMax() * (tint - -1F) / 2F;
            seekBar.setChangedByHand(true);//修改过了
        }
        seekBar.setProgress((int) i);
    }

    /**
     * Same -1..1 mapping as bindBrightness, for vignette.
     */
    public void bindVignette(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultValue);
        float i;
        if (Float.isNaN(vignette)) {
            i = seekBar.getMax() / 2F;
            seekBar.setChangedByHand(false);//没有修改过
        } else {
            i = seekBar.getMax() * (vignette - -1F) / 2F;
            seekBar.setChangedByHand(true);//修改过了
        }
        seekBar.setProgress((int) i);
    }

    /**
     * Stores the vignette as 2*value-1 and picks the mode from it. A result of exactly 0 clears
     * the mode to -1, the same value reset uses. Any other result sets the fixed mode id below.
     */
    private void applyVignette(float value) {
        //按恒定大小为（0-1）的范围处理
        vignette = (2 * (value) - 1);
        // Only an exact 0 matches. A centred fraction of 0.5 gives exactly 2*0.5-1 = 0, so it does
        // match.
        if (vignette == 0) {
            vignetteMode = -1;
        } else {
            vignetteMode = 65553;
        }
    }
}
