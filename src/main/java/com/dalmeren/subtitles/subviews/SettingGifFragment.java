/*
 * Shows a grid of GIF backgrounds and reports the choice with event 10. Positions 0 and 1 are
 * blank entries: 0 sends an empty MenuAction to clear the background, and 1 opens a GIF picker and
 * sends the picked path. Later positions carry CacheData.gifBackgroundList. An empty cache starts
 * a load through ResourceCacheLoader, and message 5006 fills the grid once entries exist.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.adapter.BackgroundGridAdapter2;

import app.editor.model.MenuAction;

/**
 * GIF背景
 *
 */
public class SettingGifFragment extends BaseView {
    private BackgroundGridAdapter2 adapter;
    private ArrayList<Background> items;
    private Handler handler;
    public SettingGifFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * Two placeholder entries come first, so cached background k appears at position k + 2.
     */
    private void loadItems() {
        items.clear();
        Background background = new Background();
        items.add(0, background);
        background = new Background();
        items.add(1, background);

        items.addAll(CacheData.gifBackgroundList);
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void init(Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 5006 && CacheData.gifBackgroundList.size() > 0) {
                    loadItems();
                }
            }
        };

        GridView gridView = findViewById(R.id.gridView);
        items = new ArrayList<Background>();
        adapter = new BackgroundGridAdapter2(context, items);
        adapter.setGray(true);
        adapter.setItemClickListener(new ItemClickListener<Background>() {

            // Sends nothing when the picker returns a null or empty path; otherwise sends a
            // MenuAction built with 0 as its second argument and the picked path.
            private void sendGifChanged(int index, String path) {
                if (!TextUtils.isEmpty(path)) {
                    MenuAction menuAction = new MenuAction(1, 0, "", path);
                    menuAction.menuName = getMenuName();
                    menuAction.menuIndex = String.valueOf(index);
                    sendSettingChangedEvent(10, menuAction);
                }
            }

            @Override
            public void onItemClick(int index, Background icon) {
                if (index == 0) {
                    // Default MenuAction with only the name and position set.
                    MenuAction menuAction = new MenuAction();
                    menuAction.menuName = getMenuName();
                    menuAction.menuIndex = String.valueOf(index);
                    sendSettingChangedEvent(10, menuAction);
                } else if (index == 1) {
                    // The context must be a FragmentActivity for this cast.
                    MediaSelector mediaSelector = new MediaSelector((FragmentActivity) context);
                    mediaSelector.selectGif(path -> {
                        // Reports the picker's position, 1, as menuIndex.
                        sendGifChanged(index, path);
                    });
                } else {
                    // Cached entries use 2 as the second argument and send their title and full
                    // path, extension kept, unlike the 3D grids.
                    MenuAction menuAction = new MenuAction(1,
                            2,
                            icon.getTitle(), icon.getPath());
                    menuAction.menuName = getMenuName();
                    menuAction.menuIndex = String.valueOf(index);
                    sendSettingChangedEvent(10, menuAction);
                }
            }


        });
        gridView.setAdapter(adapter);


        // A filled cache is reused directly; only an empty one triggers a load.
        if (CacheData.gifBackgroundList.size() == 0) {
            ResourceCacheLoader resourceCacheLoader = new ResourceCacheLoader( handler);
            resourceCacheLoader.loadGifBackgrounds();
        } else {
            loadItems();
        }
    }

    public SettingGifFragment(@NonNull Context context, String path) {
        super(context);
        updateSelect(path);
    }

    public String getMenuName() {
        return "bg_gif";
    }
}
