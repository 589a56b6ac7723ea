/*
 * Offers a multi-select grid of text styles taken directly from CacheData.textStyleList and sends
 * setting event 19 on each tap. The tapped cache entry is stamped with the menu name and with the
 * adapter's joined selection, so the event carries the full current selection rather than one
 * position. The second constructor accepts a comma-separated selection string and hands its parts
 * to updateSelect.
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
 * Text style menu
 */
public class SettingStyleFragment extends BaseView {

    public SettingStyleFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = (GridView) this.findViewById(R.id.gridView);
        ActionGridAdapter adapter = new ActionGridAdapter(context, CacheData.textStyleList);
        adapter.setMultiSelect(true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuAction item = CacheData.textStyleList.get(position);
                adapter.selectIndex(position);
                item.menuName = getMenuName();//set menu name
                // menuIndex carries every selected entry as one joined string, not just the tapped
                // position.
                item.menuIndex = adapter.joinSelected();
                //send event
                sendSettingChangedEvent(19, item);
            }
        });
        mAdapter = adapter;
    }

    public SettingStyleFragment(@NonNull Context context, String selectedItems) {
        super(context);
        if (selectedItems != null) {
            updateSelect(selectedItems.split(","));
        }
    }

    public String getMenuName() {
        return "style";
    }
}
