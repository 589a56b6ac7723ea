/*
 * Shows a grid of video backgrounds headed by two fixed entries and reports the user's pick to the
 * settings listener with event code 22. The backing list is filled from the shared cache. When the
 * cache is empty, a loader is started, and its message 5004 to the handler triggers the fill. Slot
 * 0 sends a default action, slot 1 opens a video picker, and each later slot sends its cached
 * entry's title and path.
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

import app.adapter.CoverGridAdapter;

import app.editor.model.MenuAction;

public class SettingVideoFragment extends BaseView {

    private Handler handler;
    private CoverGridAdapter adapter;
    private ArrayList<Background> backgrounds;

    public SettingVideoFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context) {
        inflate(context, R.layout.fragment_setting_grid, this);
        // The loader posts message 5004 once the cache is ready; other codes are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 5004:
                        reloadBackgrounds();
                        break;
                }
            }
        };

        GridView gridView = (GridView)findViewById(R.id.gridView);
        backgrounds = new ArrayList<>();

        // The adapter keeps this same list, so reloadBackgrounds changes it in place rather than
        // replacing it.
        adapter = new CoverGridAdapter(context, backgrounds);
        adapter.setItemClickListener(new ItemClickListener<Background>() {
            @Override
            public void onItemClick(int position, Background data) {
                if (position == 0) {
                    sendSettingChangedEvent(22, new MenuAction());
                } else if (position == 1) {
                    // The picker needs a FragmentActivity, so the view must be created with one as
                    // its context.
                    MediaSelector mediaSelector = new MediaSelector((FragmentActivity) context);
                    mediaSelector.selectVideo(video -> {
                        // A cancelled or empty pick sends nothing.
                        if (!TextUtils.isEmpty(video)) {
                            sendSettingChangedEvent(22, new MenuAction(1, 0, "", video));
                        }
                    });
                } else {
                    sendSettingChangedEvent(22, new MenuAction(1, 2, data.getTitle(), data.getPath()));
                }
            }
        });
        gridView.setAdapter(adapter);

        if (CacheData.videoBackgroundList.size() == 0) {
            new ResourceCacheLoader(handler).loadVideoBackgrounds();
        } else {
            reloadBackgrounds();
        }
    }

    /**
     * Rebuilds the list as two blank placeholder entries plus every cached background, so cache
     * item i appears at grid position i + 2.
     */
    private void reloadBackgrounds() {
        backgrounds.clear();
        backgrounds.add(0, new Background());
        backgrounds.add(1, new Background());
        backgrounds.addAll(CacheData.videoBackgroundList);
        adapter.notifyDataSetChanged();
    }
}
