/*
 * Shows the cached 3D animated-image actions in a grid and reports the tapped one as a settings
 * change with code 12. The adapter and the click handler read the same CacheData.gif3dList, so a
 * grid position indexes straight into that list; the adapter's highlight is moved only after any
 * event has been sent.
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

public class Setting3DFragment extends BaseFragment {
    GridView gridView;


    private void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.gridView);
        final ActionGridAdapter adapter = new ActionGridAdapter(activity, CacheData.gif3dList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // This lookup depends on the list not changing between adapter creation and the
                // tap, because position is the index the adapter displayed.
                MenuAction action = CacheData.gif3dList.get(position);
                // 12: 3D 动图设置,清除时发送空动作
                if (action.getAction() == MenuAction.ACTION_CLEAR) {
                    sendSettingChangedEvent(12, new MenuAction());
                } else if (action.getAction() != MenuAction.ACTION_CUSTOM) {
                    sendSettingChangedEvent(12, action);
                }
                adapter.selectIndex(position);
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
