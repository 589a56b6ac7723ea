/*
 * Builds a settings panel from an inflated layout in which a color strip, a font-size seek bar and
 * a roll-speed seek bar edit three values: selectedColor, fontSize and rollSpeed. Every change to
 * any one of them sends all three together to the SettingListener, so the listener always receives
 * the latest full set. The fields start as null, 0 and 0 and only change when their control fires,
 * because the seek bars' starting progress is never read. The OK view only asks the listener to
 * close, and callers place the panel by adding getRootView() to their own layout.
 */
package com.dalmeren.teleprompter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.dalmeren.component.ColorPickerDialog;
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;
import com.dalmeren.view.HorizontalListView;

import app.adapter.ActionGridAdapter;

import app.editor.model.MenuAction;

public class TeleprompterSettingPanel {


    private Context context;

    private HorizontalListView colorListView;

    private SeekBar fontSizeSeekBar;
    private SeekBar rollSpeedSeekBar;

    private SettingListener listener;

    private View rootView;

    /**
     * Holds the last roll-speed progress and is 0 until that seek bar reports a change.
     */
    private int rollSpeed;

    private int fontSize;
    /**
     * Holds either a value from the color list or a string returned by the picker dialog, and is
     * null until the user picks a color.
     */
    private String selectedColor;

    private ActionGridAdapter colorAdapter;

    public TeleprompterSettingPanel(Context context, SettingListener listener) {
        this.context = context;
        // The layout is inflated with no parent, so the layout params of its root only take effect
        // once the caller attaches the view somewhere.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_teleprompter_setting, null);
        this.listener = listener;
        // This runs after rootView is assigned because initViews finds every control inside
        // rootView.
        initViews(context);

    }

    private void initViews(Context context) {
        colorListView = (HorizontalListView) rootView.findViewById(R.id.colorListView);
        fontSizeSeekBar = (SeekBar) rootView.findViewById(R.id.fontSizebar);
        rollSpeedSeekBar = (SeekBar) rootView.findViewById(R.id.rollSpeedBar);

        View okText = rootView.findViewById(R.id.okText);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null listener is allowed, and every callback in this panel checks for it
                // before reporting.
                if (listener != null) {
                    listener.close();
                }
            }
        });

        // The adapter and the click handler both index CacheData.colorList, so a clicked position
        // maps straight to an entry in that list.
        colorAdapter = new ActionGridAdapter(context, CacheData.colorList);
        colorAdapter.setColorMode(true);
        colorListView.setAdapter(colorAdapter);
        colorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The highlight moves before the branch, so the color-pad entry is also marked
                // selected as soon as it is tapped.
                colorAdapter.selectIndex(position);

                MenuAction action = CacheData.colorList.get(position);

                // The color-pad entry sets no color by itself; selectedColor changes only when the
                // picker confirms, while every other entry carries its color in getValue().
                if (action.getAction() == MenuAction.ACTION_COLOR_PAD) {
                    ColorPickerDialog colorDialog = new ColorPickerDialog(TeleprompterSettingPanel.this.context, "");
                    colorDialog.setConfirmListener(new ColorPickerDialog.ColorConfirmListener() {
                        @Override
                        public void onColorConfirmed(String colorStr) {
                            selectedColor = colorStr;
                            if (listener != null) {
                                listener.onValuesChanged(selectedColor, fontSize, rollSpeed);
                            }
                        }
                    });
                    colorDialog.setOutCancel(false);

                    colorDialog.show();

                } else {
                    selectedColor = action.getValue();
                    if (listener != null) {
                        listener.onValuesChanged(selectedColor, fontSize, rollSpeed);
                    }
                }
            }
        });

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser flag is ignored, so a progress change made in code also reports to
                // the listener.
                fontSize = progress;
                if (listener != null) {
                    listener.onValuesChanged(selectedColor, fontSize, rollSpeed);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        rollSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This follows the same rule as the font-size bar: it stores the progress, then
                // reports all three values.
                rollSpeed = progress;
                if (listener != null) {
                    listener.onValuesChanged(selectedColor, fontSize, rollSpeed);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * The listener receives the complete color, font size and roll speed on every change, and
     * close() is called only from the OK view.
     */
    public interface SettingListener {
        void onValuesChanged(String colorCode, int fontSize, int rollSpeed);

        void close();
    }



    public View getRootView() {
        return rootView;
    }
}
