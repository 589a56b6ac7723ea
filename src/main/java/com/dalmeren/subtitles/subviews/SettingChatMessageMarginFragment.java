/*
 * Inflates two seek bars that share one listener. A user drag on either bar reads both bars,
 * converts their progress to margins and sends the two values together. setData moves the bars to
 * a given pair without sending anything.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

/**
 * Sliders for the blank space above and below the chat messages, 0 to 500 each. A user drag on
 * either sends event 175 with both values as {top, bottom}.
 */
public class SettingChatMessageMarginFragment extends BaseView {
    private static final float MAX_MARGIN = 500f;
    private SeekBar topSeekBar;
    private SeekBar bottomSeekBar;
    /**
     * The last pair shown or sent, as {top, bottom}; a drag replaces it with a new array rather
     * than writing into the one passed to setData.
     */
    private float[] margin;

    public SettingChatMessageMarginFragment(@NonNull Context context) {
        super(context);
    }

    public SettingChatMessageMarginFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatMessageMarginFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        View view = inflate(context, R.layout.fragment_setting_chat_message_margin, this);
        margin = new float[]{0f, 0f};
        topSeekBar = view.findViewById(R.id.top_margin_seek_bar);
        bottomSeekBar = view.findViewById(R.id.bottom_margin_seek_bar);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setData moves the bars with fromUser false, so only drags send the event.
                if (fromUser) {
                    // Both bars are read whichever one moved, so the event always carries the full
                    // pair.
                    margin = new float[]{progressToValue(topSeekBar.getProgress()),
                            progressToValue(bottomSeekBar.getProgress())};
                    sendSettingChangedEvent(175, margin);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        topSeekBar.setOnSeekBarChangeListener(listener);
        bottomSeekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * margin is {top, bottom}; null leaves the sliders as they are.
     */
    public void setData(float[] margin) {
        // Arrays shorter than two are ignored in the same way as null, so margin[1] is only read
        // when it exists.
        if (margin == null || margin.length < 2) {
            return;
        }
        this.margin = margin;
        topSeekBar.setProgress(valueToProgress(margin[0]));
        bottomSeekBar.setProgress(valueToProgress(margin[1]));
    }

    static float progressToValue(int progress) {
        // Progress is scaled by 5, so progress 20 gives a margin of 100.
        return MAX_MARGIN * progress / 100f;
    }

    static int valueToProgress(float value) {
        // Rounds to the nearest progress step: 123 becomes progress 25 and reads back as 125, so a
        // margin comes back unchanged only if it is a multiple of 5.
        return Math.round(value * 100f / MAX_MARGIN);
    }
}
