/*
 * Lets the user pick a plant hand-draw gesture from a grid and set its opacity. It works like the
 * pen gesture picker but reads CacheData.plantHandDrawGestureList and reloads on a handler message
 * with what 5030. initView builds the Handler, a grid adapter over a local copy of that list and a
 * debounced opacity slider, then starts the loader and copies the current cache. Picks go out as a
 * GestureInfo with code 51, and opacity as a 0–1 fraction with code 52.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import app.adapter.DownloadGridAdapter2;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.valnero.animation.widget.handdraw.GestureInfo;

import java.util.ArrayList;

public class SettingPlantHandDrawGestureFragment extends BaseView {
    private DownloadGridAdapter2 gestureAdapter;
    private ArrayList<Background> gestures;
    private SeekBar opacitySeekBar;
    /**
     * Sets the slider's starting position; slider moves do not update it.
     */
    private float opacity = 1f;
    private int gestureId;
    private Handler handler;

    public SettingPlantHandDrawGestureFragment(@NonNull Context context) {
        super(context);
        // opacitySeekBar is assigned only in initView, so this call needs init to have run while
        // super(context) executed. The opacity initializer runs only after super returns, so this
        // line applies 1f again as progress 100.
        opacitySeekBar.setProgress((int) (opacity * 100));
    }

    /**
     * Parses the title as four comma-separated integers: row index, row count, width scale and
     * height scale. Example: "0,3,2,1" gives rowIndex 0, rowCount 3, widthScale 2 and heightScale
     * 1. Missing parts or non-numbers throw an exception.
     */
    private GestureInfo toGestureInfo(Background background) {
        String[] frameRects = background.getTitle().split(",");
        int rowIndex = Integer.parseInt(frameRects[0]);
        int rowCount = Integer.parseInt(frameRects[1]);
        int widthScale = Integer.parseInt(frameRects[2]);
        int heightScale = Integer.parseInt(frameRects[3]);
        GestureInfo gestureInfo = new GestureInfo(background.getId(), background.getCover(), rowIndex, rowCount, widthScale, heightScale);
        gestureInfo.setPath(background.getPath());
        return gestureInfo;
    }


    private void initView(Context context) {
        View.inflate(context, R.layout.fragment_setting_hand_draw_gesture, this);
        GridView gestureGridView = (GridView) findViewById(R.id.gesture_list_view);

        // Bound to the Looper of the thread running initView, so loader callbacks and the delayed
        // opacity sends both run there.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // An empty cache is ignored, so a load that yields nothing leaves the current grid
                // in place.
                if (msg.what == 5030 && CacheData.plantHandDrawGestureList.size() > 0) {
                    reloadGestures();
                }
            }
        };
        gestures = new ArrayList<>();
        gestureAdapter = new DownloadGridAdapter2(context, gestures);
        gestureAdapter.setItemClickListener(new ItemClickListener<Background>() {
            @Override
            public void onItemClick(int position, Background menuAction) {
                gestureAdapter.setSelectedPosition(position);
                sendSettingChangedEvent(51, toGestureInfo(menuAction));
            }
        });
        gestureGridView.setAdapter(gestureAdapter);

        opacitySeekBar = (SeekBar) findViewById(R.id.seekBar);
        opacitySeekBar.setProgress((int) (opacity * 100));
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // debounce: only the last change within 200 ms is sent
                    handler.removeCallbacksAndMessages(opacitySeekBar);
                    handler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            // progress is the value captured by this callback, not the slider's
                            // position when the runnable fires.
                            float opacity = progress * 1.0f / 100;
                            sendSettingChangedEvent(52, opacity);
                        }
                    }, opacitySeekBar, SystemClock.uptimeMillis() + 200);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        ResourceCacheLoader cacheLoader = new ResourceCacheLoader(handler);
        cacheLoader.loadPlantHandDrawGestures();
        // Fills the grid immediately from the cache; a later 5030 message repeats this once the
        // loader reports.
        reloadGestures();
    }

    private void reloadGestures() {
        // Clears before copying so repeated reloads replace the list instead of appending to it.
        gestures.clear();
        gestures.addAll(CacheData.plantHandDrawGestureList);
        selectCurrentGesture();
        gestureAdapter.notifyDataSetChanged();

    }

    /**
     * The first id match wins; with no match, the earlier selection is kept.
     */
    private void selectCurrentGesture() {
        for (int i = 0; i < gestures.size(); i++) {
            Background gesture = gestures.get(i);
            if (gesture.getId() == gestureId) {
                gestureAdapter.setSelectedPosition(i);
                gestureAdapter.notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * This setProgress sends no event, because the listener reports only fromUser changes.
     */
    public void setGesture(int gestureId, float opacity) {
        this.gestureId = gestureId;
        this.opacity = opacity;
        selectCurrentGesture();
        if (opacitySeekBar != null) {
            opacitySeekBar.setProgress((int) (this.opacity * 100));
        }
    }

    @Override
    protected void init(Context context) {
        initView(context);
    }

    public String getMenuName() {
        return "hand_draw_gesture";
    }
}
