/*
 * Bottom dialog for export quality, with three mutually exclusive resolution buttons and an
 * optional frame-rate seek bar. The constructor builds everything through initView. The save text
 * reports selectedResolution and frameRate to ResolutionListener before closing the dialog. The
 * seek bar maps progress linearly onto 25 to 60 fps, and frameRate holds the last mapped whole
 * number.
 */
package com.dalmeren.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

/**
 * 选择导出视频的质量
 */

public class VideoQualityDialog extends BottomDialog {

    /**
     * When false, the frame-rate controls are hidden, but the default of 30 is still reported.
     */
    private boolean showFrameRate;
    private ResolutionListener listener;

    private TextView button576;
    private TextView button720;
    private TextView button1080;
    /**
     * The button currently marked as selected; each click clears it before marking the new one.
     */
    private View selectedButton;

    /**
     * The value that gets reported; the 1080 button stores 1088.
     */
    private int selectedResolution;
    private int frameRate = 30;

    private View contentView;
    private SeekBar frameRateSeekBar;
    private TextView frameRateValueView;

    public VideoQualityDialog(@NonNull Context context, boolean showFrameRate,
                              ResolutionListener listener) {
        super(context, R.style.dialog);
        this.showFrameRate = showFrameRate;
        this.listener = listener;
        // initView reads contentView, which only init() assigns, so init() must already have run
        // at this point.
        this.initView();
    }

    private void initView() {
        button576 = contentView.findViewById(R.id.button_576);
        button720 = contentView.findViewById(R.id.button_720);
        button1080 = contentView.findViewById(R.id.button_1080);

        button576.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedButton != null) {
                    selectedButton.setSelected(false);
                }
                v.setSelected(true);
                selectedButton = v;
                selectedResolution = 576;
            }
        });
        button720.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedButton != null) {
                    selectedButton.setSelected(false);
                }
                v.setSelected(true);
                selectedButton = v;
                selectedResolution = 720;
            }
        });
        button1080.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedButton != null) {
                    selectedButton.setSelected(false);
                }
                v.setSelected(true);
                selectedButton = v;
                selectedResolution = 1088;
            }
        });
        // Starts on the 1080 button with 1088 until the user taps another button.
        button576.setSelected(false);
        button720.setSelected(false);
        button1080.setSelected(true);
        selectedButton = button1080;
        selectedResolution = 1088;

        frameRateSeekBar = contentView.findViewById(R.id.frame_rate_seek_bar);
        frameRateValueView = contentView.findViewById(R.id.frame_rate_value_view);
        frameRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Example: progress 50 gives 25 + 35 * 0.5 = 42.5, which is cut to 42.
                    frameRate = (int) progressToFrameRate(progress);
                    frameRateValueView.setText(frameRate + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Reverse mapping for the initial 30: 100 * 5 / 35 = 14.28, cut to 14. The label shows 30
        // directly, because progress 14 would map back to 29.9.
        frameRateSeekBar.setProgress(frameRateToProgress(frameRate));
        frameRateValueView.setText(frameRate + "");

        View frameRateContainer = contentView.findViewById(R.id.frame_rate_container);
        frameRateContainer.setVisibility(showFrameRate ? View.VISIBLE : View.GONE);

        contentView.findViewById(R.id.saveText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener comes from the constructor without a check, and it runs before dismiss.
                listener.onResolutionSelected(selectedResolution, frameRate);
                dismiss();
            }
        });
    }

    private float getMaxFrameRate() {
        return 60f;
    }

    private float getMinFrameRate() {
        return 25f;
    }

    /**
     * Treats progress as a percentage from 0 to 100, so 0 gives 25 and 100 gives 60.
     */
    private float progressToFrameRate(int progress) {
        return getMinFrameRate() + (getMaxFrameRate() - getMinFrameRate()) * progress / 100f;
    }

    private int frameRateToProgress(float frameRate) {
        return (int) (100f * (frameRate - getMinFrameRate()) / (getMaxFrameRate() - getMinFrameRate()));
    }

    @Override
    protected void init() {
        super.init();

        View v = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_compose, null);
        this.setContentView(v);
        // Kept for the child-view lookups in initView.
        this.contentView = v;
    }
}
