/*
 * Shows the cached text-language list in a grid. A tap selects one entry and reports it with event
 * code 16, after stamping the item with menu name "lang" and its position as the index.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;

import app.adapter.ActionGridAdapter;
import app.editor.model.MenuAction;

import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

public class SettingLangueFragment extends BaseView {
    public SettingLangueFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = (GridView)this.findViewById(R.id.gridView);
        ActionGridAdapter adapter = new ActionGridAdapter(context, CacheData.textLangueList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the shared list and is changed in place, so later reads of
                // CacheData.textLangueList see this name and index.
                MenuAction item = CacheData.textLangueList.get(position);
                adapter.selectIndex(position);
                item.menuName = getMenuName();
                item.menuIndex = String.valueOf(position);
                SettingLangueFragment.this.sendSettingChangedEvent(16, item);
            }
        });
        this.mAdapter = adapter;
    }

    /**
     * index is a single position as text, such as "2", which matches the menuIndex written on a
     * tap.
     */
    public SettingLangueFragment(@NonNull Context context, String index) {
        super(context);
        this.updateSelect(index);
    }

    public String getMenuName() {
        return "lang";
    }
}
