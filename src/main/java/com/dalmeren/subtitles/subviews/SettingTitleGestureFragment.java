/*
 * Displays a grid of hand-draw gestures and a seek bar for their alpha. The grid starts with two
 * built-in entries (none with id -1, and a pen with id 0), followed by entries built from
 * CacheData.handDrawGestureList. Tapping an entry sends event 51 with its GestureInfo, and
 * dragging the seek bar sends event 52 with an alpha from 0 to 1. setSelectedGesture null-checks
 * every view, so it can run before onCreateView. The stored selectedId and alpha are applied when
 * initViews builds the list and seek bar. Loader message 5017 rebuilds the list and keeps the
 * selection by id.
 */
package com.dalmeren.subtitles.subviews;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.valnero.animation.widget.handdraw.GestureInfo;

import java.util.ArrayList;

import app.adapter.GestureGridAdapter;

public class SettingTitleGestureFragment extends BaseFragment {
    /**
     * Copied on each load, so selected flags set on list entries never change these shared static
     * entries.
     */
    private static final GestureInfo[] DEFAULT_GESTURES = {
            new GestureInfo(-1, "text_no_ico", 0, 0, 0, 0, true),
            new GestureInfo(0, "penhand1", 699, 1200, 42, 182, true)
    };

    private ArrayList<GestureInfo> gestureList;
    private ArrayList<Background> handDrawList;

    private int selectedId = -1;
    /**
     * Ranges over 0..1 as progress / 100.
     */
    private float alpha = 0;

    private GridView gestureGridView;
    private SeekBar seekBar;

    private Handler handler;
    private GestureGridAdapter gestureAdapter;

    private void initViews(View view) {
        gestureList = new ArrayList<GestureInfo>();
        // Reads the cache as it is now. Entries loaded later arrive through message 5017.
        loadGestures();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Rebuilds the whole list in place, so the adapter keeps the same list object.
                if (msg.what == 5017) {
                    loadGestures();
                    gestureAdapter.notifyDataSetChanged();
                }
            }
        };
        new ResourceCacheLoader(handler).loadHandDrawGestures();

        gestureAdapter = new GestureGridAdapter(getContext(), gestureList);
        gestureAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                for (int i = 0; i < gestureList.size(); i++) {
                    gestureList.get(i).setSelected(i == position);
                }

                // Kept so that a 5017 rebuild and setSelectedGesture mark the same entry.
                selectedId = gestureList.get(position).getId();
                sendSettingChangedEvent(51, gestureList.get(position));

                gestureAdapter.notifyDataSetChanged();
            }
        });

        gestureGridView = (GridView) view.findViewById(R.id.gesture_list_view);
        gestureGridView.setAdapter(gestureAdapter);

        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // For example, alpha 0.35 gives 35. The cast truncates, so 0.359 also gives 35.
        seekBar.setProgress((int) (alpha * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // For example, progress 40 gives 0.4.
                    alpha = 1f * progress / 100;
                    sendSettingChangedEvent(52, alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void loadGestures() {
        gestureList.clear();
        for (int i = 0; i < DEFAULT_GESTURES.length; i++) {
            gestureList.add(DEFAULT_GESTURES[i].copy());
        }

        handDrawList = new ArrayList<>();
        handDrawList.addAll(CacheData.handDrawGestureList);
        for (int i = 0; i < handDrawList.size(); i++) {
            Background bg = handDrawList.get(i);
            // The small cover holds four comma-separated integers in the order left, right, top,
            // bottom, so "10,90,20,80" gives left 10, right 90, top 20, bottom 80. Fewer parts or
            // a non-number throw, which stops the rebuild.
            String[] coords = bg.getSmallCover().split(",");
            int left = Integer.parseInt(coords[0]);
            int right = Integer.parseInt(coords[1]);
            int top = Integer.parseInt(coords[2]);
            int bottom = Integer.parseInt(coords[3]);

            GestureInfo gestureInfo = new GestureInfo(bg.getId(), bg.getCover(), left, right, top, bottom);
            gestureInfo.setPath(bg.getPath());
            gestureList.add(gestureInfo);
        }
        // Marks entries by id, so every entry sharing selectedId is marked.
        for (GestureInfo info : gestureList) {
            info.setSelected(info.getId() == selectedId);
        }
    }

    public void setSelectedGesture(int selectedId, float alpha) {
        this.selectedId = selectedId;
        if (gestureList != null) {
            for (int i = 0; i < gestureList.size(); i++) {
                GestureInfo info = gestureList.get(i);
                if (info.getId() == this.selectedId) {
                    info.setSelected(true);
                } else {
                    info.setSelected(false);
                }
            }
        }
        if (gestureAdapter != null) {
            gestureAdapter.notifyDataSetChanged();
        }

        // Stored even without a seek bar, so initViews restores it later.
        this.alpha = alpha;
        if (seekBar != null) {
            seekBar.setProgress((int) (alpha * 100));
        }
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_hand_draw_gesture, null);
        initViews(view);

        return view;
    }
}
