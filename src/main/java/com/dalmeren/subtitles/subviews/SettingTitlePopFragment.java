/*
 * Shows a grid of subtitle pop effects with a blank entry first. A ResourceCacheLoader is started
 * with the fragment's Handler, and message 5026 refills the list from CacheData.subtitlePopList
 * and redraws it. A tap selects the cell and sends code 135 with the chosen Background, or with
 * null for the blank entry.
 */
package com.dalmeren.subtitles.subviews;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.adapter.DownloadGridAdapter2;

public class SettingTitlePopFragment extends BaseFragment {
    private GridView gridView;
    private DownloadGridAdapter2 adapter;
    private ArrayList<Background> backgrounds;
    private Handler handler;

    private void initViews(View view) {
        backgrounds = new ArrayList<>();
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 5026) {
                    loadData();
                    adapter.notifyDataSetChanged();
                }
            }
        };

        ResourceCacheLoader loader = new ResourceCacheLoader(handler);
        loader.loadSubtitlePops();

        adapter = new DownloadGridAdapter2(getContext(), backgrounds);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                adapter.setSelectedPosition(position);
                // A null item and the id -1 placeholder both send null, so the receiver sees both
                // the same way.
                Background background = (Background) data;
                if (background == null || background.getId() == -1)
                    sendSettingChangedEvent(135, null);
                else
                    sendSettingChangedEvent(135, background);
                adapter.notifyDataSetChanged();
            }
        });

        gridView = view.findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        // This must run after adapter is assigned, because loadData calls
        // adapter.notifyDataSetChanged.
        loadData();
    }

    private void loadData() {
        // Refilling in place keeps index 0 as the placeholder, so each grid position is one ahead
        // of its index in CacheData.subtitlePopList.
        backgrounds.clear();
        Background background = new Background();
        background.setId(-1);
        backgrounds.add(background);// 空特效的id=-1
        backgrounds.addAll(CacheData.subtitlePopList);
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_grid, null);
        initViews(view);
        return view;
    }
}
