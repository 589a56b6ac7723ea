/*
 * Shows a five-column grid of backgrounds led by a clear entry, and sends the choice as event 116
 * tagged with the menu name and grid position. The list comes from the shared cache. When the
 * cache is empty, a loader is started, and its message 5024 fills the grid if the cache then holds
 * items.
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

public class SettingYanhuaFragment extends BaseView {

    private Handler handler;
    private BackgroundListAdapter adapter;
    private GridView gridView;
    private ArrayList<Background> backgrounds;

    public SettingYanhuaFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 5024:
                        // An empty cache after loading leaves the grid as it is.
                        if (CacheData.yanhuaBackgroundList.size() > 0) {
                            refreshBackgrounds(CacheData.yanhuaBackgroundList);
                        }
                        break;
                }
            }
        };
        gridView = (GridView)findViewById(R.id.gridView);
        gridView.setNumColumns(5);
        backgrounds = new ArrayList<>();
        adapter = new BackgroundListAdapter(mContext, backgrounds);
        gridView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                MenuAction menuAction;
                if (position == 0) {
                    // Slot 0 is the blank placeholder added by refreshBackgrounds and clears the
                    // effect.
                    menuAction = new MenuAction(-1, MenuAction.ACTION_CLEAR, "", "");
                } else {
                    Background background = backgrounds.get(position);
                    // Strips the extension from the path, so "dir/a.png" gives "dir/a". The path
                    // must contain a dot, otherwise substring(0, -1) throws.
                    String imageUrl = background.getPath().substring(0,
                            background.getPath().lastIndexOf("."));
                    menuAction = new MenuAction(1, MenuAction.ACTION_CUSTOM,
                            background.getTitle(), imageUrl);
                }
                menuAction.menuName = getMenuName();
                // The position is sent as text, for example "3".
                menuAction.menuIndex = String.valueOf(position);
                sendSettingChangedEvent(116, menuAction);
            }
        });


        if (CacheData.yanhuaBackgroundList.size() == 0) {
            new ResourceCacheLoader(handler).loadSmokeBackgrounds();
        } else {
            refreshBackgrounds(CacheData.yanhuaBackgroundList);
        }
    }

    /**
     * The adapter holds this list, so it is rebuilt in place with a blank entry at 0; cache item i
     * shows at position i + 1.
     */
    private void refreshBackgrounds(List<Background> backgrounds) {
        this.backgrounds.clear();
        this.backgrounds.add(0, new Background());
        this.backgrounds.addAll(backgrounds);
        adapter.notifyDataSetChanged();
    }

    public String getMenuName() {
        return "yan_hua";
    }
}
