/*
 * Shows CacheData.textEffectList in a grid page. Tapping an item marks it as selected, stamps it
 * with the menu name "effect" and its index, and sends it with event code 17. The constructor that
 * takes a menu value applies it through updateSelect.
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

public class SettingEffectFragment extends BaseView {

    public SettingEffectFragment(@NonNull Context context) {
        super(context);
    }

    public SettingEffectFragment(@NonNull Context context, String menu) {
        super(context);
        updateSelect(menu);
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        ActionGridAdapter adapter = new ActionGridAdapter(context, CacheData.textEffectList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is the shared list entry itself, so the menuName and menuIndex written
                // here stay on that entry after the event is sent.
                MenuAction item = CacheData.textEffectList.get(i);
                adapter.selectIndex(i);
                item.menuName = getMenuName();
                item.menuIndex = String.valueOf(i);
                sendSettingChangedEvent(17, item);
            }
        });

        // Stored in the inherited adapter field, where other BaseView code can reach it.
        mAdapter = adapter;
    }

    public String getMenuName() {
        return "effect";
    }
}
