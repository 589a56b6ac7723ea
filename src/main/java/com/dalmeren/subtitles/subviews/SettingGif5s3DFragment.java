/*
 * Follows the same grid-and-event flow as SettingGif3DFragment, backed by
 * CacheData.gif5s3dBackgroundList. A blank clear entry sits at position 0 with the cached
 * backgrounds after it, in five columns, and each tap sends event 46. An empty cache starts
 * loadGif5s3dBackgrounds, and message 5023 fills the grid once entries arrive.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BackgroundListAdapter;

import app.editor.model.MenuAction;

/**
 * GIF背景
 *
 */
public class SettingGif5s3DFragment extends BaseView {
    private GridView gridView;
    private BackgroundListAdapter adapter;
    private ArrayList<Background> items;

    private Handler handler;

    public SettingGif5s3DFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * Refills items with the blank entry first, so position 2 shows cache entry 1.
     */
    private void setItems(List<Background> newItems) {
        items.clear();
        Background background = new Background();
        items.add(0, background);
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Acts only on message 5023 with a non-empty cache.
                if (msg.what == 5023 && CacheData.gif5s3dBackgroundList.size() > 0) {
                    setItems(CacheData.gif5s3dBackgroundList);
                }
            }
        };

        gridView = findViewById(R.id.gridView);
        gridView.setNumColumns(5);
        items = new ArrayList<Background>();
        adapter = new BackgroundListAdapter(mContext, items);
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int index, Object o) {
                MenuAction menuAction;
                if (index == 0) {
                    // Position 0 clears; other positions send their title and a path without its
                    // extension.
                    menuAction = new MenuAction(-1, MenuAction.ACTION_CLEAR, "", "");
                } else {
                    Background background = items.get(index);
                    String path = background.getPath();
                    // "bg/rain.gif" becomes "bg/rain"; the path must contain a dot.
                    path = path.substring(0, background.getPath().lastIndexOf("."));
                    menuAction = new MenuAction(1, MenuAction.ACTION_CUSTOM, background.getTitle(), path);
                }
                menuAction.menuName = getMenuName();
                menuAction.menuIndex = String.valueOf(index);
                sendSettingChangedEvent(46, menuAction);
            }
        });


        if (CacheData.gif5s3dBackgroundList.size() == 0) {
            ResourceCacheLoader resourceCacheLoader = new ResourceCacheLoader(handler);
            resourceCacheLoader.loadGif5s3dBackgrounds();
        } else {
            setItems(CacheData.gif5s3dBackgroundList);
        }
    }

    /**
     * Returns the same menu name as SettingGif3DFragment, so events from both grids carry
     * "bg_gif_3d".
     */
    public String getMenuName() {
        return "bg_gif_3d";
    }
}
