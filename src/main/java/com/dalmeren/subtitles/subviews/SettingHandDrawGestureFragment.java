/*
 * Offers a grid of hand-drawn gestures plus a strength slider, and reports the user's choices as
 * events. The grid list is rebuilt from a fixed preset table, filtered by a mode flag, followed by
 * gestures parsed from CacheData.handDrawGestureList. That list is read once in init and again
 * when the loader's handler receives code 5017. Selection is tracked by gesture id rather than
 * position, so it survives each rebuild. A tap sends event 51 with the item, slider moves send
 * event 52 with progress divided by 100 after a short delay, and restoreState lets the owner
 * preset both id and strength.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.valnero.animation.widget.handdraw.GestureInfo;

import java.util.ArrayList;

import app.adapter.GestureGridAdapter;

public class SettingHandDrawGestureFragment extends BaseView implements View.OnClickListener {

    private Handler handler;
    private GridView gridView;

    private ArrayList<GestureInfo> gestures;
    private GestureGridAdapter adapter;
    private ArrayList<Background> backgrounds;

    private SeekBar seekBar;
    /**
     * Only read when placing the slider in refreshSelection; 1.0 puts it at progress 100.
     */
    private float strength = 1.0f;
    /**
     * The default -1 equals the id of the first preset, so that preset shows as selected whenever
     * the current mode lists it.
     */
    private int selectedGestureId = -1;

    /**
     * Index order matters: rebuildList picks entries by index, treats indexes 0 and 1 specially,
     * and always lists index 2 onward.
     */
    private static final GestureInfo[] GESTURE_PRESETS = {
            new GestureInfo(-1, "text_no_ico", 0, 0, 0, 0, true),
            new GestureInfo(-2, "gesture_use_quanju", 0, 0, 0, 0, true),
            new GestureInfo(0, "penhand1", 699, 1200, 42, 182, true),
    };

    /**
     * Returns the preset's copy() result rather than the table entry itself, or null when no
     * preset has that id, e.g. findGestureById(5).
     */
    public static GestureInfo findGestureById(int id) {
        for (int i = 0; i < GESTURE_PRESETS.length; i++) {
            if (GESTURE_PRESETS[i].getId() == id) {
                return GESTURE_PRESETS[i].copy();
            }
        }
        return null;
    }

    private boolean useGlobalGesture = false;
    private boolean showAllGestures = false;

    public SettingHandDrawGestureFragment(@NonNull Context context) {
        super(context);
    }

    private void rebuildList() {
        gestures.clear();
        // Modes: "all" lists ids -1, -2, 0; "global" lists -1 and 0; otherwise only 0 is listed.
        // showAllGestures is checked first, so it wins if both flags are set.
        if (showAllGestures) {
            for (int i = 0; i < GESTURE_PRESETS.length; i++) {
                gestures.add(GESTURE_PRESETS[i].copy());
            }
        } else if (useGlobalGesture) {
            gestures.add(GESTURE_PRESETS[0].copy());
            for (int i = 2; i < GESTURE_PRESETS.length; i++) {
                gestures.add(GESTURE_PRESETS[i].copy());
            }
        } else {
            for (int i = 2; i < GESTURE_PRESETS.length; i++) {
                gestures.add(GESTURE_PRESETS[i].copy());
            }
        }
        if (backgrounds != null) {
            for (int i = 0; i < backgrounds.size(); i++) {
                Background background = backgrounds.get(i);
                // smallCover holds "left,top,width,height"
                String[] pos = background.getSmallCover().split(",");
                // A value with fewer than four comma parts or a non-integer part throws here,
                // which ends the rebuild before the adapter is notified.
                int left = Integer.parseInt(pos[0]);
                int top = Integer.parseInt(pos[1]);
                int width = Integer.parseInt(pos[2]);
                int height = Integer.parseInt(pos[3]);
                GestureInfo gestureInfo = new GestureInfo(background.getId(), background.getCover(), left, top, width, height);
                gestureInfo.setPath(background.getPath());
                gestures.add(gestureInfo);
            }
        }
        // Every entry was just copied or created, so the selection is reapplied by id. If ids
        // repeat, every matching entry is marked.
        for (GestureInfo gesture : gestures) {
            gesture.setSelected(gesture.getId() == selectedGestureId);
        }
        adapter.notifyDataSetChanged();
    }

    private void setupViews() {
        backgrounds = new ArrayList<>();
        gestures = new ArrayList<>();
        adapter = new GestureGridAdapter(getContext(), gestures);
        adapter.setItemClickListener(new ItemClickListener<GestureInfo>() {
            @Override
            public void onItemClick(final int position, GestureInfo item) {
                // Marks by position but stores the id, so the mark follows the item across later
                // rebuilds even if its position changes.
                for (int i = 0; i < gestures.size(); i++) {
                    gestures.get(i).setSelected(i == position);
                }
                selectedGestureId = gestures.get(position).getId();
                adapter.notifyDataSetChanged();
                // Passes the list entry itself, not a copy.
                sendSettingChangedEvent(51, gestures.get(position));
            }
        });
        gridView = (GridView) findViewById(R.id.gesture_list_view);
        gridView.setAdapter(adapter);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                if (fromUser) {
                    // seekBar is the token for both removing and posting, so only this slider's
                    // pending send is cancelled.
                    handler.removeCallbacksAndMessages(seekBar);
                    // Debounce: only the last change within 200 ms is sent
                    handler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            // Example: progress 75 sends 0.75. Each post captures its own
                            // progress, so the value sent is the one from the last change.
                            float value = 1.0f * progress / 100;
                            sendSettingChangedEvent(52, value);
                        }
                    }, seekBar, SystemClock.uptimeMillis() + 200);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Runs while the list is still empty, so here it mainly places the slider from strength.
        refreshSelection();
    }

    /**
     * Needs setupViews to have created backgrounds and adapter first.
     */
    private void loadBackgrounds() {
        backgrounds.clear();
        backgrounds.addAll(CacheData.handDrawGestureList);
        rebuildList();
    }

    @Override
    public void onClick(View v) {
    }

    private void refreshSelection() {
        if (gestures != null && gestures.size() > 0) {
            for (int i = 0; i < gestures.size(); i++) {
                gestures.get(i).setSelected(gestures.get(i).getId() == selectedGestureId);
            }
        }
        adapter.notifyDataSetChanged();

        if (seekBar != null) {
            // setProgress from code reports fromUser as false, so placing the slider here sends no
            // event 52.
            seekBar.setProgress((int) (strength * 100));
        }

    }

    // Switches the list mode and rebuilds it, loaded gestures included
    public void showGlobalGestures() {
        // Setting one flag clears the other, keeping the two modes exclusive.
        useGlobalGesture = true;
        showAllGestures = false;
        rebuildList();
    }

    // Switches the list mode and rebuilds it, loaded gestures included
    public void showAllGestures() {
        showAllGestures = true;
        useGlobalGesture = false;
        rebuildList();
    }

    public int getGestureId() {
        return selectedGestureId;
    }

    /**
     * Returns the live list entry, or null when the selected id is not in the current list, e.g.
     * id -2 outside the all-gestures mode.
     */
    public GestureInfo getSelectedGestureInfo() {
        for (int i = 0; i < gestures.size(); i++) {
            if (gestures.get(i).getId() == selectedGestureId) {
                return gestures.get(i);
            }
        }
        return null;
    }

    @Override
    protected void init(Context context) {
        // Created first because both the slider listener and the loader post to it.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Hand-draw gesture list finished loading
                switch (msg.what) {
                    case 5017:
                        loadBackgrounds();
                        break;
                }
            }
        };
        selectedGestureId = -1;
        inflate(context, R.layout.fragment_setting_hand_draw_gesture, this);
        // setupViews creates the lists and adapter that loadBackgrounds fills. The cached list is
        // shown now and read again when code 5017 arrives.
        setupViews();
        loadBackgrounds();
        new ResourceCacheLoader(handler).loadHandDrawGestures();
    }

    /**
     * Does not rebuild the list: it only re-marks entries whose id matches and moves the slider.
     * For example, (0, 0.5) marks the preset with id 0 and sets progress 50.
     */
    public void restoreState(int gestureId, float strength) {
        this.selectedGestureId = gestureId;
        this.strength = strength;
        refreshSelection();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Called for every event that reaches this view. The request travels up to all ancestors,
        // so a ViewPager above it stops intercepting, and horizontal drags on the slider or grid
        // do not switch tabs.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(event);
    }

    public String getMenuName() {
        return "hand_draw_gesture";
    }
}
