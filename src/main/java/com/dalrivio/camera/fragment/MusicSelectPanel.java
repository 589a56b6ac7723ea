/*
 * Drives a music picker row, with a text view that shows the chosen track's name and a clear
 * button shown only while a track is set. Every change in either direction is reported to the
 * listener given at construction, as the track's path or as null when cleared. Taps on the text go
 * to the separate click listener passed to bindViews, and bindViews must run before setMusic has
 * any effect.
 */
package com.dalrivio.camera.fragment;

import android.view.View;
import android.widget.TextView;

import com.dalrivio.camera.R;
import com.dalrivio.camera.model.MusicInfo2;

import listener.BaseListener;

public class MusicSelectPanel {

    private TextView musicView;

    private View clearSoundView;

    private BaseListener musicListener;

    public MusicSelectPanel(BaseListener listener) {
        this.musicListener = listener;
    }

    public void bindViews(View rootView, MusicClickListener listener) {
        musicView = rootView.findViewById(R.id.tv_music);
        clearSoundView = rootView.findViewById(R.id.tvClearSound);
        musicView.setOnClickListener(v -> listener.onMusicClick());
        clearSoundView.setOnClickListener(this::onClearClicked);
    }

    public void setMusic(MusicInfo2 musicInfo) {
        // Calls made before bindViews are dropped, so the construction listener hears nothing for
        // them.
        if (musicView == null) return;
        if (musicInfo == null) {
            musicView.setText(R.string.vecamera_music_selected);
            clearSoundView.setVisibility(View.GONE);
            musicView.setBackgroundResource(R.drawable.vecamera_bg_select_music);
            musicListener.onMusicChanged(null);
        } else {
            musicView.setBackgroundResource(R.drawable.vecamera_bg_select_music_left);
            clearSoundView.setVisibility(View.VISIBLE);
            musicView.setText(musicInfo.getName());
            musicListener.onMusicChanged(musicInfo.getPath());
        }
    }

    private void onClearClicked(View view) {
        setMusic(null);
    }

    public interface MusicClickListener {

        void onMusicClick();
    }
}
