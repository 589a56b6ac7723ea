/*
 * A panel with three sliders for particle size, speed and density. Each user drag reports the
 * progress as a fraction of the bar's maximum to the listener and shows the raw progress followed
 * by "%" in the matching label. The pad or phone layout is picked in onCreateView before the bars
 * are wired.
 */
package com.pelvovik.fragment.particle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

public class ParticleSettingFragment extends BaseFragment {
    /**
     * Changes are reported only when a listener has been set; label updates happen either way.
     */
    private ParticleSettingListener listener;
    private ExtSeekBar2 sizeBar;
    private ExtSeekBar2 speedBar;
    private ExtSeekBar2 densityBar;
    private TextView sizeLabel;
    private TextView speedLabel;
    private TextView densityLabel;

    /**
     * Called from onCreateView after the layout is inflated, so the bar and label views exist.
     */
    private void initSeekBars() {
        sizeBar = (ExtSeekBar2) findView(R.id.bar_size);
        speedBar = (ExtSeekBar2) findView(R.id.bar_speed);
        densityBar = (ExtSeekBar2) findView(R.id.bar_density);
        sizeLabel = (TextView) findView(R.id.tv_size);
        speedLabel = (TextView) findView(R.id.tv_speed);
        densityLabel = (TextView) findView(R.id.tv_density);

        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags report, so setting progress from code does not echo back to the
                // listener.
                if (fromUser) {
                    // E.g. progress 40 of max 100 gives 0.4 and the label "40%". The label shows
                    // raw progress, so it equals a percentage only when max is 100.
                    float val = progress * 1.0f / seekBar.getMax();
                    if (listener != null) {
                        listener.onSizeChanged(val);
                    }

                    String text = progress + "%";
                    sizeLabel.setText(text);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float val = progress * 1.0f / seekBar.getMax();
                    if (listener != null) {
                        listener.onSpeedChanged(val);
                    }

                    String text = progress + "%";
                    speedLabel.setText(text);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        densityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float val = progress * 1.0f / seekBar.getMax();
                    if (listener != null) {
                        listener.onDensityChanged(val);
                    }

                    String text = progress + "%";
                    densityLabel.setText(text);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public static ParticleSettingFragment newInstance() {
        return new ParticleSettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_particle_setting, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_particle_setting, container, false);
        }
        initSeekBars();
        initContent();
        return rootView;
    }

    public void setListener(ParticleSettingListener listener) {
        this.listener = listener;
    }

    private void initContent() {

    }

    /**
     * Each value is the progress divided by that bar's maximum, so 0 to 1 for a non-negative
     * progress.
     */
    public interface ParticleSettingListener {
        void onSpeedChanged(float value);
        void onSizeChanged(float value);
        void onDensityChanged(float value);
    }
}
