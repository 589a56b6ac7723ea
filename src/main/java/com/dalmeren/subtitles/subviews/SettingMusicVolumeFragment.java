/*
 * Shows one volume slider and sends code 112 with the new level, progress/100, each time the user
 * moves it. setMusicVolume moves the slider without sending anything, because only progress
 * changes made by the user are reported.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

public class SettingMusicVolumeFragment extends BaseView {

    private SeekBar volumeSeekBar;
    private float volume = 1.0f;

    public SettingMusicVolumeFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_music_volume, this);
        volumeSeekBar = (SeekBar) findViewById(R.id.musicVolumeSeekbar);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reports on every step of a drag, not just on release. Progress 35 sends 0.35.
                if (fromUser) {
                    volume = 1.0f * seekBar.getProgress() / 100;
                    sendSettingChangedEvent(112, volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        volumeSeekBar.setProgress((int) (volume * 100));
    }

    public void setMusicVolume(float volume) {
        this.volume = volume;
        // Before init has found the slider, the value is only stored.
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress((int) (volume * 100));
        }
    }
}
