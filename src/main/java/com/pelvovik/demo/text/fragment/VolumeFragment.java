/*
 * Shows two volume sliders, one for the original audio and one for music, each mapped to a 0–100
 * percentage that is passed to a VolumeListener. On view creation, refreshVolumes binds the bars
 * and loads the current values. A negative value covers that track's slider with a mask, and both
 * are masked when no listener is set, so the listener must be set before onCreateView.
 */
package com.pelvovik.demo.text.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

public class VolumeFragment extends BaseFragment {

    private ExtSeekBar2 originalBar;
    private ExtSeekBar2 musicBar;
    private View originalMask;
    private View musicMask;
    private VolumeListener volumeListener;

    /**
     * Index 0 holds the original track and index 1 the music, both as percentages. For example, 40
     * on a bar with max 200 sets progress 80.
     */
    private void refreshVolumes() {
        initViews();
        if (volumeListener != null) {
            int[] volumes = volumeListener.getVolumes();
            float volume = volumes[0];
            if (volume < 0) {
                originalMask.setVisibility(View.VISIBLE);
            } else {
                originalMask.setVisibility(View.GONE);
                originalBar.setProgress((int) (volume / 100f * originalBar.getMax()));
            }
            volume = volumes[1];
            if (volume < 0) {
                musicMask.setVisibility(View.VISIBLE);
            } else {
                musicMask.setVisibility(View.GONE);
                musicBar.setProgress((int) (volume / 100f * musicBar.getMax()));
            }
        } else {
            musicMask.setVisibility(View.VISIBLE);
            originalMask.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        originalMask = findView(R.id.mask_original);
        musicMask = findView(R.id.mask_music);
        originalBar = (ExtSeekBar2) findView(R.id.bar_original);
        originalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Converts bar units to a percentage truncated by the int cast; for example,
                    // 33 of 50 gives 66. Programmatic changes are not reported.
                    float volume = progress * 1f / seekBar.getMax() * 100;
                    if (volumeListener != null) {
                        volumeListener.setOriginalVolume((int) volume);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        musicBar = (ExtSeekBar2) findView(R.id.bar_music);
        musicBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float volume = progress * 1f / seekBar.getMax() * 100;
                    if (volumeListener != null) {
                        volumeListener.setMusicVolume((int) volume);
                    }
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

    public static VolumeFragment newInstance() {
        return new VolumeFragment();
    }

    @Override
    public int onBackPressed2() {
        if (volumeListener != null) {
            volumeListener.onClickSure();
            return -1;
        }
        return super.onBackPressed2();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_volume, container, false);
        refreshVolumes();
        return rootView;
    }

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public interface VolumeListener {

        /**
         * 原音
         */
        void setOriginalVolume(int small);

        /**
         * 混音
         */
        void setMusicVolume(int small);

        void onClickSure();

        /**
         * Expected to return at least two entries, with a negative value marking a track whose
         * volume cannot be changed.
         */
        int[] getVolumes();
    }
}
