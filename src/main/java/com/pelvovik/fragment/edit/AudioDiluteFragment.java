/*
 * Lets the user set an audio clip's fade-in and fade-out lengths with two sliders, and writes each
 * value straight into the shared SoundInfo. The slider range is the clip duration capped at 10.
 * Both updateSoundInfo and setupSeekBars map the stored fade times to slider progress, so
 * whichever runs after the views exist fills the sliders. The first drag on either slider opens an
 * adjust session on the editor's parameter handler. onBackPressed2, also reached through the
 * confirm button, closes that session with endAdjust(4) and unlocks the editor.
 */
package com.pelvovik.fragment.edit;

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
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.Music;

import app.edit.callback.EditorView;

/**
 * Provides fade-in and fade-out controls for audio tracks.
 */
public class AudioDiluteFragment extends BaseFragment {

    private EditorView editor;
    private SoundInfo soundInfo;
    private ExtSeekBar2 fadeInSeekBar;
    private ExtSeekBar2 fadeOutSeekBar;

    /**
     * Upper end of both sliders in fade time; recomputed for each clip as the smaller of its
     * duration and 10.
     */
    private float maxFadeSeconds = 10.0f;
    private boolean isPad = false;
    /**
     * Set by the first drag of either slider so only one adjust session opens per visit; cleared
     * in onBackPressed2.
     */
    private boolean touchStarted = false;

    public static AudioDiluteFragment newInstance() {
        return new AudioDiluteFragment();
    }

    public void updateSoundInfo(SoundInfo sound) {
        soundInfo = sound;
        // When the views are not built yet the sound is only stored, and setupSeekBars reads it
        // later when it initializes the sliders.
        if (sound == null || fadeInSeekBar == null) {
            return;
        }

        Music music = sound.getMusic();
        if (music != null) {
            // Example: a clip of duration 4 gives maxFadeSeconds 4 and proportion 100 / 4 = 25; a
            // clip of duration 30 is capped at 10, giving proportion 10.
            maxFadeSeconds = Math.min(music.getDuration(), 10.0f);
            fadeInSeekBar.setProportion(100 / maxFadeSeconds);
            fadeOutSeekBar.setProportion(100 / maxFadeSeconds);
            
            int maxProgress = fadeInSeekBar.getMax();
            // The stored fade time is taken as a fraction of the range and scaled to the slider
            // maximum; a fade of 2 on a clip of 4 lands at half of getMax().
            fadeInSeekBar.setProgress((int)(sound.getAudioFadeIn() / maxFadeSeconds * maxProgress));
            fadeOutSeekBar.setProgress((int)(sound.getAudioFadeOut() / maxFadeSeconds * maxProgress));
        }
    }

    @Override
    public int onBackPressed2() {
        // endAdjust(4) is issued only when a drag opened a session, then the flag resets so the
        // next visit can open a new one.
        if (touchStarted) {
            editor.getParamHandler().endAdjust(4);
        }
        touchStarted = false;
        editor.setLocked(false);
        return -1;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView, otherwise this cast throws
        // ClassCastException.
        editor = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        rootView = isPad
                ? inflater.inflate(R.layout.fragment_edit_pad_audio_dilute, container, false)
                : inflater.inflate(R.layout.fragment_edit_audio_dilute, container, false);

        findView(R.id.btnSure).setOnClickListener(this::onSureClicked);

        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_dilute);

        setupSeekBars();

        return rootView;
    }

    private void setupSeekBars() {
        fadeInSeekBar = findView(R.id.sb_volume_in);
        fadeOutSeekBar = findView(R.id.sb_volume_out);

        // Fade-in listener
        fadeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && soundInfo != null) {
                    // Example: progress 50 with maxFadeSeconds 4 gives 50 * 4 / 100 = 2.0. Only
                    // user drags write here, so programmatic setProgress calls do not feed back
                    // into soundInfo.
                    float fadeTime = progress * maxFadeSeconds / 100f;
                    soundInfo.setAudioFadeIn(fadeTime);
                    editor.showShelter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Guarded by the shared flag, so dragging the fade-out slider afterwards does not
                // open a second session.
                if (!touchStarted) {
                    touchStarted = true;
                    editor.getParamHandler().startSoundAdjust(soundInfo, true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (soundInfo != null) {
                    editor.setLoopEnabled(false);
                }
            }
        });

        // Fade-out listener
        fadeOutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && soundInfo != null) {
                    float fadeTime = progress * maxFadeSeconds / 100f;
                    soundInfo.setAudioFadeOut(fadeTime);
                    editor.showShelter();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!touchStarted) {
                    touchStarted = true;
                    editor.getParamHandler().startAdjust(hostContext.getString(R.string.prompt_adjust), 4);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (soundInfo != null) {
                    editor.setLoopEnabled(false);
                }
            }
        });

        // Initialize values from soundInfo
        if (soundInfo != null) {
            Music music = soundInfo.getMusic();
            if (music != null) {
                maxFadeSeconds = music.getDuration() < 10 ? music.getDuration() : 10f;
                fadeInSeekBar.setProportion(100f / maxFadeSeconds);
                fadeOutSeekBar.setProportion(100f / maxFadeSeconds);
                fadeInSeekBar.setProgress((int) (soundInfo.getAudioFadeIn() / maxFadeSeconds * fadeInSeekBar.getMax()));
                fadeOutSeekBar.setProgress((int) (soundInfo.getAudioFadeOut() / maxFadeSeconds * fadeInSeekBar.getMax()));
            }
        }
    }

    private void onSureClicked(View view) {
        onBackPressed2();
    }
}
