/*
 * Mask colour picker page: a grid of colours built from CacheData.maskColorList, plus a seek bar
 * that sets an opacity from 0 to 255. Moving the seek bar only updates maskAlpha and the
 * percentage label, and nothing is sent. When a colour is tapped, the current alpha is written as
 * two hex digits in front of that colour, and the result is sent as event 4. The alpha therefore
 * has to be chosen before the colour; changing it afterwards has no effect until a colour is
 * tapped again.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

import java.util.ArrayList;

import app.adapter.ActionGridAdapter;

import app.editor.model.MenuAction;

public class SettingMaskFragment extends BaseView {
    private ArrayList<MenuAction> colorList;
    private SeekBar seekBar;
    private TextView valueView;
    /**
     * Alpha in the range 0 to 255, read only when a grid item is clicked.
     */
    private int maskAlpha = 0xff;

    public SettingMaskFragment(@NonNull Context context) {
        super(context);
    }

    public SettingMaskFragment(@NonNull Context context, String value) {
        super(context);
        updateSelect(value);
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_mask, this);
        GridView gridView = findViewById(R.id.gridView);
        colorList = new ArrayList<>();
        // The grid uses its own list built from copy() of each cached entry, and the click handler
        // writes menuName and menuIndex onto these list entries.
        for (int i = 0; i < CacheData.maskColorList.size(); i++) {
            colorList.add(CacheData.maskColorList.get(i).copy());
        }
        ActionGridAdapter adapter = new ActionGridAdapter(context, colorList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuAction menuAction = colorList.get(position);
                adapter.selectIndex(position);
                menuAction.menuName = getMenuName();
                menuAction.menuIndex = String.valueOf(position);
                // The alpha-prefixed value is set only on this copy, so the list entry keeps its
                // plain colour and repeated taps do not stack prefixes.
                MenuAction settingValue = menuAction.copy();

                // Prefix the color with the current alpha as two hex digits
                String alpha = Integer.toHexString(maskAlpha);
                // For 0 to 255, toHexString gives one or two digits, so padding makes it exactly
                // two: 10 gives "a", padded to "0a"; 255 gives "ff".
                if(TextUtils.isEmpty(alpha)){
                    alpha = "00";
                }else if(alpha.length() == 1){
                    alpha = "0"+alpha;
                }
                // The value's first character is dropped and replaced by "#" plus the alpha
                // digits; for example, a value of "#FF0000" with an alpha of 128 ("80") becomes
                // "#80FF0000".
                settingValue.setValue("#"+alpha+menuAction.getValue().substring(1));
                sendSettingChangedEvent(4, settingValue);
            }
        });
        mAdapter = adapter;

        seekBar = findViewById(R.id.seek_bar);
        valueView = findViewById(R.id.value_view);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The programmatic setProgress in updateProgress arrives with fromUser false and
                // is skipped here, which is why updateProgress sets the label itself.
                if (fromUser) {
                    maskAlpha = progressToValue(progress);
                    valueView.setText(progress + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Each init starts at full 255, so the seek bar and label show 100%.
        maskAlpha = 0xff;
        updateProgress();
    }

    /**
     * Linear map from 0–100 to 0–255, truncated: progress 50 gives 127.5, which becomes 127.
     */
    private int progressToValue(int progress) {
        return (int) (getMinValue() + (getMaxValue() - getMinValue()) * progress / 100f);
    }

    private void updateProgress() {
        int pos = valueToProgress(maskAlpha);
        seekBar.setProgress(valueToProgress(maskAlpha));
        valueView.setText(pos + "%");
    }

    /**
     * Inverse of progressToValue, also truncated, so a round trip can lose a step: 127 gives 49.8,
     * which becomes 49, and 255 gives 100.
     */
    private int valueToProgress(float value) {
        return (int) ((value - getMinValue()) * 100 / (getMaxValue() - getMinValue()));
    }

    private float getMinValue() {
        return 0;
    }

    private float getMaxValue() {
        return 255;
    }

    public String getMenuName() {
        return "mask";
    }
}
