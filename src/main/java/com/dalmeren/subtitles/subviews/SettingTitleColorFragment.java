/*
 * Shows the colors in CacheData.colorList as a grid and reports the chosen color with event code
 * 27. ResourceCacheLoader.initAll runs before the adapter is built on that list. A normal entry is
 * sent as it is. The color-pad entry opens a ColorPickerDialog, and a new MenuAction holding the
 * confirmed color string is sent instead of the entry.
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
import com.dalmeren.component.ColorPickerDialog;
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

import app.adapter.ActionGridAdapter;

import app.editor.model.MenuAction;

/** 标题颜色选择界面
 */

public class SettingTitleColorFragment extends BaseFragment {


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View content = inflater.inflate(R.layout.fragment_setting_grid, null);
        initViews(content);
        return content;
    }

    private void initViews(View parent) {


        ResourceCacheLoader imageCacheLoader = new ResourceCacheLoader();
        imageCacheLoader.initAll();

        GridView gridView = (GridView) parent.findViewById(R.id.gridView);
        final ActionGridAdapter adapter = new ActionGridAdapter(activity, CacheData.colorList);
        adapter.setColorMode(true);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the same list that the adapter was built from.
                final MenuAction actionData = CacheData.colorList.get(position);
                adapter.selectIndex(position);
                // For the pad entry, the grid only marks the selection; the event is sent from the
                // dialog's confirm listener.
                if(actionData.getAction() == MenuAction.ACTION_COLOR_PAD){

                    ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), "");
                    colorPickerDialog.setConfirmListener(new ColorPickerDialog.ColorConfirmListener() {
                        @Override
                        public void onColorConfirmed(String color) {
                            MenuAction actionActionData = new MenuAction();
                            actionActionData.setValue(color);
                            sendSettingChangedEvent(27, actionActionData);

                        }
                    });
                    colorPickerDialog.setOutCancel(false);
                    colorPickerDialog.show();

                }else{
                    sendSettingChangedEvent(27, actionData);
                }
            }
        });

    }
}
