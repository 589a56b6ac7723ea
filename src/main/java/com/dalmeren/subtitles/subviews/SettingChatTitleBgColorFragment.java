/*
 * Shows the shared color list as a tappable grid and reports the chat title background color as
 * setting event 126. A tap marks the cell, stamps the cached entry with this view's menu name and
 * position, then branches on the entry's action: clear sends an empty MenuAction, color pad opens
 * a picker and sends the confirmed color, custom sends nothing, and any other entry is sent as it
 * is.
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

public class SettingChatTitleBgColorFragment extends BaseView {
    public SettingChatTitleBgColorFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context){

        ResourceCacheLoader resourceCacheLoader = new ResourceCacheLoader();
        resourceCacheLoader.initAll();
        inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        // The adapter and the click handler read the same CacheData.colorList, so a grid position
        // is also an index into that list.
        final ActionGridAdapter adapter = new ActionGridAdapter(context, CacheData.colorList);
        adapter.setColorMode(true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectIndex(position);
                // The entry belongs to the shared cache list, so the menuName and menuIndex
                // written next stay on it for any later reader of that list.
                MenuAction menuAction = CacheData.colorList.get(position);
                menuAction.menuName = getMenuName();
                menuAction.menuIndex = String.valueOf(position);
                // 126: chat title background color changed
                if (menuAction.getAction() == MenuAction.ACTION_CLEAR) {
                    sendSettingChangedEvent(126, new MenuAction());
                } else if (menuAction.getAction() == MenuAction.ACTION_COLOR_PAD) {
                    // The picker opens with an empty initial color, and nothing is sent unless the
                    // user confirms; the confirmed color goes out in a fresh MenuAction that
                    // carries only that value.
                    ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), "");
                    colorPickerDialog.setConfirmListener(new ColorPickerDialog.ColorConfirmListener() {
                        @Override
                        public void onColorConfirmed(String color) {
                            MenuAction menuAction1 = new MenuAction();
                            menuAction1.setValue(color);
                            sendSettingChangedEvent(126, menuAction1);
                        }
                    });
                    colorPickerDialog.setOutCancel(false);
                    colorPickerDialog.show();
                } else if (menuAction.getAction() != MenuAction.ACTION_CUSTOM) {
                    sendSettingChangedEvent(126, menuAction);
                }

            }
        });
        // Publishes the adapter through the inherited mAdapter field; the click handler keeps
        // using its final local copy.
        mAdapter = adapter;
    }

    public String getMenuName()
    {
        return "bg_color";
    }

}
