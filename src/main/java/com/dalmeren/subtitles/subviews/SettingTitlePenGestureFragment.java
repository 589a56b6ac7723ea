/*
 * Shows a grid of pen hand-draw gestures with a seek bar below it. The grid starts from whatever
 * CacheData.penHandDrawGestureList holds. A ResourceCacheLoader is started with this fragment's
 * Handler, and message 5031 makes the handler copy the cached list again and redraw. A tapped cell
 * is parsed into a GestureInfo and sent with code 51, and user seek changes go out as fractions
 * with code 52. setGestureValues sets the selection and seek value from outside.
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

public class SettingTitlePenGestureFragment extends BaseFragment {
    private DownloadGridAdapter2 gestureAdapter;
    private ArrayList<Background> backgrounds;
    /**
     * Id of the chosen gesture, -1 until a cell is tapped or setGestureValues sets it.
     */
    private int selectedId = -1;
    private Handler handler;
    private float seekValue = 0;
    private SeekBar seekBar;

    private void initViews(View view) {

        // loadData refills this one list in place, and this same list is the one handed to the
        // adapter below.
        backgrounds = new ArrayList<>();
        // Fills the grid with whatever is cached now. The handler reloads the list when
        // message 5031 arrives.
        loadData();

        // The no-argument constructor binds to the Looper of the thread running onCreateView, so
        // handleMessage runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 5031) {
                    loadData();
                    gestureAdapter.notifyDataSetChanged();
                }
            }
        };

        ResourceCacheLoader loader = new ResourceCacheLoader(handler);
        loader.loadPenHandDrawGestures();

        gestureAdapter = new DownloadGridAdapter2(getContext(), backgrounds);
        gestureAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                gestureAdapter.setSelectedPosition(position);
                // The id is read from backgrounds at the tapped position, so it belongs to the
                // same entry the adapter has just marked.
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
                    // Progress 50 becomes 0.5. Only user changes (b true) are sent, so
                    // setGestureValues does not echo an event.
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
        backgrounds.addAll(CacheData.penHandDrawGestureList);
    }

    /**
     * Reads four comma-separated integers from the title, in order: show time, hide time, width
     * and height. A title of "300,200,64,64" gives showTime 300, hideTime 200, and width and
     * height 64. Extra parts are ignored. Fewer than four parts throw
     * ArrayIndexOutOfBoundsException, and a part that is not an integer throws
     * NumberFormatException. Id, cover and path come straight from the Background.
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
     * Before onCreateView, backgrounds and the adapter are both null, so only seekValue carries
     * into initViews. After that, position is the index of the first entry with this id, or -1
     * when none matches, and -1 is passed to the adapter as it is.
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
