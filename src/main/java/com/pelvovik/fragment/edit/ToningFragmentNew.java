/*
 * Hosts three toning panels on one screen: tone separation, per-band HSL, and RGB curves. The
 * `mode` value decides which panel is visible and what reset clears. Each edit writes into the
 * Hsl, RGB or HighLightShadow object handed in through the setters, and that same object is then
 * passed to the ToningListener. The matching setter must run before the view is created, because
 * showMode reads that object right away or in a posted task. onBackPressed2 nulls all three
 * objects, so they must be set again before the fragment is reused.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.toning.ColorDragViewNew;
import com.pelvovik.model.toning.ToneSeparationView;
import com.pelvovik.model.toning.ToningCurveView;
import com.pelvovik.model.toning.ToningSeekBar;
import com.pelvovik.ui.ColorPicker;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

public class ToningFragmentNew extends BaseFragment{
    private ColorDragViewNew colorDragView;
    private ToningSeekBar hueSeekBar;
    private ToningSeekBar saturationSeekBar;
    private ToningSeekBar brightnessSeekBar;

    private ToningCurveView curveView;
    /**
     * Overwritten in onAttach from the "mode" argument and by setMode. resetCurrentMode reads it
     * to decide which panel's values to clear.
     */
    private int mode = 2;
    private ToningListener toningListener;
    private boolean isPad = false;

    /**
     * These three objects are changed in place and passed back through the listener.
     * onBackPressed2 sets all of them to null.
     */
    private VisualFilterConfig.Hsl hsl;
    private VisualFilterConfig.RGB rgb;
    private VisualFilterConfig.HighLightShadow highLightShadow;


    /**
     * The HSL band being edited. It is compared by exact value against seven colors. A value that
     * matches none of them leaves hsl unchanged, but the listener is still notified.
     */
    private int hslColor = 0xffff0000;

    private ToneSeparationView toneSeparationView;
    private ExtSeekBar2 lightSeekBar;
    private RadioButton highlightRadio;
    private RadioButton shadowRadio;

    /**
     * Chooses whether applyShadowHighlight writes the light (highlight) fields or the shadow
     * fields. It starts true to match the radio that is checked at setup.
     */
    private boolean highlightMode = true;
    /**
     * The color last picked in the separation row. applyShadowHighlight turns it into a mode index
     * from 0 to 5.
     */
    private int separationColor = 0xffff0000;

    /**
     * Each curve edit reaches onCurveColorChanged with the channel color and that channel's
     * control points.
     */
    private void setupCurveView( ) {
        curveView = (ToningCurveView) findView(R.id.curveView);
        curveView.setToningCurveColorLinstener(new ToningCurveView.ToningCurveColorLinstener() {
            @Override
            public void onColor(int color, ArrayList<PointF> points) {
                onCurveColorChanged(color,points);
            }
        });
    }

    private void setupHslViews( ) {
        colorDragView = (ColorDragViewNew) findView(R.id.colorDragView);
        hueSeekBar = (ToningSeekBar) findView(R.id.sbarHue);
        saturationSeekBar = (ToningSeekBar) findView(R.id.sbarSaturation);
        brightnessSeekBar = (ToningSeekBar) findView(R.id.sbarBrightness);
        hueSeekBar.setDefaultValue(100);
        saturationSeekBar.setDefaultValue(100);
        brightnessSeekBar.setDefaultValue(100);

        // Picking a band reloads the three bars from that band's stored values. Those setProgress
        // calls are not from the user, so the bar listeners do not write them back.
        colorDragView.setColorChangedListener(new ColorPicker.IColorListener() {
            @Override
            public void getColor(int color, int position) {
                hslColor = color;
                updateSeekBarsFromHsl();
            }
        });
        hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("ToningFragmentNew", "onProgressChanged:00: "+progress+" "+seekBar.getMax());
                // Without this guard, each setProgress in updateSeekBarsFromHsl would call
                // applyHslFromSeekBars while the other two bars still held the previous band's
                // values. That would write a mixed triple into the new band.
                if(fromUser){
                    applyHslFromSeekBars();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies once more on release, so the final position is written even if the last
                // progress callback came before it.
                applyHslFromSeekBars();
            }
        });
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("ToningFragmentNew", "onProgressChanged: 11 "+progress+" "+seekBar.getMax());
                if(fromUser){
                    applyHslFromSeekBars();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyHslFromSeekBars();
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("ToningFragmentNew", "onProgressChanged:22  "+progress+" "+seekBar.getMax());
                if(fromUser){
                    applyHslFromSeekBars();
                }

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyHslFromSeekBars();
            }
        });
    }

    /**
     * The reset button gets a reset icon and label, and its click clears the current panel.
     * Pack-up closes the panel and confirms to the listener.
     */
    private void setupTopBar( ) {
        TextView resetButton = (TextView) findView(R.id.btnApplyAll);
        Drawable drawable = ResourcesCompat.getDrawable(hostContext.getResources(), R.drawable.ic_phone_reset, null);
        if (drawable != null) {
            // setCompoundDrawables draws a drawable at its own bounds, so bounds must be set here
            // or the icon has no size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        resetButton.setCompoundDrawables(drawable, null, null, null);
        resetButton.setText(getResources().getString(R.string.reset));
        resetButton.setOnClickListener(this::onResetClicked);
        View packupButton = findView(R.id.packUp);
        packupButton.setOnClickListener(this::onPackUpClicked);
        // Registering even an empty listener makes this layout clickable, so taps on the panel's
        // background are consumed here.
        findView(R.id.llToning).setOnClickListener(ToningFragmentNew::onLayoutClicked);
    }

    private void setupToneSeparation( ) {
        toneSeparationView = (ToneSeparationView) findView(R.id.toneSeparationView);
        toneSeparationView.setColorChangedListener(new ColorPicker.IColorListener() {
            @Override
            public void getColor(int color, int position) {
                // A new color restarts the strength at 0. setProgress(0) fires
                // applyShadowHighlight only if progress actually changed, so the explicit call
                // after it makes sure the new mode is always written.
                separationColor = color;
                lightSeekBar.setProgress(0);
                applyShadowHighlight();
            }
        });
        lightSeekBar = (ExtSeekBar2) findView(R.id.sb_bar);
        highlightRadio = (RadioButton) findView(R.id.tvHighlightTone);
        shadowRadio = (RadioButton) findView(R.id.tvShadowTone);
        highlightRadio.setChecked(true);
        shadowRadio.setChecked(false);
        highlightRadio.setOnClickListener(this::onHighlightClicked);
        shadowRadio.setOnClickListener(this::onShadowClicked);
        lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // There is no fromUser check here, so the setProgress calls in switchLightMode and
                // resetCurrentMode also write back into highLightShadow and notify the listener.
                applyShadowHighlight();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyShadowHighlight();
            }
        });
    }

    /**
     * All views are found and wired before showMode runs. showMode posts work on highlightRadio or
     * hueSeekBar, or calls restoreCurve, and each of these needs the views set up above.
     */
    private void initViews( ) {
        setupTopBar();
        setupToneSeparation();
        setupHslViews();
        setupCurveView();
        showMode(mode);
    }

    private void onResetClicked(View view) {
        resetCurrentMode();
    }

    /**
     * onBackPressed2 runs first and nulls the config objects, and only then does the host get
     * onConfirm.
     */
    private void onPackUpClicked(View view) {
        onBackPressed2();
        if(toningListener!=null){
            toningListener.onConfirm();
        }
    }

    private void onHighlightClicked(View view) {
        switchLightMode(true);
    }

    private void onShadowClicked(View view) {
        switchLightMode(false);
    }

    // 1: tone separation, 2: HSL, 3: curve
    private void showMode(int tonmode){
        View llToneSeparation = findView(R.id.llToneSeparation);
        llToneSeparation.setVisibility(View.GONE);
        View llHsl = findView(R.id.llHsl);
        llHsl.setVisibility(View.GONE);
        View llCurve = findView(R.id.llCurve);
        llCurve.setVisibility(View.GONE);
        if(tonmode==1){
            llToneSeparation.setVisibility(View.VISIBLE);
            ((TextView)findView(R.id.tvTitle)).setText(getResources().getString(R.string.filter_config_tone_separation));
            // Posted to the view's queue, so switchLightMode runs after this call returns instead
            // of during view setup.
            highlightRadio.post(new Runnable() {
                @Override
                public void run() {
                    switchLightMode(true);
                }
            });
        }else if(tonmode==2){
            llHsl.setVisibility(View.VISIBLE);
            ((TextView)findView(R.id.tvTitle)).setText(getResources().getString(R.string.filter_config_hsl));
            hueSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    updateSeekBarsFromHsl();
                }
            });
        }else if(tonmode==3){
            llCurve.setVisibility(View.VISIBLE);
            ((TextView)findView(R.id.tvTitle)).setText(getResources().getString(R.string.filter_config_curve));
            // Runs at once, unlike the other two modes, so `rgb` must already be set when mode 3
            // is shown.
            restoreCurve();
        }
    }

    /**
     * The mode travels in the "mode" argument, and onAttach reads it into `mode`.
     */
    public static ToningFragmentNew newInstance(int mode) {
        Bundle args = new Bundle();
        ToningFragmentNew fragment = new ToningFragmentNew();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every callback hands over the fragment's own config object, not a new one, so the host sees
     * later edits made to the same instance.
     */
    public interface ToningListener{
        public void onRgbChanged(VisualFilterConfig.RGB rgb);
        public void onHslChanged(VisualFilterConfig.Hsl hsl);
        void onConfirm();

        void onHighLightShadowChanged(VisualFilterConfig.HighLightShadow highLightShadow);
    }


    /**
     * Clears only the panel for the current mode, then notifies the listener.
     */
    private void resetCurrentMode(){

        if(mode==1){
            // setProgress(0) triggers applyShadowHighlight only when progress changes. The
            // explicit call covers the case where it was already 0.
            lightSeekBar.setProgress(0);
            applyShadowHighlight();
        }else if(mode==2){
            // Half of the maximum maps to 0 in applyHslFromSeekBars: with a max of 200, progress
            // 100 gives 100*2.0/200-1 = 0. These setProgress calls are programmatic and do not
            // write back, so all seven bands are zeroed directly below.
            hueSeekBar.setProgress(hueSeekBar.getMax()/2);
            saturationSeekBar.setProgress(hueSeekBar.getMax()/2);
            brightnessSeekBar.setProgress(hueSeekBar.getMax()/2);
            hsl.setRed(0,0,0);
            hsl.setOrange(0,0,0);
            hsl.setYellow(0,0,0);
            hsl.setGreen(0,0,0);
            hsl.setBlue(0,0,0);
            hsl.setPurple(0,0,0);
            hsl.setMagenta(0,0,0);
            toningListener.onHslChanged(hsl);
        }else if(mode==3){
            // A null point array per channel clears that curve in the config. onReset then clears
            // what curveView draws.
            rgb.setRedPoints(null);
            rgb.setGreenPoints(null);
            rgb.setBluePoints(null);
            rgb.setBrightPoints(null);
            curveView.onReset();
            toningListener.onRgbChanged(rgb);
        }
    }



    /**
     * Copies the list into an array, then picks the channel by exact color: red, green, blue, or
     * 0xffffff00 for brightness. Any other color leaves rgb unchanged, but the listener still
     * fires.
     */
    private void onCurveColorChanged(int color, List<PointF> rgbPointList){
        PointF[] rgbPoints=new PointF[rgbPointList.size()];
        rgbPointList.toArray(rgbPoints);
        if (color == 0xffff0000) { //红色
            rgb.setRedPoints(rgbPoints);
        } else if (color == 0xff00ff00) { //绿色
            rgb.setGreenPoints(rgbPoints);
        } else if (color == 0xff0000ff) { //蓝色
            rgb.setBluePoints(rgbPoints);
        } else if (color == 0xffffff00) { //亮度
            rgb.setBrightPoints(rgbPoints);
        }
        toningListener.onRgbChanged(rgb);
    }

    /**
     * Passes the brightness, red, green and blue lists, in that order, as restoreData's four
     * arguments.
     */
    private void restoreCurve(){
        List<PointF> redPoints=rgb.getBrightPoints();
        List<PointF> greenPoints=rgb.getRedPoints();
        List<PointF> bluePoints=rgb.getGreenPoints();
        List<PointF> rgbPoints=rgb.getBluePoints();
        curveView.restoreData(redPoints,greenPoints,bluePoints,rgbPoints);
    }



    /**
     * Loads the stored mode and value of the chosen half (highlight or shadow) into the color row
     * and seek bar. The color is read back before the progress is set, so the applyShadowHighlight
     * that setProgress fires maps it to the same index.
     */
    private void switchLightMode(boolean highlight) {
        highlightMode = highlight;
        int lightMode;
        float lightValue;
        if (highlight) {
            highlightRadio.setChecked(true);
            shadowRadio.setChecked(false);
            lightMode = highLightShadow.getLightMode();
            lightValue = highLightShadow.getLightValue();
        } else {
            highlightRadio.setChecked(false);
            shadowRadio.setChecked(true);
            lightMode = highLightShadow.getShadowMode();
            lightValue = highLightShadow.getShadowValue();
        }
        toneSeparationView.setIndex(lightMode);
        separationColor = toneSeparationView.getColor();
        // Scales the stored value from 0–1 by 100, and the cast truncates: 0.375 becomes progress
        // 37. applyShadowHighlight then divides by the bar's max.
        lightSeekBar.setProgress((int) (lightValue * 100));
    }

    /**
     * Maps each bar linearly from 0..max to -1..1. With a max of 100 and progress 75, the value is
     * 75*2.0/100-1 = 0.5. The triple is stored on the band selected by hslColor.
     */
    private void applyHslFromSeekBars() {
        float hue = hueSeekBar.getProgress() * 2.0f / hueSeekBar.getMax() - 1;
        float saturation = saturationSeekBar.getProgress() * 2.0f / saturationSeekBar.getMax() - 1;
        float lightness = brightnessSeekBar.getProgress() * 2.0f / brightnessSeekBar.getMax() - 1;
        if (hslColor == 0xffff0000) {
            hsl.setRed(hue, saturation, lightness);
        } else if (hslColor == Color.parseColor("#F5BB40")) {
            hsl.setOrange(hue, saturation, lightness);
        } else if (hslColor == 0xffffff00) {
            hsl.setYellow(hue, saturation, lightness);
        } else if (hslColor == 0xff00ff00) {
            hsl.setGreen(hue, saturation, lightness);
        } else if (hslColor == 0xff0000ff) {
            hsl.setBlue(hue, saturation, lightness);
        } else if (hslColor == Color.parseColor("#8E49DA")) {
            hsl.setPurple(hue, saturation, lightness);
        } else if (hslColor == 0xffff00ff) {
            hsl.setMagenta(hue, saturation, lightness);
        }
        toningListener.onHslChanged(hsl);
    }

    /**
     * Strength is progress/max, so progress 30 of 100 gives 0.3. The color maps to an index from 0
     * to 5, and an unmatched color leaves the mode at -1. The pair is written to the highlight or
     * shadow half depending on highlightMode.
     */
    private void applyShadowHighlight() {
        float lightValue = lightSeekBar.getProgress() * 1.0f / lightSeekBar.getMax();
        int lightMode = -1;
        if (separationColor == 0xffff0000) {
            lightMode = 0;
        } else if (separationColor == Color.parseColor("#F5BB40")) {
            lightMode = 1;
        } else if (separationColor == 0xffffff00) {
            lightMode = 2;
        } else if (separationColor == 0xff00ff00) {
            lightMode = 3;
        } else if (separationColor == 0xff0000ff) {
            lightMode = 4;
        } else if (separationColor == Color.parseColor("#884898")) {
            lightMode = 5;
        }
        if (highlightMode) {
            highLightShadow.setLightMode(lightMode);
            highLightShadow.setLightValue(lightValue);
        } else {
            highLightShadow.setShadowMode(lightMode);
            highLightShadow.setShadowValue(lightValue);
        }
        // Unlike the HSL and curve paths, this one notifies only when a listener is set.
        ToningListener listener = toningListener;
        if (listener != null) {
            listener.onHighLightShadowChanged(highLightShadow);
        }
    }

    /**
     * A null argument is replaced with a new Hsl, so later reads never see null until
     * onBackPressed2 clears it.
     */
    public void setHsl(VisualFilterConfig.Hsl hsl) {
        this.hsl = hsl;
        if(this.hsl==null){
            this.hsl=new VisualFilterConfig.Hsl();
        }
    }
    /**
     * showMode calls findView and touches views set up in initViews, so this needs the view to
     * exist.
     */
    public void setMode(int mode){
        this.mode = mode;
        showMode(mode);
    }

    public void setRgb(VisualFilterConfig.RGB rgb) {
        this.rgb = rgb;
        if(this.rgb==null){
            this.rgb=new VisualFilterConfig.RGB();
        }
    }

    /**
     * A null argument is replaced with a new HighLightShadow.
     */
    public void setHighLightShadow(VisualFilterConfig.HighLightShadow highLightShadow) {
        this.highLightShadow = highLightShadow;
        if (this.highLightShadow == null) {
            this.highLightShadow = new VisualFilterConfig.HighLightShadow();
        }
    }

    /**
     * Reverse of applyHslFromSeekBars. The RectF holds hue in left, saturation in top and
     * lightness in right, each mapped as (v+1)*max/2. With hue 0.5 and a max of 100, that gives
     * 1.5*100/2 = 75. If no band matches, the empty RectF puts every bar at max/2.
     */
    public void updateSeekBarsFromHsl() {
        RectF hslBase = new RectF();
        if (hslColor == 0xffff0000) {
            hslBase = hsl.getRed();
        } else if (hslColor == Color.parseColor("#F5BB40")) {
            hslBase = hsl.getOrange();
        } else if (hslColor == 0xffffff00) {
            hslBase = hsl.getYellow();
        } else if (hslColor == 0xff00ff00) {
            hslBase = hsl.getGreen();
        } else if (hslColor == 0xff0000ff) {
            hslBase = hsl.getBlue();
        } else if (hslColor == Color.parseColor("#8E49DA")) {
            hslBase = hsl.getPurple();
        } else if (hslColor == 0xffff00ff) {
            hslBase = hsl.getMagenta();
        }
        int progress1 = (int) ((hslBase.left + 1.0f) * hueSeekBar.getMax() / 2);
        int progress2 = (int) ((hslBase.top + 1.0f) * saturationSeekBar.getMax() / 2);
        int progress3 = (int) ((hslBase.right + 1.0f) * brightnessSeekBar.getMax() / 2);
        hueSeekBar.setProgress(progress1);
        saturationSeekBar.setProgress(progress2);
        brightnessSeekBar.setProgress(progress3);
    }


    /**
     * Clears the config objects and the curve background. Every setter must be called again before
     * this panel is used once more.
     */
    @Override
    public int onBackPressed2( ) {
        hsl=null;
        rgb=null;
        highLightShadow=null;
        curveView.setBgRect();
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mode=getArguments().getInt("mode");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        isPad=SdkEntry.getSdkService().getUIConfig().isPad();
        if(isPad){
            rootView=inflater.inflate(R.layout.fragment_pad_edit_toning_new,container,false);
        }else{
            rootView=inflater.inflate(R.layout.fragment_edit_toning_new,container,false);
        }
        initViews();
        return rootView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void setOnToningListener(ToningListener toningListener){
        this.toningListener=toningListener;
    }
    /**
     * Its body is empty; it is only registered on llToning in setupTopBar.
     */
    private static void onLayoutClicked(View view) {

    }

}
