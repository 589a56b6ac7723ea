/*
 * Panel for entering the video length in seconds: a text field filled from the stored duration and
 * a confirm button. The button sends setting type 125 with the parsed value only when that value
 * is a number of at least 3. setData can run before or after the views are bound: the stored value
 * is used when binding, and the field is reformatted if it already exists.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

import java.util.Locale;

/**
 * 选择视频时长
 */
public class SettingVideoDurationFragment extends BaseView {
    private EditText durationInput;
    private Button confirmButton;
    private float duration = 0.f;

    public SettingVideoDurationFragment(@NonNull Context context) {
        super(context);
    }

    private void bindViews(View root) {
        durationInput = root.findViewById(R.id.duration_input);
        // Plain float concatenation, so 0 shows as "0.0".
        durationInput.setText("" + duration);

        confirmButton = root.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String durationStr = durationInput.getText().toString();
                // Empty input, input that is not a number and values under 3 each show a toast and
                // return without sending anything.
                if (TextUtils.isEmpty(durationStr)) {
                    Toast.makeText(root.getContext(), "请输入时长", Toast.LENGTH_SHORT).show();
                    return;
                }
                float durationFloat = 0.f;
                try {
                    durationFloat = Float.parseFloat(durationStr);
                } catch (NumberFormatException e) {
                    Toast.makeText(root.getContext(), "格式不对，请输入大于等于3的数字", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (durationFloat < 3.f) {
                    Toast.makeText(root.getContext(), "请输入大于等于3的数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendSettingChangedEvent(125, durationFloat);
            }
        });
    }

    @Override
    protected void init(Context context) {
        View inflate = inflate(context, R.layout.fragment_setting_video_duration, this);
        bindViews(inflate);
    }

    public void setData(float duration) {
        this.duration = duration;
        if (durationInput != null) {
            // Locale.US keeps a dot as the decimal separator. One decimal is kept with rounding,
            // so 7.36 shows as 7.4.
            durationInput.setText(String.format(Locale.US, "%.1f", duration));
        }
    }

    public SettingVideoDurationFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingVideoDurationFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
