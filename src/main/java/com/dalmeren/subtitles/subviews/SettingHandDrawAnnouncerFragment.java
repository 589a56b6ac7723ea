/*
 * Shows one category of announcer images in a grid and records the one the user taps. The type
 * given to the constructor picks which CacheData list is copied into the grid and which
 * ResourceCacheLoader method is started. The loader reports back through the handler built in
 * init, and that handler copies the list again. A tap builds a MenuAction, keeps it for
 * getSettingItem and sends it at once with event code 13.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.adapter.BackgroundGridAdapter;

import app.editor.model.MenuAction;

public class SettingHandDrawAnnouncerFragment extends BaseView {

    private ArrayList<Background> backgrounds;
    private BackgroundGridAdapter adapter;
    private Handler handler;
    /**
     * Selects the category: 1 hand-draw, 0 female, 2 male doctor, 3 engineer, 4 female host. Any
     * other value leaves the grid empty and starts no load.
     */
    private int announcerType;

    /**
     * Null until the first tap; each later tap replaces it.
     */
    private MenuAction settingItem;

    public MenuAction getSettingItem() {
        return settingItem;
    }

    public SettingHandDrawAnnouncerFragment(@NonNull Context context, int type) {
        super(context);
        this.announcerType = type;
        initData();
    }

    /**
     * Clears and refills the same list object that init handed to the adapter, then notifies the
     * adapter so the grid redraws.
     */
    private void refreshList() {
        backgrounds.clear();
        if (announcerType == 1) {
            backgrounds.addAll(CacheData.handrawAnnouncerList);
        } else if (announcerType == 0) {
            backgrounds.addAll(CacheData.femaleAnnouncerList);
        } else if (announcerType == 2) {
            backgrounds.addAll(CacheData.maleDoctorAnnouncerList);
        } else if (announcerType == 3) {
            backgrounds.addAll(CacheData.engineerAnnouncerList);
        } else if (announcerType == 4) {
            backgrounds.addAll(CacheData.femaleHostAnnouncerList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows whatever is already cached first, then starts a load for the same category. It uses
     * backgrounds, adapter and handler, so init must already have created them.
     */
    private void initData() {
        refreshList();
        if (announcerType == 1) {
            new ResourceCacheLoader(handler).loadHandrawAnnouncers();
        } else if (announcerType == 0) {
            new ResourceCacheLoader(handler).loadFemaleAnnouncers();
        } else if (announcerType == 2) {
            new ResourceCacheLoader(handler).loadMaleDoctorAnnouncers();
        } else if (announcerType == 3) {
            new ResourceCacheLoader(handler).loadEngineerAnnouncers();
        } else if (announcerType == 4) {
            new ResourceCacheLoader(handler).loadFemaleHostAnnouncers();
        }
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_grid, this);
        // The no-argument Handler binds to the looper of the thread that creates it, so the
        // loader's messages are handled on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Announcer lists finished loading
                switch (msg.what) {
                    // All five codes lead to the same refresh of this fragment's own category,
                    // whichever code arrives.
                    case 5010:
                    case 5013:
                    case 5014:
                    case 5015:
                    case 5016: {
                        refreshList();
                    }

                    break;
                }
            }
        };

        GridView gridView = findViewById(R.id.gridView);
        backgrounds = new ArrayList<>();
        adapter = new BackgroundGridAdapter(context, backgrounds);
        adapter.setGrayed(true);
        adapter.setItemClickListener(new ItemClickListener<Background>() {
            @Override
            public void onItemClick(int position, Background bg) {
                // Example: tapping the third item gives menuIndex "2", since position is
                // zero-based, along with that item's title and path. Event 13 carries the same
                // object that getSettingItem later returns.
                settingItem = new MenuAction(
                        1,
                        2,
                        bg.getTitle(),
                        bg.getPath());
                settingItem.menuName = getMenuName();
                settingItem.menuIndex = String.valueOf(position);
                sendSettingChangedEvent(13, settingItem);
            }
        });
        gridView.setAdapter(adapter);
    }

    public String getMenuName() {
        return "hand_draw_announcer";
    }
}
