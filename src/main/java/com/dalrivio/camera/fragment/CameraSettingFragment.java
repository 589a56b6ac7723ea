/*
 * A settings panel for recording options. It reads the stored recording config into radio groups,
 * a bitrate seek bar and two switches, and writes edits back to CameraConfig and the shared
 * CameraViewModel. lastSizeIndex and lastBitrate hold a baseline that notifySettingsChanged
 * compares against to tell the listener whether the camera must be reset. Some listeners are
 * attached only after the initial state has been restored, so that restoring saved values does not
 * fire change handlers.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.dalrivio.camera.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.dalrivio.camera.ui.CameraConfig;
import com.dalrivio.camera.ui.ExtSeekBar;
import com.dalrivio.camera.viewmodel.CameraViewModel;

/**
 * Hiển thị các thiết lập liên quan tới chức năng quay phim
 */
public class CameraSettingFragment extends BaseFragment {
    private CameraViewModel viewModel;
    private RadioGroup proportionGroup;
    private RadioGroup sizeGroup;
    private RadioGroup durationGroup;
    private ExtSeekBar seekBar;
    private TextView progressText;
    /**
     * Baseline bitrate for the reset check. It is refreshed on create, when the fragment is shown
     * again, and after a proportion change, but not after a plain settings push.
     */
    private int lastBitrate;
    /**
     * Baseline size index, paired with lastBitrate in the reset decision.
     */
    private int lastSizeIndex;

    /**
     * The seek bar progress is an offset above this value, so the bitrate is minBitrate plus the
     * progress.
     */
    private final int minBitrate = 1000;
    private final int maxBitrate = 5000;
    /**
     * Used as the seek bar maximum and as the progress for the largest size, which gives 1000 +
     * 4000 = 5000, the cap in currentBitrate.
     */
    private int defaultBitrate = 4000;
    private SettingChangeListener settingChangeListener;
    private Switch recordSwitch;
    private Switch line9Switch;

    private void onLine9Changed(CompoundButton buttonView, boolean isChecked) {
        // Persists the value first, then publishes it; the observer feeds it back to the switch,
        // and setChecked with an unchanged state does not fire this listener again.
        CameraConfig.setLine9(isChecked);
        viewModel.getLine9().postValue(isChecked);
    }

    private void onRecordChanged(CompoundButton buttonView, boolean isChecked) {
        CameraConfig.setBtnRecord(isChecked);
        viewModel.getBtnRecord().postValue(isChecked);
    }

    private void setLine9Checked(Boolean isLine9) {
        line9Switch.setChecked(isLine9);
    }

    private void setRecordChecked(Boolean isRecord) {
        recordSwitch.setChecked(isRecord);
    }

    private void onProportionChanged(RadioGroup group, int index) {
        // The record config is saved before the proportion is published, and its returned size
        // index becomes the new baseline below.
        int sizeIndex = applyRecordConfig();

        // Maps the checked radio id to the proportion code that onViewCreated maps back; any
        // unmatched id gives 0.
        if (index == R.id.rb916) {
            viewModel.getProportion().setValue(4);
        } else if (index == R.id.rb169) {
            viewModel.getProportion().setValue(5);
        } else if (index == R.id.rb1) {
            viewModel.getProportion().setValue(1);
        } else if (index == R.id.rb34) {
            viewModel.getProportion().setValue(2);
        } else if (index == R.id.rb43) {
            viewModel.getProportion().setValue(3);
        } else {
            viewModel.getProportion().setValue(0);
        }

        // Resetting the baseline here means a later notifySettingsChanged reports a camera reset
        // only for size or bitrate edits made after this proportion change.
        lastBitrate = currentBitrate();
        lastSizeIndex = sizeIndex;
    }

    public static CameraSettingFragment newInstance() {
        Bundle args = new Bundle();
        CameraSettingFragment instance = new CameraSettingFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Reads the bitrate, size and duration controls, converts them to indices, stores them in
     * CameraConfig, and returns the size index for the reset comparison.
     */
    private int applyRecordConfig() {
        //record config
        int bitrate = currentBitrate();
        int index = sizeGroup.getCheckedRadioButtonId();
        int sizeIndex;
        if (index == R.id.rbSize_0) {
            sizeIndex = 0;
        } else if (index == R.id.rbSize_1) {
            sizeIndex = 1;
        } else if (index == R.id.rbSize_2) {
            sizeIndex = 2;
        } else if (index == R.id.rbSize_3) {
            sizeIndex = 3;
        } else {
            // An unchecked or unknown size button falls back to index 0.
            sizeIndex = 0;
        }
        int durationIndex = durationGroup.getCheckedRadioButtonId();
        // The id is reused to hold the index; rb180 gives 2, rb15 gives 0, and anything else,
        // including rb60, gives 1, mirroring the restore in onCreateView.
        if (durationIndex == R.id.rb180) {
            durationIndex = 2;
        } else if (durationIndex == R.id.rb15) {
            durationIndex = 0;
        } else {
            durationIndex = 1;
        }
        CameraConfig.setRecordConfig(bitrate, sizeIndex, durationIndex);
        return sizeIndex;
    }

    /**
     * Config is always written, even with no listener. The reset flag is true when the size
     * changed or the bitrate moved by more than 200 from the baseline; for example, a baseline of
     * 4000 against 4150 gives false, and against 4300 gives true.
     */
    private void notifySettingsChanged() {
        int sizeIndex = applyRecordConfig();
        if (settingChangeListener != null) {
            int bitrate = currentBitrate();

            boolean resetCamera = lastSizeIndex != sizeIndex || (Math.abs(lastBitrate - bitrate) > 200);

            settingChangeListener.onSettingChanged(resetCamera);
        }
    }

    /**
     * Picking a size jumps the bitrate bar to a preset: size 0 gives progress 0, or 1000K; size 1
     * gives 2000K; size 2 gives 3500K; size 3 gives 5000K.
     */
    private RadioGroup.OnCheckedChangeListener sizeCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //quality
            if (checkedId == R.id.rbSize_0) {
                seekBar.setProgress(0);
            } else if (checkedId == R.id.rbSize_1) {
                seekBar.setProgress(1000);
            } else if (checkedId == R.id.rbSize_2) {
                seekBar.setProgress(2500);
            } else if (checkedId == R.id.rbSize_3) {
                seekBar.setProgress(defaultBitrate);
            }
            // Unlike the other bitrate labels, this one appends a "K" suffix.
            progressText.setText((seekBar.getProgress() + minBitrate) + "K");
        }
    };

    private int currentBitrate() {
        // Bitrate is 1000 plus the progress, capped at 5000; a progress of 2500 gives 3500.
        return Math.min(maxBitrate, minBitrate + seekBar.getProgress());
    }

    /**
     * Tapping the content area or the hide icon both push the current settings out.
     */
    private void onContentClick(View v) {
        notifySettingsChanged();
    }

    private void onGoneClick(View v) {
        notifySettingsChanged();
    }

    public void setSettingChangeListener(SettingChangeListener l) {
        settingChangeListener = l;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.vecamera_fragment_setting_layout, container, false);

        proportionGroup = (RadioGroup) findViewById(R.id.recordProportionRG);
        recordSwitch = (Switch) findViewById(R.id.swBtnRecord);
        line9Switch = (Switch) findViewById(R.id.sw9Line);


        // The view model is scoped to the activity, so these values are shared with other screens
        // of the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        findViewById(R.id.content).setOnClickListener(this::onContentClick);
        findViewById(R.id.ivGone).setOnClickListener(this::onGoneClick);

        //record
        progressText = (TextView) findViewById(R.id.tvProgress);
        durationGroup = (RadioGroup) findViewById(R.id.rgDuration);
        int durationIndex = CameraConfig.getDurationIndex();
        // Stored index 1 restores rb60, 2 restores rb180, and any other value restores rb15.
        if (1 == durationIndex) {
            durationGroup.check(R.id.rb60);
        } else if (2 == durationIndex) {
            durationGroup.check(R.id.rb180);
        } else {
            durationGroup.check(R.id.rb15);
        }

        seekBar = (ExtSeekBar) findViewById(R.id.sbBitrateBar);
        seekBar.setProgressDrawableMargin(0);
        seekBar.setShowPrompt(false);
        seekBar.setMinValue(minBitrate);
        // With a maximum of 4000 and an offset of 1000, the bar spans bitrates from 1000 to 5000.
        seekBar.setMax(defaultBitrate);
        seekBar.setBGColor(ContextCompat.getColor(requireContext(), R.color.vecamera_line_bg_color2));
        seekBar.setProgressColor(ContextCompat.getColor(requireContext(), R.color.black));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags update the label; the preset jumps from sizeCheckListener
                    // write it themselves.
                    progressText.setText((minBitrate + progress) + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        lastBitrate = CameraConfig.getBitrate();
        // The stored bitrate is turned back into a progress offset; a stored 3000 gives progress
        // 2000.
        seekBar.setProgress(lastBitrate - minBitrate);

        progressText.setText(lastBitrate + "");
        sizeGroup = (RadioGroup) findViewById(R.id.recordSizeRG);

        // Any index outside 0 to 2 restores the largest size button.
        lastSizeIndex = CameraConfig.getSizeIndex();
        if (lastSizeIndex == 0) {
            sizeGroup.check(R.id.rbSize_0);
        } else if (lastSizeIndex == 1) {
            sizeGroup.check(R.id.rbSize_1);
        } else if (lastSizeIndex == 2) {
            sizeGroup.check(R.id.rbSize_2);
        } else {
            sizeGroup.check(R.id.rbSize_3);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the panel is shown again, the baseline is reloaded from the stored config so
        // earlier pushes don't count as pending changes.
        if (!hidden) {
            lastSizeIndex = CameraConfig.getSizeIndex();
            lastBitrate = CameraConfig.getBitrate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached here rather than in onCreateView, so restoring the saved size there does not
        // overwrite the saved bitrate with a preset.
        sizeGroup.setOnCheckedChangeListener(sizeCheckListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MideTorInfo templateInfo = viewModel.getTemplateInfo().getValue();
        // When a template info is present, the proportion and duration options are hidden.
        findViewById(R.id.proportionLayout).setVisibility(null == templateInfo ? View.VISIBLE : View.GONE);
        findViewById(R.id.durationLayout).setVisibility(null == templateInfo ? View.VISIBLE : View.GONE);

        line9Switch.setOnCheckedChangeListener((buttonView, isChecked) -> onLine9Changed(buttonView, isChecked));

        recordSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onRecordChanged(buttonView, isChecked));

        // Observers are bound to the view lifecycle, so switch updates stop when the view is
        // destroyed.
        viewModel.getLine9().observe(getViewLifecycleOwner(), isLine9 -> setLine9Checked(isLine9));

        viewModel.getBtnRecord().observe(getViewLifecycleOwner(), isRecord -> setRecordChecked(isRecord));
        int proportion = viewModel.getProportion().getValue();
        // Restores the radio button from the proportion code, using the inverse of the mapping in
        // onProportionChanged.
        if (proportion == 4) {
            proportionGroup.check(R.id.rb916);
        } else if (proportion == 5) {
            proportionGroup.check(R.id.rb169);
        } else if (proportion == 1) {
            proportionGroup.check(R.id.rb1);
        } else if (proportion == 2) {
            proportionGroup.check(R.id.rb34);
        } else if (proportion == 3) {
            proportionGroup.check(R.id.rb43);
        } else {
            proportionGroup.check(R.id.rb0);
        }
        // Attached after the restoring check above, so restoring the saved proportion does not
        // trigger onProportionChanged.
        proportionGroup.setOnCheckedChangeListener((RadioGroup group, int index) -> onProportionChanged(group, index));
    }

    public interface SettingChangeListener {
        /**
         * isCameraChanged is the reset flag computed in notifySettingsChanged.
         */
        void onSettingChanged(boolean isCameraChanged);
    }
}
