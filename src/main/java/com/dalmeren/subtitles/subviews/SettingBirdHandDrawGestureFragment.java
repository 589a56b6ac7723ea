/*
 * Shows cached hand-draw gestures in a grid with a size slider, and reports each choice as a
 * settings change. A tapped gesture goes out as a GestureInfo with code 51, and a slider drag goes
 * out as a ratio with code 52. init inflates the layout, wires both controls and starts a
 * ResourceCacheLoader; its completion message refreshes the grid from CacheData. setGesture
 * records the current gesture id and size ratio, which selectCurrent and the slider use to show
 * the present state.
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

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.valnero.animation.widget.handdraw.GestureInfo;

import java.util.ArrayList;

import app.adapter.DownloadGridAdapter2;

public class SettingBirdHandDrawGestureFragment extends BaseView {
    private ArrayList<Background> backgrounds;
    private DownloadGridAdapter2 adapter;
    /**
     * Id of the current gesture. selectCurrent highlights the first item with this id, and changes
     * nothing when no item matches.
     */
    private int gestureId;
    private Handler handler;

    /**
     * Size as a fraction, shown on the slider as a percentage; 1.0 puts the slider at 100.
     */
    private float sizeRatio = 1.0f;
    private SeekBar seekBar;

    public SettingBirdHandDrawGestureFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.fragment_setting_hand_draw_gesture, this);
        GridView gridView = (GridView) findViewById(R.id.gesture_list_view);

        // This handler also queues the delayed slider events below, so the loader messages and the
        // slider sends run on one thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    // 手势列表加载完成
                    case 5032:
                        if (CacheData.birdHandDrawGestureList.size() > 0) {
                            refreshList();
                        }
                        break;
                }
            }
        };
        backgrounds = new ArrayList<>();
        adapter = new DownloadGridAdapter2(context, backgrounds);
        adapter.setItemClickListener(new ItemClickListener<Background>() {
            @Override
            public void onItemClick(int position, Background b) {
                adapter.setSelectedPosition(position);
                sendSettingChangedEvent(51, toGestureInfo(b));
            }
        });

        gridView.setAdapter(adapter);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setProgress((int) (sizeRatio * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // 拖动时延迟发送,只发送最后一次
                    handler.removeCallbacksAndMessages(seekBar);
                    handler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            float ratio = progress * 1.0f / 100;
                            sendSettingChangedEvent(52, ratio);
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

        new ResourceCacheLoader(handler).loadBirdHandDrawGestures();

        refreshList();
    }

    ///刷新列表
    private void refreshList() {
        backgrounds.clear();
        backgrounds.addAll(CacheData.birdHandDrawGestureList);

        selectCurrent();

        adapter.notifyDataSetChanged();
    }


    ///选中当前手势,高亮
    private void selectCurrent() {
        for (int i = 0; i < backgrounds.size(); i++) {
            if ((backgrounds.get(i)).getId() == gestureId) {
                adapter.setSelectedPosition(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        return;
    }

    /**
     * Safe to call before the views exist, because the slider is updated only once it is bound.
     * setProgress here sends no event, because fromUser is false.
     */
    public void setGesture(int gesture, float sizeRatio) {
        gestureId = gesture;
        this.sizeRatio = sizeRatio;
        selectCurrent();
        if (seekBar != null) {
            seekBar.setProgress((int) (100 * this.sizeRatio));
        }
    }

    public String getMenuName() {
        return "hand_draw_gesture";
    }

    /**
     * Reads the gesture's layout from the item title as four comma-separated integers
     * x,y,width,height. Example: "10,20,300,400" gives x 10, y 20, width 300 and height 400. A
     * title with fewer parts or non-numeric text throws from the click handler.
     */
    private GestureInfo toGestureInfo(Background b) {
        String title = b.getTitle();
        String[] s = title.split(",");
        int x = Integer.parseInt(s[0]);
        int y = Integer.parseInt(s[1]);
        int width = Integer.parseInt(s[2]);
        int height = Integer.parseInt(s[3]);
        GestureInfo info = new GestureInfo(b.getId(), b.getCover(), x, y, width, height);
        info.setPath(b.getPath());
        return info;
    }
}
