/*
 * Shows cached hand-drawn gestures in a grid, with a seek bar for a value from 0 to 1. The grid
 * list is copied from CacheData.birdHandDrawGestureList and copied again when the handler receives
 * message 5032 from the loader it was given. Tapping an item records its id, marks its position in
 * the adapter and sends code 51 with a GestureInfo built from the item. Dragging sends code 52
 * with the progress divided by 100. restoreState can run before or after the view exists and
 * applies whatever parts are already built.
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

import app.adapter.DownloadGridAdapter2;

/** 鸟叫手绘图形选中
 */

public class SettingTitleBirdGestureFragment extends BaseFragment {

    private SeekBar seekBar;
    /**
     * Handed to the adapter at construction, then refreshed only by clear and addAll in loadData,
     * never reassigned.
     */
    private ArrayList<Background> backgrounds;
    private DownloadGridAdapter2 adapter;
    private Handler handler ;
    private int selectedId = -1;
    /**
     * A fraction from 0 to 1, shown on the seek bar as progress × 100. restoreState can set it
     * before the view exists, and initViews then applies it.
     */
    private float progress = 0f;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View content = inflater.inflate(com.dalmeren.ui.R.layout.fragment_setting_hand_draw_gesture, null);
        initViews(content);
        return content;
    }

    private void initViews(View parent) {

        backgrounds = new ArrayList<>();
        loadData();

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs on the main looper after initViews has returned, so adapter is set by then.
                // loadData replaces backgrounds with the current cache.
                if(msg.what == 5032){
                    loadData();
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // The loader is given the handler above, whose 5032 branch reloads the list and notifies
        // the adapter.
        ResourceCacheLoader imageCacheLoader = new ResourceCacheLoader(handler);
        imageCacheLoader.loadBirdHandDrawGestures();

        adapter = new DownloadGridAdapter2(getContext(), backgrounds);
        adapter.setItemClickListener(new ItemClickListener<Background>() {

            @Override
            public void onItemClick(int position, Background data) {
                adapter.setSelectedPosition(position);

                // The item is read from backgrounds by position, so this relies on the adapter
                // showing that same list.
                selectedId = backgrounds.get(position).getId();
                sendSettingChangedEvent(51, toGestureInfo(backgrounds.get(position)));
                adapter.notifyDataSetChanged();
            }
        });
        GridView gridView = (GridView) parent.findViewById(R.id.gesture_list_view);
        gridView.setAdapter(adapter);

        seekBar = (SeekBar) parent.findViewById(R.id.seekBar);
        // The cast truncates, so 0.456 gives 45.
        seekBar.setProgress((int)(progress * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // Progress 45, for example, stores and sends 0.45.
                    SettingTitleBirdGestureFragment.this.progress = progress*1f/100;
                    sendSettingChangedEvent(52, SettingTitleBirdGestureFragment.this.progress);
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

    private void loadData() {
        backgrounds.clear();
        backgrounds.addAll(CacheData.birdHandDrawGestureList);
    }

    /**
     * The title must hold at least four comma-separated integers, read in order as srcX, srcY,
     * srcW and srcH, e.g. "10,20,300,200". Fewer parts throw ArrayIndexOutOfBoundsException, and
     * non-numeric parts throw NumberFormatException.
     */
    private GestureInfo toGestureInfo(Background background) {
        String[] ss = background.getTitle().split(",");
        int srcX = Integer.parseInt(ss[0]);
        int srcY = Integer.parseInt(ss[1]);
        int srcW = Integer.parseInt(ss[2]);
        int srcH = Integer.parseInt(ss[3]);
        GestureInfo gestureInfo = new GestureInfo(background.getId(), background.getCover(), srcX, srcY, srcW, srcH);
        gestureInfo.setPath(background.getPath());
        return gestureInfo;
    }

    /**
     * Looks up the id in the current list and passes position -1 to the adapter when the id is
     * absent. The null checks let this run before onCreateView; in that case only the stored
     * progress reaches the seek bar, later in initViews.
     */
    public void restoreState(int gestureId, float gestureDuration) {
        this.selectedId = gestureId;
        int position = -1;
        if(backgrounds != null){
            for (int i = 0; i < backgrounds.size(); i++) {
                if(selectedId == backgrounds.get(i).getId()){
                    position = i;
                    break;
                }
            }
        }

        if(adapter != null){
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }

        this.progress = gestureDuration;
        if(seekBar != null){
            seekBar.setProgress((int) (progress * 100));
        }
    }
}
