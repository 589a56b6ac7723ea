/*
 * Lets the user set the clip volume and pick background music with its own volume, and pushes both
 * to the settings listener as event 35. Each seek bar turns progress 0–100 into a factor when the
 * drag ends. Choosing music goes through the music selection screen, whose callback stores the
 * track, updates the controls and sends the settings.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.ui.R;

import app.util.Logger;

public class SettingVoiceFragment extends BaseView {
    SeekBar volumeSeekBar;
    SeekBar musicVolumeSeekBar;
    TextView musicNameText;
    /**
     * Both volumes are factors where 1.0 is full; seek progress 100 maps to 1.0.
     */
    private float volume = 1.0f;
    private float musicVolume = 1.0f;
    private Music selectedMusic;

    public SettingVoiceFragment(@NonNull final Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context) {
        inflate(context, R.layout.fragment_setting_voice, this);
        volumeSeekBar = (SeekBar)findViewById(R.id.volumeSeekbar);
        musicVolumeSeekBar = (SeekBar)findViewById(R.id.musicVolumeSeekbar);
        musicNameText = (TextView)findViewById(R.id.musicText);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Read only when the drag ends, so one event is sent per gesture; progress 75
                // gives 0.75.
                volume = seekBar.getProgress() * 1.0f / 100.0f;
                sendVoiceSettings();
            }
        });
        musicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.d("jdoe", "音乐音量：" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                musicVolume = seekBar.getProgress() * 1.0f / 100.0f;
                sendVoiceSettings();
            }
        });
        musicNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be a BaseActivity for the music screen to start.
                MusicSelectActivity.start((BaseActivity)context, false, new SelectedCallback() {
                    @Override
                    public void callback(Music music) {
                        selectedMusic = music;
                        setVolumeAndMusic(music);
                        sendVoiceSettings();
                    }
                });
            }
        });
    }

    public void setVolume(float volume) {
        this.volume = volume;
        // The cast truncates, so 0.333 gives progress 33.
        volumeSeekBar.setProgress((int)(volume * 100));
    }

    /**
     * Bundles "volume" and the selected music, which may be null. The music volume travels inside
     * the Music object, so it is written there first. Nothing is sent without a listener.
     */
    private void sendVoiceSettings() {
        if (mSettingChangedListener != null) {
            Bundle bundle = new Bundle();
            bundle.putFloat("volume", volume);
            if (selectedMusic != null) {
                selectedMusic.setVolume(musicVolume);
            }
            bundle.putSerializable("music", selectedMusic);
            mSettingChangedListener.onSettingChanged(35, bundle);
        }
    }

    public void setVolumeAndMusic(Music music) {
        selectedMusic = music;
        // With no music, the name text and stored music volume keep their last values; only the
        // seek bar is disabled.
        if (music == null) {
            musicVolumeSeekBar.setEnabled(false);
        } else {
            // Takes over the track's own volume, so a later send does not overwrite it with the
            // previous track's value.
            musicVolume = music.getVolume();
            musicVolumeSeekBar.setEnabled(true);
            musicVolumeSeekBar.setProgress((int)(music.getVolume() * 100));
            musicNameText.setText(music.getName());
        }
    }
}
