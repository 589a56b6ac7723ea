/*
 * Edits particle settings through a size slider, a speed slider, a direction wheel and a
 * horizontal picker of particle types taken from CacheData.particleList. Stored values are
 * fractions: size and speed become slider progress by multiplying by 100, and direction becomes
 * wheel degrees by multiplying by 360. init builds the widgets from the current fields, and
 * setParticleValues later pushes new values into whichever widgets already exist. User edits
 * update the fields and send each change through sendSettingChangedEvent with its own code: 76 for
 * size, 77 for speed, 78 for direction and 75 for a picked particle.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import app.adapter.ActionGridAdapter;
import app.editor.model.MenuAction;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;
import com.dalmeren.view.HorizontalListView;

public class SettingParticleFragment extends BaseView {
    private SeekBar sizeSeekBar;
    private SeekBar speedSeekBar;

    private WheelAdjustToolView directionTool;

    private float sizeValue = 0f;
    private float speedValue = 0f;
    private float directionValue = 0f;

    /**
     * Id of the selected particle, compared with getId() of CacheData.particleList entries to find
     * the item to highlight.
     */
    private int particleId;

    public SettingParticleFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * Stores every value first so that a later init shows them, then updates any widget already
     * built; the null checks cover calls made before init. Example: size 0.35 gives progress 35,
     * and direction 0.25 gives 90 degrees. The particle is found by a linear search on id, and if
     * nothing matches, the previous selection stays.
     */
    public void setParticleValues(int particleId,float size, float direction, float speed) {
        this.particleId = particleId;
        this.sizeValue = size;
        this.speedValue = speed;
        this.directionValue = direction;

        if (sizeSeekBar != null) {
            sizeSeekBar.setProgress((int) (sizeValue * 100));
        }
        if (speedSeekBar != null) {
            speedSeekBar.setProgress((int) (speedValue * 100));
        }
        if (directionTool != null) {
            directionTool.setValue(directionValue * 360);
        }
        if (mAdapter != null) {
            for (int i = 0; i < CacheData.particleList.size(); ++i) {
                if (CacheData.particleList.get(i).getId() == particleId) {
                    mAdapter.selectIndex(i);
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_particle, this);
        sizeSeekBar = (SeekBar) findViewById(R.id.seekBar);
        sizeSeekBar.setProgress((int) (sizeValue * 100));
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are reported, so setProgress calls from setParticleValues send
                // nothing. Progress maps back to a fraction: progress 42 sends 0.42.
                if (fromUser) {
                    sizeValue = progress / 100f;
                    sendSettingChangedEvent(76, sizeValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        speedSeekBar = (SeekBar) findViewById(R.id.speedSeekBar);
        speedSeekBar.setProgress((int) (speedValue * 100));
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    speedValue = progress / 100f;
                        sendSettingChangedEvent(77, speedValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        directionTool = findViewById(R.id.direction_ajust_tool_view);
        directionTool.bind("粒子方向", directionValue * 360, 90f, new WheelAdjustToolView.OnValueChangedListener() {
            @Override
            public void onValueChanged(float value) {
                // normalize the angle into [0, 360)
                float v = value % 360;
                // In Java, -90 % 360 is -90, so it becomes 270 and directionValue 0.75; an input
                // of 450 becomes 90 and 0.25.
                if (v < 0) {
                    v = v + 360;
                }
                directionValue = v / 360;
                sendSettingChangedEvent(78, directionValue);
                // Writes the normalized angle back to the wheel so the shown value matches the one
                // that was sent.
                directionTool.setValue(v);
            }
        });


        HorizontalListView listView = (HorizontalListView) findViewById(R.id.particleListView);
        // Runs before the adapter reads CacheData.particleList; the adapter and the click handler
        // both index into that same list.
        new ResourceCacheLoader().initAll();
        final ActionGridAdapter adapter = new ActionGridAdapter(context, CacheData.particleList);
        listView.setAdapter(adapter);
        for (int i = 0; i < CacheData.particleList.size(); ++i) {
            if (CacheData.particleList.get(i).getId() == particleId) {
                adapter.selectIndex(i);
                break;
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The MenuAction is the cached list entry itself, so the menuName and menuIndex
                // set here remain on that shared object.
                MenuAction menuAction = CacheData.particleList.get(position);
                adapter.selectIndex(position);
                menuAction.menuName = getMenuName();
                menuAction.menuIndex = String.valueOf(position);
                sendSettingChangedEvent(75, menuAction);
            }
        });

        // Stored in the inherited mAdapter so setParticleValues can reselect after init; until
        // this line runs, setParticleValues skips the adapter.
        mAdapter = adapter;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asks every ancestor to leave touch events to this view, so drags on the sliders, the
        // wheel and the horizontal list are not taken over by a scrolling parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    public String getMenuName() {
        return "particle";
    }
}
