/*
 * Shows the transition entries from CacheData.dissovleList in a grid and reports the user's pick
 * as event 11. A click marks the cell selected and stamps the list entry with its index and this
 * view's menu name. A clear entry is reported as a fresh MenuAction that carries only those two
 * fields. A custom entry sends nothing, and any other entry is sent as the list object itself.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

import app.adapter.ActionGridAdapter;

import app.editor.model.MenuAction;

//转场动画选择
public class SettingDissovleFragment extends BaseView {

    public SettingDissovleFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_grid,this);
        new ResourceCacheLoader().initAll();
        GridView gridView = findViewById(R.id.gridView);

        ActionGridAdapter adapter = new ActionGridAdapter(context, CacheData.dissovleList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> AdapterView, View view, int i, long l) {
                adapter.selectIndex(i);
                MenuAction clipAction = CacheData.dissovleList.get(i);
                // Writes into the shared cached entry, so the index and menu name remain on it
                // after this view is gone.
                clipAction.menuIndex = String.valueOf(i);
                clipAction.menuName = getMenuName();
                if (clipAction.getAction() == MenuAction.ACTION_CLEAR) {
                    MenuAction action = new MenuAction();
                    action.menuIndex = String.valueOf(i);
                    action.menuName = getMenuName();
                    sendSettingChangedEvent(11, action);
                } else {
                    // Custom entries get the selection highlight but no event.
                    if (clipAction.getAction() == MenuAction.ACTION_CUSTOM) {

                    } else {
                        sendSettingChangedEvent(11, clipAction);
                    }

                }
            }
        });
        mAdapter = adapter;
    }

    public String getMenuName() {
        return "bg_rong";
    }

    public SettingDissovleFragment(@NonNull Context context, String menuId) {
        super(context);
        // Runs after super(context), by which time init has built the grid and set mAdapter.
        updateSelect(menuId);
    }

}
