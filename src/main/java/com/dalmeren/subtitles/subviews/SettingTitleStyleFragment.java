/*
 * Builds four horizontal lists for subtitle styling: stroke width, stroke color, shadow color and
 * text size. They read from CacheData.titleStrokeList, CacheData.colorList and
 * CacheData.textSizeList. Each list has its own SettingItemRecyclerAdapter, whose select callback
 * forwards the chosen MenuAction through sendSettingChangedEvent with a fixed code: 24, 25, 26 or
 * 30. The two color lists share one data list but have separate adapters. Picking the color-pad
 * entry opens a ColorPickerDialog instead, and only a confirmed color is sent.
 */
package com.dalmeren.subtitles.subviews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.common.BaseFragment;
import com.dalmeren.component.ColorPickerDialog;
import com.dalmeren.data.CacheData;
import com.dalmeren.subtitles.adapter.SettingItemRecyclerAdapter;
import com.dalmeren.ui.R;

import app.editor.model.MenuAction;

/**
 * 文字样式
 */
public class SettingTitleStyleFragment extends BaseFragment {
    /**
     * The fields hold the lists only. The adapters are locals, so nothing outside initViews
     * reaches them.
     */
    private RecyclerView borderWidthView, borderColorView, shadowColorView, sizeView;

    private void initViews(View view) {

        borderWidthView = view.findViewById(R.id.borderWidthListView);
        borderColorView = view.findViewById(R.id.borderColorListView);
        shadowColorView = view.findViewById(R.id.shadowColorListView);
        sizeView = view.findViewById(R.id.sizeListView);

        // Each list gets its own LinearLayoutManager, because one manager instance cannot be
        // attached to two RecyclerViews.
        borderWidthView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        borderColorView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        shadowColorView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sizeView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The adapters take the activity field from BaseFragment as their context. Only the two
        // color adapters pass true as the third argument.
        SettingItemRecyclerAdapter borderWidthAdapter = new SettingItemRecyclerAdapter(activity, CacheData.titleStrokeList, false, new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction action) {
                sendSettingChangedEvent(24, action);
            }
        });
        borderWidthView.setAdapter(borderWidthAdapter);

        SettingItemRecyclerAdapter colorAdapter = new SettingItemRecyclerAdapter(activity, CacheData.colorList, true, new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction action) {
                // The color-pad entry is not sent itself. The user's pick is wrapped in a new
                // MenuAction whose only field set is the color string, and it goes out with code
                // 25.
                if (action.getAction() == MenuAction.ACTION_COLOR_PAD) {
                    ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), "");
                    colorPickerDialog.setConfirmListener(new ColorPickerDialog.ColorConfirmListener() {
                        @Override
                        public void onColorConfirmed(String color) {
                            MenuAction menuAction = new MenuAction();
                            menuAction.setValue(color);
                            sendSettingChangedEvent(25, menuAction);
                        }
                    });
                    colorPickerDialog.setOutCancel(false);
                    colorPickerDialog.show();
                } else sendSettingChangedEvent(25, action);
            }
        });
        borderColorView.setAdapter(colorAdapter);

        // Reuses the local name for a second, separate adapter over the same colorList, so each
        // color list has its own adapter instance. This one sends code 26.
        colorAdapter = new SettingItemRecyclerAdapter(activity, CacheData.colorList, true, new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction action) {
                if (action.getAction() == MenuAction.ACTION_COLOR_PAD) {
                    ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), "");
                    colorPickerDialog.setConfirmListener(new ColorPickerDialog.ColorConfirmListener() {
                        @Override
                        public void onColorConfirmed(String color) {
                            MenuAction menuAction = new MenuAction();
                            menuAction.setValue(color);
                            sendSettingChangedEvent(26, menuAction);
                        }
                    });
                    colorPickerDialog.setOutCancel(false);
                    colorPickerDialog.show();
                } else sendSettingChangedEvent(26, action);
            }
        });
        shadowColorView.setAdapter(colorAdapter);

        // Text sizes go out with code 30 as the selected MenuAction, unchanged.
        SettingItemRecyclerAdapter sizeAdapter = new SettingItemRecyclerAdapter(activity, CacheData.textSizeList, false, new SettingItemRecyclerAdapter.OnItemSelectListener() {
            @Override
            public void onSelect(MenuAction action) {
                sendSettingChangedEvent(30, action);
            }
        });
        sizeView.setAdapter(sizeAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_style, null);
        initViews(view);
        return view;
    }
}
