/*
 * Shows two volume sliders, mic and app, that write their values straight to the host activity,
 * which must implement MusicEditor. The mic slider writes through setStartTime and starts from
 * getDuration2. The app slider writes through setVolume and starts from getFilterIndex. Each
 * slider's number is echoed in a text view. Close and confirm both just go back, because every
 * change is sent as it happens.
 */
package com.pelvovik.demo.recorder.fragment;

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
import com.pelvovik.ui.ExtSeekBar2;

import misc.MusicEditor;

public class VolumeFragment extends BaseFragment {

    private ExtSeekBar2 micSeekBar;
    private ExtSeekBar2 appSeekBar;
    private TextView micValueText;
    private TextView appValueText;
    private MusicEditor recorderHost;

    /**
     * Caches the sliders and labels; onViewCreated depends on this running before it attaches
     * listeners.
     */
    private void setupViews() {
        TextView title = (TextView) findView(R.id.tv_title);
        title.setText(R.string.vemultitrack_recorder_volume);
        appSeekBar = (ExtSeekBar2) findView(R.id.sb_app);
        micSeekBar = (ExtSeekBar2) findView(R.id.sb_mic);
        appValueText = (TextView) findView(R.id.tv_app);
        micValueText = (TextView) findView(R.id.tv_mic);
    }

    /**
     * Changes are not rolled back on close; each slider move already reached the host.
     */
    private void onCloseClick(View view) {
        getActivity().onBackPressed();
    }

    private void onSureClick(View view) {
        getActivity().onBackPressed();
    }

    public static VolumeFragment newInstance() {
        Bundle arg = new Bundle();
        VolumeFragment fragment = new VolumeFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.recorderHost = (MusicEditor) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_dialog_tape_volume, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        findView(R.id.iv_close).setOnClickListener((v)->this.onCloseClick(v));
        findView(R.id.tv_sure).setOnClickListener((v)->this.onSureClick(v));
        // Only user moves are forwarded, so the setProgress call below does not write the starting
        // value back to the host.
        micSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    recorderHost.setStartTime(progress);
                    micValueText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // The label is set by hand because the listener ignores this non-user change.
        micSeekBar.setProgress(recorderHost.getDuration2());
        micValueText.setText("" + recorderHost.getDuration2());
        appSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    recorderHost.setVolume(progress);
                    appValueText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Same pattern as the mic slider: start position and label both come from the host.
        appSeekBar.setProgress(recorderHost.getFilterIndex());
        appValueText.setText("" + recorderHost.getFilterIndex());
    }
}
