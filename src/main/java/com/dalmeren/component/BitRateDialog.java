/*
 * Bottom dialog that lets the user pick a bitrate between 4 and 20 with a seek bar, shows it with
 * one decimal and an M suffix, and passes the value to the SetListener when confirm is pressed.
 * init inflates the layout, resets the value to the minimum and then wires the views, so the views
 * exist only after init has run.
 */
package com.dalmeren.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

import rx.functions.Action1;
import callback.ActionCallback;

@Keep
public class BitRateDialog extends BottomDialog {
    private static final float BITRATE_MIN = 4f;
    private static final float BITRATE_MAX = 20f;
    private float bitrateValue = BITRATE_MIN;

    private View mView;
    private SeekBar setBitrateSeekBar;
    private Button confirmButton;
    private TextView progressText;
    private SetListener mCompressListener;
    private Action1<Integer> mAction;

    public BitRateDialog(@NonNull Context context, SetListener action) {
        super(context, R.style.dialog);
        mCompressListener = action;
    }

    private void initView() {
        setBitrateSeekBar = (SeekBar) mView.findViewById(R.id.seekBar);
        confirmButton = (Button) mView.findViewById(R.id.confirm);
        progressText = (TextView) mView.findViewById(R.id.progressText);
        showBitrateValue();
        setBitrateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the value; progress set from code leaves bitrateValue as
                // it is.
                if (fromUser) {
                    if (progress < 0) {
                        progress = 0;
                    }
                    float bitrateRange = BITRATE_MAX - BITRATE_MIN;
                    // The division by 100 maps progress 0..100 onto 4..20: progress 50 gives 16 *
                    // 0.5 + 4 = 12.0, and 100 gives 20.0.
                    bitrateValue = bitrateRange * progress / 100f + BITRATE_MIN;
                    showBitrateValue();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reporting, and with a null listener the button only closes the
                // dialog.
                dismiss();
                if (mCompressListener != null)
                    mCompressListener.onSet(bitrateValue);
            }
        });
    }

    private void showBitrateValue() {
        // progressText stays null until initView looks it up, so an earlier call shows nothing.
        if (progressText != null) {
            // 12.0 is shown as "12.0M"; String.format uses the default locale, so the decimal
            // separator can differ.
            progressText.setText(String.format("%.1f", bitrateValue) + "M");
        }
    }

    @Override
    protected void init() {
        super.init();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_bitrate, null);
        setContentView(view);
        mView = view;
        // Resets the value so each init starts at the minimum, whatever was picked before.
        bitrateValue = BITRATE_MIN;
        initView();
    }

    @Keep
    public interface SetListener {
        void onSet(float bitrateValue);
    }
}
