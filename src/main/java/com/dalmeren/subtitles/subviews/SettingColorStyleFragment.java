/*
 * Shows the shared color-style list as a grid and sends the chosen style as setting event 1. A tap
 * stamps the cached entry with this view's menu name and position and marks the cell; a color-pad
 * entry opens a picker and sends only the confirmed color, and every other entry is sent as it is.
 * Unlike the plain color grids, there are no clear or custom cases and the adapter is not put in
 * color mode.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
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

public class SettingColorStyleFragment extends BaseView {

    public SettingColorStyleFragment(@NonNull Context context) {
        super(context);
    }

    public String getMenuName()
    {
        return "color";
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        // Unlike the other grids, the cache loader runs after the layout is inflated and before
        // the adapter reads CacheData.colorStyleList.
        ResourceCacheLoader resourceCacheLoader = new ResourceCacheLoader();
        resourceCacheLoader.initAll();
        final ActionGridAdapter adapter = new ActionGridAdapter(context, CacheData.colorStyleList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position indexes the same colorStyleList the adapter was built from.
                MenuAction menuActionItem = CacheData.colorStyleList.get(position);
                menuActionItem.menuName = getMenuName();
                menuActionItem.menuIndex = String.valueOf(position);
                adapter.selectIndex(position);
                if (menuActionItem.getAction() == MenuAction.ACTION_COLOR_PAD) {
                    // The picker is given null as its initial color, so it has no prior choice to
                    // start from.
                    ColorPickerDialog mColorPadDialog = new ColorPickerDialog(getContext(), null);
                    mColorPadDialog.setConfirmListener(new ColorPickerDialog.ColorConfirmListener() {
                        @Override
                        public void onColorConfirmed(String color) {
                            MenuAction colorMenuAction = new MenuAction();
                            colorMenuAction.setValue(color);
                            sendSettingChangedEvent(1, colorMenuAction);
                        }
                    });
                    mColorPadDialog.setOutCancel(false);
                    mColorPadDialog.show();
                } else {
                    // Any action other than color pad, clear and custom included, is sent as event
                    // 1 with the stamped entry.
                    sendSettingChangedEvent(1, menuActionItem);
                }
            }
        });
        mAdapter = adapter;
    }
}
