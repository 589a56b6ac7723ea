/*
 * Shows a colour grid and reports the picked colour as settings event 63. init makes sure the
 * shared CacheData colour lists are filled, builds the grid list from them and preselects
 * selectedColor. A tap on an ordinary cell sends that entry. A tap on the colour-pad entry opens
 * ColorPickerDialog and sends the colour confirmed there. setData may run before or after init.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.component.ColorPickerDialog;
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ActionGridAdapter;

import app.editor.model.MenuAction;

/**
 * 颜色选择
 */
public class SettingChangeColorFragment extends BaseView {

    private List<MenuAction> colors;
    private String selectedColor;

    public SettingChangeColorFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns the first entry whose value exactly equals selectedColor. An empty colour, an empty
     * list or no match all give 0.
     */
    private int getPosition() {
        if (TextUtils.isEmpty(selectedColor)) {
            return 0;
        }

        if (colors == null || colors.isEmpty()) {
            return 0;
        }

        for (int i = 0; i < colors.size(); i++) {
            if (TextUtils.equals(colors.get(i).getValue(), selectedColor)) {
                return i;
            }
        }
        return 0;
    }


    @Override
    protected void init(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_grid, SettingChangeColorFragment.this);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        // Created lazily and shared, so at most one loader is built even when both caches are
        // empty.
        ResourceCacheLoader resourceCache = null;
        if (CacheData.gradientColorList.size() == 0) {
            resourceCache = new ResourceCacheLoader();
            resourceCache.initGradientColors();
        }

        if (CacheData.colorList.size() == 0) {
            if (resourceCache == null) {
                resourceCache = new ResourceCacheLoader();
            }
            resourceCache.initColors();
        }

        colors = new ArrayList<>();
        colors.addAll(CacheData.gradientColorList);

        // Drops the first gradient entry, then puts all plain colours in front. For example, 3
        // plain and 5 gradient entries give 7 cells, with the plain ones first. remove(0) requires
        // the gradient list to be non-empty.
        colors.remove(0);
        colors.addAll(0, CacheData.colorList);

        mAdapter = new ActionGridAdapter(context, colors);
        mAdapter.selectIndex(getPosition());
        mAdapter.setColorMode(true);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped cell before acting, including the colour-pad cell.
                mAdapter.selectIndex(position);
                MenuAction menu = mAdapter.itemAt(position);
                if (menu != null) {
                    if (menu.getAction() == MenuAction.ACTION_COLOR_PAD) {

                        ColorPickerDialog colorDialog = new ColorPickerDialog(getContext(), "");
                        colorDialog.setConfirmListener(new ColorPickerDialog.ColorConfirmListener() {
                            @Override
                            public void onColorConfirmed(String color) {
                                // Builds a fresh MenuAction whose only field set is the chosen
                                // colour string.
                                MenuAction menuAction = new MenuAction();
                                menuAction.setValue(color);
                                sendSettingChangedEvent(63, menuAction);
                            }
                        });
                        colorDialog.setOutCancel(false);
                        colorDialog.show();
                    } else {
                        sendSettingChangedEvent(63, menu);
                    }
                }
            }
        });
    }


    /**
     * Before init this only stores the colour; init applies it through getPosition.
     */
    public void setData(String selectedColor) {
        this.selectedColor = selectedColor;
        if (mAdapter != null) {
            mAdapter.selectIndex(getPosition());
        }
    }

    public String getMenuName() {
        return "change_color";
    }
}
