/*
 * Builds the particle settings panel. Two seek bars and a direction wheel turn user input into
 * fractions from 0 to 1, and a horizontal list picks a particle entry. Each change goes out
 * through sendSettingChangedEvent under its own code: 80, 81, 82 or 79. setParticleValues pushes
 * outside state in, and it may run before or after onCreateView. It stores every value in a field,
 * which initViews reads when it builds the views, and it only touches views that already exist.
 */
package com.dalmeren.subtitles.subviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;
import com.dalmeren.view.HorizontalListView;

import app.adapter.ActionGridAdapter;

import app.editor.model.MenuAction;

public class SettingTitleParticleFragment extends BaseFragment {
    private SeekBar seekBar, speedSeekBar;
    private WheelAdjustToolView directionToolView;
    private ActionGridAdapter particleAdapter;
    /**
     * Each field holds a fraction that lasts between calls, so views built later start from it. A
     * direction of 0.25 stands for a wheel angle of 90 degrees.
     */
    private float seekValue = 0.0f, speedValue = 0.0f, directionValue = 0.0f;
    private int particleId;

    private void initViews(View view) {
        seekBar = view.findViewById(R.id.seekBar);
        // Progress is the fraction times 100, cut to an int, so 0.375 shows as 37.
        seekBar.setProgress((int) (seekValue * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags send an event. setProgress calls from setParticleValues also
                // reach this callback, but with b false, so they are not echoed back.
                if (b) {
                    // Progress 37 becomes 0.37 and is sent with code 80.
                    seekValue = i * 1f / 100f;
                    sendSettingChangedEvent(80, seekValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        speedSeekBar = view.findViewById(R.id.speedSeekBar);
        speedSeekBar.setProgress((int) (speedValue * 100));
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    // Speed uses the same scale: progress 50 becomes 0.5 and is sent with code 81.
                    speedValue = i * 1f / 100f;
                    sendSettingChangedEvent(81, speedValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        directionToolView = view.findViewById(R.id.direction_ajust_tool_view);
        // The wheel works in degrees, so the stored fraction is scaled by 360 on the way in.
        directionToolView.bind("粒子方向", directionValue * 360, 90, new WheelAdjustToolView.OnValueChangedListener() {
            @Override
            public void onValueChanged(float value) {
                // Wraps any angle into [0, 360). For 450 the remainder is 90. For -90, Java's
                // remainder keeps the sign, so it is -90 and the correction makes it 270. That 270
                // is then sent as 0.75.
                float fractionPart = value % 360;
                if (fractionPart < 0)
                    fractionPart += 360;
                directionValue = fractionPart / 360.0f;
                sendSettingChangedEvent(82, directionValue);
                // Writes the wrapped angle back, so the wheel shows 270 instead of the raw -90 it
                // reported.
                directionToolView.setValue(fractionPart);
            }
        });

        HorizontalListView particleListView = (HorizontalListView) view.findViewById(R.id.particleListView);
        // Runs before the adapter is built on CacheData.particleList, which the adapter and both
        // lookup loops read directly.
        new ResourceCacheLoader().initAll();
        particleAdapter = new ActionGridAdapter(getContext(), CacheData.particleList);
        particleListView.setAdapter(particleAdapter);
        // Restores the selection from particleId. If no entry has that id, nothing is selected
        // here.
        for (int i = 0; i < CacheData.particleList.size(); i++) {
            if (CacheData.particleList.get(i).getId() == particleId) {
                particleAdapter.selectIndex(i);
                break;
            }
        }

        particleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked entry is the shared object held in CacheData.particleList, so
                // menuIndex is written on that entry itself before it goes out with code 79.
                MenuAction menuAction = CacheData.particleList.get(i);
                particleAdapter.selectIndex(i);
                menuAction.menuIndex = i + "";
                sendSettingChangedEvent(79, menuAction);
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_particle, null);
        initViews(view);
        return view;
    }

    /**
     * The parameter order is id, seek, direction, speed. Each field is stored first so that views
     * made later pick it up. Views that already exist are updated without sending events. The list
     * selection only moves when some entry's id matches.
     */
    public void setParticleValues(int particleId, float seekValue, float directionValue, float speed) {
        this.particleId = particleId;
        this.seekValue = seekValue;
        this.speedValue = speed;
        this.directionValue = directionValue;
        if (seekBar != null)
            seekBar.setProgress((int) (seekValue * 100));
        if (speedSeekBar != null)
            speedSeekBar.setProgress((int) (speedValue * 100));
        if (directionToolView != null)
            directionToolView.setValue(directionValue * 360);

        if (particleAdapter != null) {
            for (int i = 0; i < CacheData.particleList.size(); i++) {
                if (CacheData.particleList.get(i).getId() == particleId) {
                    particleAdapter.selectIndex(i);
                    break;
                }
            }
            particleAdapter.notifyDataSetChanged();
        }
    }
}
