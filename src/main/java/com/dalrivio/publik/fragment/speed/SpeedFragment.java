package com.dalrivio.publik.fragment.speed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;

import java.util.Locale;

/**
 * The even speed of a clip: 0.1x to 10x in steps of 0.1 on a bar, and whether the pitch is kept.
 */
public class SpeedFragment extends BaseFragment {
    private float speed = 1f;
    private boolean holdPitch;
    private SpeedCallback callback;
    private TextView speedText;

    public static SpeedFragment newInstance() {
        SpeedFragment fragment = new SpeedFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setSpeed(float speed, boolean holdPitch) {
        this.speed = speed;
        this.holdPitch = holdPitch;
    }

    public void setCallback(SpeedCallback callback) {
        this.callback = callback;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isHoldPitch() {
        return holdPitch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_speed, container, false);
        speedText = findView(R.id.tvSpeed);
        SeekBar bar = findView(R.id.sbSpeed);
        bar.setMax(99);
        bar.setProgress(Math.max(0, Math.min(99, Math.round(speed * 10) - 1)));
        showSpeed();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    speed = (progress + 1) / 10f;
                    showSpeed();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        CheckBox pitch = findView(R.id.cbHoldPitch);
        pitch.setChecked(holdPitch);
        pitch.setOnCheckedChangeListener((v, checked) -> holdPitch = checked);
        return rootView;
    }

    private void showSpeed() {
        speedText.setText(String.format(Locale.US, "%.1fx", speed));
    }
}
