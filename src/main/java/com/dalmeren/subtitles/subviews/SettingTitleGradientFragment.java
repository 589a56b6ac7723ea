/*
 * Shows a grid of gradient colour presets from CacheData.gradientColorList. Tapping one highlights
 * it and sends event 28 with that preset's MenuAction.
 */
package com.dalmeren.subtitles.subviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

import app.adapter.ActionGridAdapter;

import app.editor.model.MenuAction;

public class SettingTitleGradientFragment extends BaseFragment {

    private void initViews(View view) {
        // Runs before the grid adapter reads CacheData.gradientColorList.
        new ResourceCacheLoader().initAll();

        GridView gritView = (GridView) view.findViewById(R.id.gridView);
        // The adapter wraps the shared cache list directly, so a clicked position indexes the same
        // list in the click handler.
        ActionGridAdapter adapter = new ActionGridAdapter(activity, CacheData.gradientColorList);
        adapter.setColorMode(true);
        gritView.setAdapter(adapter);
        gritView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuAction color = CacheData.gradientColorList.get(position);
                // Highlights the tapped cell before sending the preset to the owner.
                adapter.selectIndex(position);
                sendSettingChangedEvent(28, color);
            }
        });
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_grid, null);
        initViews(view);
        return view;
    }

}
