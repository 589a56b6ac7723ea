/*
 * Grid page of word styles that reports the tapped style through its listener. init fills a
 * three-column, single-select grid from CacheData.textWordStyleList. A tap marks the item, stamps
 * its MenuAction with this page's menu name and position, and sends it with code 34. The params
 * constructor then preselects a stored index.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;

import util.ColorParser;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

import app.adapter.ColorGridAdapter;

import app.editor.model.MenuAction;

public class SettingTextWordStyleFragment extends BaseView {
    public SettingTextWordStyleFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * This field has no initializer. If init runs inside the superclass constructor, an explicit =
     * null here would run afterwards and clear the adapter.
     */
    private ColorGridAdapter adapter;

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        // Called before the cached list is read below.
        new ResourceCacheLoader().initAll();
        GridView gridView = findViewById(R.id.gridView);
        gridView.setNumColumns(3);
        adapter = new ColorGridAdapter(context, CacheData.textWordStyleList);
        adapter.setMultiSelect(false);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This MenuAction is the object held in the shared CacheData list, so setting its
                // fields changes it for every reader. Tapping position 2 sets menuIndex to "2".
                MenuAction menuAction = CacheData.textWordStyleList.get(position);
                adapter.toggleItem(position);
                menuAction.menuName = getMenuName();
                menuAction.menuIndex = String.valueOf(position);
                sendSettingChangedEvent(34, menuAction);
            }
        });
    }

    public SettingTextWordStyleFragment(@NonNull Context context, String params) {
        this(context);
        // An item is preselected only when params is non-null and init has already built the
        // adapter.
        if(params!=null) {
            if (adapter != null) {
                adapter.toggleItem(ColorParser.parseIndex(params));
            }
        }
    }

    public String getMenuName() {
        return "text_word";
    }
}
