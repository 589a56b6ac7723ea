/*
 * A grid page listing the cached voice-change choices. Tapping a new item highlights it and sends
 * setting event 33 with the matching voice type, or with null for the first item. Tapping the item
 * that is already selected does nothing.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

import app.adapter.ActionGridAdapter;

import voice.VoiceType;

public class VoiceChangeFragment extends BaseView {

    /**
     * Starts at -1 so that the first tap on any item, position 0 included, counts as a change.
     */
    private int selectedIndex = -1;

    public VoiceChangeFragment(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_grid, this);
        GridView gridView = findViewById(R.id.gridView);
        ActionGridAdapter adapter = new ActionGridAdapter(context, CacheData.voiceChangeList);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == selectedIndex) {
                    return;
                }
                // Position 0 means no voice change; the voice types start at position 1
                VoiceType voiceType = null;
                // Position 2 maps to voiceTypeList index 1; a position past the end of the list
                // also yields null instead of throwing.
                if(position > 0 && position <= CacheData.voiceTypeList.size()) {
                    voiceType = CacheData.voiceTypeList.get(position -  1);
                }
                adapter.selectIndex(position);
                selectedIndex = position;
                sendSettingChangedEvent(33, voiceType);
            }
        });
    }
}
