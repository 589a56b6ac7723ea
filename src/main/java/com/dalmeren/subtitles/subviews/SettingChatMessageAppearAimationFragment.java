/*
 * Lets the user choose between two chat message appear animations (values 0 and 1) and, for value
 * 1 only, a delay between 1 and 10 seconds set on a seek bar. The constructor takes the starting
 * type and duration and builds the option list and views itself. refresh brings the delay row's
 * visibility, the bar position and the label into line with the two fields. A grid click reports
 * the new type as code 187, and a user drag reports the new duration as code 194.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.adapter.CategoryIconAdapter;

import app.editor.model.IconValueItem;

public class SettingChatMessageAppearAimationFragment extends BaseView {
    private int animationType;
    private float duration;
    private ArrayList<IconValueItem> options;
    private GridView gridView;
    private CategoryIconAdapter adapter;
    private View delayContainer;
    private SeekBar seekBar;
    private TextView valueView;

    public SettingChatMessageAppearAimationFragment(@NonNull Context context, int animationType, float duration) {
        super(context);
        // Inflation happens here, after super returns and before initViews, so the findViewById
        // calls there find the layout's views.
        inflate(context, R.layout.fragment_setting_chat_message_appear_animation, this);
        this.animationType = animationType;
        this.duration = duration;
        loadOptions();
        initViews();
    }

    /**
     * Marks the option whose value equals animationType as selected. A type other than 0 or 1
     * leaves neither option selected.
     */
    private void loadOptions() {
        if (options == null) {
            options = new ArrayList<>();
        }
        options.clear();

        IconValueItem item1 = new IconValueItem(0, "逐行出现", R.drawable.message_animation_line_roll);
        item1.setSelected(item1.getValue() == animationType);
        options.add(item1);

        IconValueItem item2 = new IconValueItem(1, "逐行滚动", R.drawable.text_zimuxiaoguo_gunping1);
        item2.setSelected(item2.getValue() == animationType);
        options.add(item2);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gridView);
        adapter = new CategoryIconAdapter(getContext(), options);
        adapter.setItemClickListener(new ItemClickListener<IconValueItem>() {
            @Override
            public void onItemClick(int position, IconValueItem data) {
                // After this loop only the clicked option is flagged as selected.
                for (int i = 0; i < options.size(); i++) {
                    options.get(i).setSelected(i == position);
                }
                animationType = options.get(position).getValue();

                // refresh shows or hides the delay row for the new type and resets the bar to the
                // stored duration before the change is reported.
                refresh();

                sendSettingChangedEvent(187, animationType);
                adapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(adapter);

        delayContainer = findViewById(R.id.first_page_delay_time_container);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) { // 如果是用户拖动引起的
                    // Progress 50 gives 1 + 9 × 0.5 = 5.5 seconds, shown as 5.5.
                    SettingChatMessageAppearAimationFragment.this.duration = progressToValue(progress);
                    valueView.setText(String.format("%.1f秒", duration));

                    sendSettingChangedEvent(194, SettingChatMessageAppearAimationFragment.this.duration);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The listener reads valueView only on a later drag, and refresh below needs it, so it
        // must be found before refresh runs.
        valueView = (TextView) findViewById(R.id.value_view);

        refresh();
    }

    private float progressToValue(int progress) {
        return getMinValue() + (getMaxValue() - getMinValue()) * progress / 100.0f;
    }
    /**
     * Truncates toward zero. 2.0 gives 11.11, so progress 11, which maps back to 1.99. A value
     * below 1 gives a negative progress.
     */
    private int valueToProgress(float value) {
        return (int) ((value - getMinValue()) * 100.0f / (getMaxValue() - getMinValue()));
    }

    /**
     * Needs delayContainer, seekBar and valueView to be found, which is why it runs last in
     * initViews.
     */
    private void refresh() {
        if (animationType == 1) {
            delayContainer.setVisibility(View.VISIBLE);
        } else {
            delayContainer.setVisibility(View.GONE);
        }
        seekBar.setProgress(valueToProgress(duration));
        valueView.setText(String.format("%.1f秒", duration));
    }

    private float getMaxValue() {
        return 10.0f;
    }
    private float getMinValue() {
        return 1.0f;
    }

    /**
     * Left empty because the constructor does all setup itself.
     */
    @Override
    protected void init(Context context) {
    }

    public String getMenuName() {
        return "message_appear_animation";
    }
}
