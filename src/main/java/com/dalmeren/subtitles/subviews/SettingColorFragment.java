/*
 * Shows the shared color list as a grid, highlights the entry matching a color value, and sends a
 * tapped color as a setting event whose code defaults to 7. updateSelection turns selectedValue
 * into a grid index through updateSelect and refreshes the adapter; setData changes the value and
 * runs it again. Taps branch on the entry's action as in the other color grids: clear sends an
 * empty MenuAction, color pad opens a picker seeded with selectedValue, custom sends nothing, and
 * any other entry is sent directly.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;

import app.adapter.ActionGridAdapter;
import app.editor.model.MenuAction;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.component.ColorPickerDialog;
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

public class SettingColorFragment extends BaseView {
    /**
     * Color value to highlight; empty means nothing has been chosen, which updateSelection maps to
     * index 0.
     */
    private String selectedValue = "";
    /**
     * Event code for every send from this grid; a host can set a positive code through the
     * constructor.
     */
    private int eventCode = 7;

    public SettingColorFragment(@NonNull Context context) {
        // -1 is not positive, so this view uses the default code 7.
        this(context, -1);
    }

    /**
     * Passes the raw value straight to updateSelect right after construction; selectedValue is
     * left as it was.
     */
    public SettingColorFragment(@NonNull Context context, String value) {
        this(context, -1);
        updateSelect(value);
    }

    public SettingColorFragment(@NonNull Context context, int eventCode) {
        super(context);
        // Non-positive codes fall back to the default event 7
        if (eventCode > 0) {
            this.eventCode = eventCode;
        } else {
            this.eventCode = 7;
        }
    }

    /**
     * Three outcomes: empty value selects "0", a value equal to an entry's value selects that
     * entry's index, and a value matching no entry selects "1"; e.g. a match at list position 3
     * calls updateSelect("3"). Needs mAdapter to be set.
     */
    private void updateSelection() {
        boolean found = false;
        if (TextUtils.isEmpty(selectedValue)) {
            updateSelect("0");
            mAdapter.notifyDataSetChanged();
            return;
        }

        for (int i=0; i<CacheData.colorList.size(); i++) {
            // TextUtils.equals compares by content and accepts null on either side; the first
            // match wins when values repeat.
            if (TextUtils.equals(CacheData.colorList.get(i).getValue(), selectedValue)) {
                found = true;
                updateSelect(i + "");
                mAdapter.notifyDataSetChanged();
                break;
            }
        }

        if (!found) {
            updateSelect("1");
            mAdapter.notifyDataSetChanged();
        }
    }

    public String getMenuName()
    {
        return "bg_color";
    }

    @Override
    protected void init(Context context) {
        ResourceCacheLoader resourceCacheLoader = new ResourceCacheLoader();
        resourceCacheLoader.initAll();
        inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        mAdapter = new ActionGridAdapter(context, CacheData.colorList);
        // Runs after mAdapter is assigned and before the grid gets it, so the first draw already
        // shows the selection.
        updateSelection();
        mAdapter.setColorMode(true);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.selectIndex(position);
                MenuAction menuAction = CacheData.colorList.get(position);
                menuAction.menuName = getMenuName();
                menuAction.menuIndex = String.valueOf(position);
                if (menuAction.getAction() == MenuAction.ACTION_CLEAR) {
                    sendSettingChangedEvent(eventCode, new MenuAction());
                } else if (menuAction.getAction() == MenuAction.ACTION_COLOR_PAD) {
                    // The picker opens on the current selectedValue, and only a confirmed color is
                    // sent, in a fresh MenuAction that carries only that value.
                    ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), selectedValue);
                    colorPickerDialog.setConfirmListener(new ColorPickerDialog.ColorConfirmListener() {
                        @Override
                        public void onColorConfirmed(String color) {
                            MenuAction menuAction1 = new MenuAction();
                            menuAction1.setValue(color);
                            sendSettingChangedEvent(eventCode, menuAction1);
                        }
                    });
                    colorPickerDialog.setOutCancel(false);
                    colorPickerDialog.show();
                } else if (menuAction.getAction() != MenuAction.ACTION_CUSTOM) {
                    sendSettingChangedEvent(eventCode, menuAction);
                }

            }
        });
    }

    /**
     * Runs updateSelection right away, so it needs init to have created mAdapter first.
     */
    public void setData(String value) {
        this.selectedValue = value;
        updateSelection();
    }

}
