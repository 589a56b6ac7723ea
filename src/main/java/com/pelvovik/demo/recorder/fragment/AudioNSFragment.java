/*
 * Shows a four-step noise-suppression bar and sends the chosen level to the host activity, which
 * must implement MusicEditor. Moving the bar maps steps 0 to 3 onto levels -1, 0, 1 and 3 and
 * passes them to the host's seekTo. The starting step comes from the host's getVolume, mapped back
 * through toNoiseLevelIndex. Cancel and confirm both just go back.
 */
package com.pelvovik.demo.recorder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.ui.NoiseSeekbar;
import com.pelvovik.fragment.edit.BaseFragment;

import misc.MusicEditor;

public class AudioNSFragment extends BaseFragment{

    private MusicEditor recorderHost;

    private void setupTitle() {
        TextView title = (TextView) findView(R.id.tvTitle);
        title.setText(R.string.vemultitrack_recorder_noise);
    }

    private void onCancelClick(View view) {
        getActivity().onBackPressed();
    }

    private void onSureClick(View view) {
        getActivity().onBackPressed();
    }

    public static AudioNSFragment newInstance() {
        Bundle arg = new Bundle();
        AudioNSFragment fragment = new AudioNSFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        recorderHost = (MusicEditor) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_audio_record_ns_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitle();
        findView(R.id.ivCancel).setOnClickListener((v)->this.onCancelClick(v));
        findView(R.id.ivSure).setOnClickListener((v)->this.onSureClick(v));
        NoiseSeekbar noiseBar = (NoiseSeekbar) findView(R.id.nsBar);
        noiseBar.setOnSeekListener(new NoiseSeekbar.OnNoiseChangeListener() {
            @Override
            public void onNoiseChanged(int progress) {
                // Any progress outside 0 to 3 sends nothing; level 2 is never produced.
                if (progress == 0) {
                    recorderHost.seekTo(-1);
                } else if (progress == 1) {
                    recorderHost.seekTo(0);
                } else if (progress == 2) {
                    recorderHost.seekTo(1);
                } else if (progress == 3) {
                    recorderHost.seekTo(3);
                }
            }
        });
        // Posted, so the initial step is set later on the UI thread, after this setup finishes.
        noiseBar.post(new Runnable() {
            @Override
            public void run() {
                noiseBar.setNoise(toNoiseLevelIndex(recorderHost.getVolume()));
            }
        });
    }

    /**
     * Inverse of the bar mapping: -1 gives 0, 1 gives 2, 3 gives 3, and anything else, including 0
     * and the unmapped 2, gives step 1.
     */
    private int toNoiseLevelIndex(int level) {
        if (level == -1) {
            return 0;
        }

        if (level == 1) {
            return 2;
        }

        if (level == 3) {
            return 3;
        }
        return 1;
    }
}
