/*
 * Builds the recording panel and forwards every user action to a TapeListener supplied through
 * setOnTapeListener. The fragment keeps no recording state of its own. It only swaps the record
 * button's image based on what toggleRecording returns, and it reports the chosen audio source as
 * a menu index.
 */
package com.pelvovik.demo.recorder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.ui.CustomMenuView;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.WaveformView;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class TapeFragment extends BaseFragment {

    private TextView titleView;
    private WaveformView waveformView;
    private CustomMenuView audioSourceMenu;
    private ImageView recordButton;
    /**
     * Used without a null check, so it must be set before the user can tap anything.
     */
    private TapeListener listener;

    private void setupViews() {
        // The save action is bound to the view with id iv_right.
        titleView = (TextView) findView(R.id.iv_right);
        titleView.setOnClickListener((view)->this.onSaveClick(view));
        findView(R.id.btnNs).setOnClickListener((view)->this.onNoiseClick(view));
        findView(R.id.btnEffect).setOnClickListener((view)->this.onEffectClick(view));
        recordButton = (ImageView) findView(R.id.btnAudioRecorder);
        recordButton.setOnClickListener((view)->this.onRecordClick(view));
        // The order here fixes the index sent to setAudioSource: 0 mute, 1 mic, 2 all, 3 mic plus
        // all; item 0 starts selected.
        ArrayList<String> options = new ArrayList();
        options.add(getString(R.string.vemultitrack_recorder_mute));
        options.add(getString(R.string.vemultitrack_recorder_mic));
        options.add(getString(R.string.vemultitrack_recorder_all));
        options.add(getString(R.string.vemultitrack_recorder_mic_all));
        waveformView = (WaveformView) findView(R.id.recording_track);
        waveformView.setTimelineInBottom(true);
        audioSourceMenu = (CustomMenuView) findView(R.id.cvAudioSource);
        audioSourceMenu.setItems(options,0);
        audioSourceMenu.setListener(new CustomMenuView.OnMenuSwitchListener() {
            @Override
            public void onSwitchItem(int index) {
                listener.setAudioSource(index);
            }
        });
    }

    private void onSaveClick(View view) {
        listener.onSaveClick();
    }

    private void onNoiseClick(View view) {
        listener.onNoiseClick();
    }

    private void onEffectClick(View view) {
        listener.onEffectClick();
    }

    /**
     * The icon follows the state the listener returns: true shows the stop image, false the start
     * image.
     */
    private void onRecordClick(View view) {
        boolean recording = listener.toggleRecording();
        if (recording) {
            recordButton.setBackgroundResource(R.drawable.vemultitrack_ic_recorder_tape_stop);
        } else {
            recordButton.setBackgroundResource(R.drawable.vemultitrack_ic_recorder_tape_start);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tape, container, false);
        return rootView;
    }


    public void setOnTapeListener(TapeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    public interface TapeListener {
        void onSaveClick();

        void onNoiseClick();

        void onEffectClick();

        boolean toggleRecording();

        void setAudioSource(int index);
    }
}
