/*
 * Shows CacheData.titleTemplateList in a grid. Tapping a cell marks it selected in the adapter and
 * sends that template's MenuAction with code 23.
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
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

import app.adapter.ActionGridAdapter;

import app.editor.model.MenuAction;

public class SettingTitleTemplateFragment extends BaseFragment {

    private void initViews(View view) {
        GridView gridView = view.findViewById(R.id.gridView);
        // The click listener below can capture this local because it is never reassigned.
        ActionGridAdapter adapter = new ActionGridAdapter(activity, CacheData.titleTemplateList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is looked up in the cached list by position, so grid positions must
                // match the indexes of CacheData.titleTemplateList. The entry itself is what gets
                // passed on.
                MenuAction menuAction = CacheData.titleTemplateList.get(i);
                adapter.selectIndex(i);
                sendSettingChangedEvent(23, menuAction);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_grid, null);
        initViews(view);
        return view;
    }
}
