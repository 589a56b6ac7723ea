/*
 * Shows the cached gradient colours in a grid and reports a tap with event 3, sending the cached
 * MenuAction itself. The adapter is also kept in the inherited mAdapter field.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

import app.adapter.ActionGridAdapter;

import app.editor.model.MenuAction;

/**
 * 选择渐变色
 *
 */
public class SettingGradientFragment extends BaseView {
    public SettingGradientFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);

        GridView gridView = findViewById(R.id.gridView);
        ActionGridAdapter adapter = new ActionGridAdapter(context, CacheData.gradientColorList);
        adapter.setColorMode(true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the object held in CacheData.gradientColorList, not a copy, so the
                // menuName and menuIndex set below stay on the cached entry and are overwritten on
                // the next tap.
                MenuAction menuAction = CacheData.gradientColorList.get(position);
                adapter.selectIndex(position);
                menuAction.menuName = getMenuName();
                menuAction.menuIndex = String.valueOf(position);
                sendSettingChangedEvent(3, menuAction);
            }
        });

        mAdapter = adapter;
    }

    public SettingGradientFragment(@NonNull Context context, String color) {
        super(context);
        updateSelect(color);
    }

    public String getMenuName() {
        return "gradient";
    }
}
