/*
 * Same panel as the pen version, but fed from CacheData.plantHandDrawGestureList. The cached list
 * fills the grid at once, loadPlantHandDrawGestures is started with this fragment's Handler, and
 * message 5030 refills the list and redraws it. Tapping a cell turns its Background into a
 * GestureInfo sent with code 51. Seek bar drags send a fraction with code 52. setGestureValues
 * lets the caller restore the selection and the seek value.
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

public class SettingTitlePlantGestureFragment extends BaseFragment {
    private DownloadGridAdapter2 gestureAdapter;
    private ArrayList<Background> backgrounds;
    /**
     * Holds the chosen gesture id. It starts at -1 and is set by a tap or by setGestureValues.
     */
    private int selectedId = -1;
    private Handler handler;
    private float seekValue = 0;
    private SeekBar seekBar;

    private void initViews(View view) {

        // This list object is shared with the adapter, which is why loadData clears and refills it
        // rather than assigning a new list.
        backgrounds = new ArrayList<>();
        // Shows the gestures already cached. Message 5030 reloads the plant list once the
        // loader reports.
        loadData();

        // Built without an explicit Looper, so messages are handled on the thread that created the
        // view, where the adapter can be notified.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 5030) {
                    loadData();
                    gestureAdapter.notifyDataSetChanged();
                }
            }
        };

        ResourceCacheLoader loader = new ResourceCacheLoader(handler);
        loader.loadPlantHandDrawGestures();

        gestureAdapter = new DownloadGridAdapter2(getContext(), backgrounds);
        gestureAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                gestureAdapter.setSelectedPosition(position);
                // Both the adapter position and the id come from the same index, so selectedId
                // matches the highlighted cell.
                selectedId = backgrounds.get(position).getId();
                GestureInfo gestureInfo = toGestureInfo(backgrounds.get(position));
                sendSettingChangedEvent(51, gestureInfo);
                gestureAdapter.notifyDataSetChanged();
            }
        });

        GridView gestureGridView = view.findViewById(R.id.gesture_list_view);
        gestureGridView.setAdapter(gestureAdapter);

        seekBar = view.findViewById(R.id.seekBar);
        seekBar.setProgress((int) (seekValue * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    // Progress 25 becomes 0.25. setProgress calls made by setGestureValues report
                    // b false and send nothing.
                    seekValue = i * 1f / 100f;
                    sendSettingChangedEvent(52, seekValue);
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
        backgrounds.addAll(CacheData.plantHandDrawGestureList);
    }

    /**
     * Splits the title on commas into show time, hide time, width and height, in that order. For
     * "500,100,32,48" that gives 500, 100, 32 and 48. Parts past the fourth are ignored. A shorter
     * title throws ArrayIndexOutOfBoundsException, and a part that is not an integer throws
     * NumberFormatException.
     */
    private GestureInfo toGestureInfo(Background background) {
        String title = background.getTitle();
        String[] parts = title.split(",");
        int showTime = Integer.parseInt(parts[0]);
        int hideTime = Integer.parseInt(parts[1]);
        int width = Integer.parseInt(parts[2]);
        int height = Integer.parseInt(parts[3]);
        GestureInfo info = new GestureInfo(background.getId(), background.getCover(), showTime, hideTime, width, height);
        info.setPath(background.getPath());
        return info;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_hand_draw_gesture, null);
        initViews(view);
        return view;
    }

    /**
     * Called before the view exists, it only keeps seekValue for initViews to use. Called after,
     * it picks the first entry with a matching id, or -1 if there is none, and hands that position
     * to the adapter.
     */
    public void setGestureValues(int id, float seekValue) {
        selectedId = id;
        int position = -1;
        if (backgrounds != null) {
            for (int i = 0; i < backgrounds.size(); i++) {
                if (selectedId == backgrounds.get(i).getId()) {
                    position = i;
                    break;
                }
            }
        }

        if (gestureAdapter != null) {
            gestureAdapter.setSelectedPosition(position);
            gestureAdapter.notifyDataSetChanged();
        }
        this.seekValue = seekValue;
        if (seekBar != null)
            seekBar.setProgress((int) (seekValue * 100));
    }
}
