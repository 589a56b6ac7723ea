/*
 * Keeps pitch, speed and volume in fields, shows each on a SeekBar and a label, and sends all
 * three to the host on every user drag. bind ties one bar to its field through a ProgressSink.
 * That way the shared listener code writes whichever value moved before the labels are redrawn and
 * the host is told. The fields start at pitch 10, speed 1x and volume 50%.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

import java.util.Locale;

import app.subtitle2.TtsSubtitleCallback;
import app.subtitle2.TtsSubtitleEditor;

/**
 * The voice's sound: pitch (0 to 20, 10 plain), speed (0.5x to 2x) and volume (0 to 100%). Each
 * change goes to the host screen (a TtsSubtitleEditor) with the default pause (10) and no start or
 * end offset; Sure closes the panel through the host.
 */
public class SoundSettingFragment extends BaseFragment {

    /**
     * Sent as the pause with every update; the panel offers no control for it.
     */
    public static final int DEFAULT_PAUSE = 10;
    private TtsSubtitleCallback host;
    private int pitch = 10;
    private float speed = 1.0f;
    /**
     * 0.5 shows as 50% on a bar of 100.
     */
    private float volume = 0.5f;

    public static SoundSettingFragment newInstance() {
        return new SoundSettingFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof TtsSubtitleCallback) {
            host = (TtsSubtitleCallback) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_tts_sound_setting, container, false);
        bind(R.id.sb_pitch, R.id.tv_pitch, 20, pitch, p -> pitch = p);
        // Max 15 gives a range of 0.5x to 0.5 + 1.5 = 2.0x, and the starting 1x maps to progress
        // 5.
        bind(R.id.sb_speed, R.id.tv_speed, 15, speedToProgress(speed), p -> speed = progressToSpeed(p));
        bind(R.id.sb_volume, R.id.tv_volume, 100, Math.round(volume * 100), p -> volume = p / 100f);
        findView(R.id.ivSure).setOnClickListener(v -> {
            if (host != null) {
                host.onSure();
            }
        });
        return rootView;
    }

    /** Speed steps of 0.1 from 0.5x: progress 5 is 1x. */
    static float progressToSpeed(int progress) {
        return 0.5f + progress / 10f;
    }

    /**
     * Rounds to the nearest step, e.g. 1.04x gives round(5.4) = 5.
     */
    static int speedToProgress(float speed) {
        return Math.round((speed - 0.5f) * 10);
    }

    private interface ProgressSink {
        void set(int progress);
    }

    private void bind(int barId, int textId, int max, int progress, ProgressSink sink) {
        SeekBar bar = findView(barId);
        TextView text = findView(textId);
        bar.setMax(max);
        bar.setProgress(progress);
        // Labels are filled from the fields once per bar; showValues skips any label not yet
        // found.
        showValues();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Changes set from code, such as the setProgress above, are ignored so they do not
                // reach the host.
                if (!fromUser) {
                    return;
                }
                sink.set(value);
                showValues();
                // The update goes out only when the host is a TtsSubtitleEditor, with zero start
                // and end offsets.
                if (host instanceof TtsSubtitleEditor) {
                    ((TtsSubtitleEditor) host).updateVoiceParams(pitch, speed, volume, DEFAULT_PAUSE, 0, 0);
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

    private void showValues() {
        TextView pitchText = findView(R.id.tv_pitch);
        TextView speedText = findView(R.id.tv_speed);
        TextView volumeText = findView(R.id.tv_volume);
        if (pitchText != null) {
            pitchText.setText(String.valueOf(pitch));
        }
        if (speedText != null) {
            // Locale.US keeps a dot as the decimal mark, e.g. 1.5x.
            speedText.setText(String.format(Locale.US, "%.1fx", speed));
        }
        if (volumeText != null) {
            volumeText.setText(Math.round(volume * 100) + "%");
        }
    }
}
