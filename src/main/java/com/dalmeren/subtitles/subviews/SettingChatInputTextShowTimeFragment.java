/*
 * Edits two chat timing settings. The first is a start/end range chosen on a RangeSeekBar,
 * reported as code 127 with a two-float array. The second is an optional custom show time typed
 * into a text box, reported as code 128. setTimeRange stores bounds and values in fields and
 * pushes them into the widgets when they exist, and initViews reads the same fields when it builds
 * the widgets. The bar gets its bounds, thumbs and listener only when max exceeds min and end is
 * not before start.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;
import com.jaygoo.widget.RangeSeekBar;

import java.text.DecimalFormat;

public class SettingChatInputTextShowTimeFragment extends BaseView {
    private TextView startTimeView, endTimeView;
    private com.jaygoo.widget.RangeSeekBar rangeSeekBar;
    /**
     * Bounds and times default to 0. Unless setTimeRange ran first, the check in initViews fails
     * (0 > 0 is false) and the bar is left unconfigured and without a listener.
     */
    private float minTime;
    private float maxTime;
    private float startTime;
    private float endTime;
    private DecimalFormat timeFormat = new DecimalFormat("0.00");

    // 小于0 表示未自定义
    private float customTime = 1.0f;

    private EditText customTimeInput;

    public SettingChatInputTextShowTimeFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // 视图文件
        View view = inflate(context, R.layout.fragment_setting_chat_input_text_show_time, this);
        // timeFormat is assigned here as well as at its declaration. This gives initViews a
        // formatter even if init runs before this class's field initializers, as happens for calls
        // made from a superclass constructor.
        timeFormat = new DecimalFormat("0.00");
        // 开始 initViews
        initViews(view);
    }

    private void initViews(View view) {
        startTimeView = (TextView) view.findViewById(R.id.startTimeText);
        // Labels are written here and again below, so they show the stored times even when the
        // range check fails.
        startTimeView.setText(timeFormat.format(startTime) + "s");
        endTimeView = (TextView) view.findViewById(R.id.endTimeText);
        endTimeView.setText(timeFormat.format(endTime) + "s");
        rangeSeekBar = (RangeSeekBar) view.findViewById(R.id.rangeSeekBar);
        customTimeInput = (EditText) view.findViewById(R.id.complete_show_time_input);

        view.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = customTimeInput.getText().toString();
                // An empty box cancels the custom time, sent as -1 to match the rule that a
                // negative customTime means not customized.
                if (TextUtils.isEmpty(str)) {
                    // 取消自定义
                    sendSettingChangedEvent(128, -1f);
                    return;
                }
                // Examples: "1.5" sends 1.5. "-2" and "abc" both clear the box, show the same hint
                // and send nothing.
                float time = -1;
                try {
                    time = Float.parseFloat(str);

                    if (time < 0) {
                        customTimeInput.setText("");
                        Toast.makeText(mContext, "请输入大于等于0 的数字", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                } catch (NumberFormatException e) {
                    customTimeInput.setText("");
                    Toast.makeText(mContext, "请输入大于等于0 的数字", Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                sendSettingChangedEvent(128, time);
            }
        });

        if (maxTime > minTime && endTime >= startTime) {
            rangeSeekBar.setRules(
                    minTime,
                    maxTime
            );
            rangeSeekBar.setValue(
                    startTime,
                    endTime
            );

            startTimeView.setText(timeFormat.format(startTime) + "s");
            endTimeView.setText(timeFormat.format(endTime) + "s");

            if (customTime < 0) {
                customTimeInput.setText("");
            } else {
                // The value is shown by string concatenation, not through timeFormat, so 1.0
                // appears as "1.0".
                customTimeInput.setText("" + customTime);
            }

            bindRangeListener();
        }
    }

    public SettingChatInputTextShowTimeFragment(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingChatInputTextShowTimeFragment(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores the values first so initViews can use them if the views do not exist yet. Once they
     * exist, it passes the values to the labels and input box at once, and to the bar only when
     * the range is valid.
     */
    public void setTimeRange(
            float minTime,
            float maxTime,
            float startTime,
            float endTime,
            float customTime) {
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.customTime = customTime;

        if (rangeSeekBar != null) {
            // Only a valid range reaches the bar and binds the listener, the same check initViews
            // makes.
            if (maxTime > minTime && this.endTime >= this.startTime) {
                rangeSeekBar.setRules(
                        minTime,
                        maxTime
                );
                rangeSeekBar.setValue(
                        this.startTime,
                        this.endTime
                );
                bindRangeListener();
            }

            startTimeView.setText(timeFormat.format(this.startTime) + "s");
            endTimeView.setText(timeFormat.format(this.endTime) + "s");

            if (this.customTime < 0) {
                customTimeInput.setText("");
            } else {
                customTimeInput.setText("" + this.customTime);
            }
        }
    }

    private void bindRangeListener() {
        rangeSeekBar.setOnRangeChangedListener(new com.jaygoo.widget.RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(
                    com.jaygoo.widget.RangeSeekBar view,
                    float leftValue,
                    float rightValue,
                    boolean isFromUser) {
                // Changes not flagged as coming from the user are ignored, so values pushed by
                // setValue do not come back as code 127. Only drags update the fields, the labels
                // and the event.
                if (isFromUser) {
                    startTime = leftValue;
                    endTime = rightValue;

                    startTimeView.setText(timeFormat.format(leftValue) + "s");
                    endTimeView.setText(timeFormat.format(rightValue) + "s");

                    // A new array is sent each time, holding the thumb values as the bar reports
                    // them, for example {2.0, 5.5}.
                    sendSettingChangedEvent(
                            127,
                            new float[] { startTime, endTime }
                    );
                }
            }
        });
    }
}
