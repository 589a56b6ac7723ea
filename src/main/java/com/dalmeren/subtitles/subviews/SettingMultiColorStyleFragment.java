/*
 * Shows the cached multi-colour styles as a grid of MenuAction items. When a cell is tapped, it
 * marks the selection and reports that action to the settings listener with code 73, tagged with
 * the menu name "multi_color" and the tapped position.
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
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

public class SettingMultiColorStyleFragment  extends BaseView {
    public String getMenuName() {
        return "multi_color";
    }

    public SettingMultiColorStyleFragment(@NonNull Context context) {
        super(context);
    }

    public SettingMultiColorStyleFragment(@NonNull Context context, String selectedName) {
        super(context);
        updateSelect(selectedName);
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = (GridView)findViewById(R.id.gridView);
        ResourceCacheLoader resourceCacheLoader = new ResourceCacheLoader();
        // Loads the resource caches before the grid reads CacheData.multiColorStyleList.
        resourceCacheLoader.initAll();
        ActionGridAdapter adapter = new ActionGridAdapter(context, CacheData.multiColorStyleList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cached MenuAction itself is changed, so menuName and menuIndex stay set on
                // the shared list entry after the event.
                MenuAction action = CacheData.multiColorStyleList.get(position);

                adapter.selectIndex(position);
                action.menuName = getMenuName();
                action.menuIndex = String.valueOf(position);
                sendSettingChangedEvent(73, action);
            }
        });
        // Keeps the adapter in the inherited mAdapter field.
        mAdapter = adapter;
    }
}
