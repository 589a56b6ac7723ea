/*
 * Shows a grid of page-transition animations for a book view and reports the one the user picks.
 * init builds a fixed list of MenuAction entries whose values are numeric animation codes stored
 * as strings, passes it to an ActionGridAdapter and wires two listeners. A grid tap stores the
 * parsed code in selectedValue and sends it under one of two event codes, picked by the apply-all
 * checkbox. Toggling the checkbox resends the current code under the other event. setData keeps
 * the value and moves the adapter's highlight only once mAdapter exists.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

import java.util.ArrayList;

import app.adapter.ActionGridAdapter;

import app.editor.model.MenuAction;

/**
 * 电子书翻页动画设置
 */
public class SettingBookPageTransitionAnimationFragment extends BaseView {

    private CheckBox applyAllCheckBox;
    private ArrayList<MenuAction> pageAnimationList;
    /**
     * Code of the current animation; the default -1 matches the value of the first list entry.
     */
    private int selectedValue = -1;

    public SettingBookPageTransitionAnimationFragment(@NonNull Context context) {
        super(context);
        // Runs after the field initializers, so it pushes the -1 default into the adapter if the
        // adapter already exists.
        setData(selectedValue);
    }

    /**
     * Maps selectedValue back to a grid position by parsing each entry's value: 15 gives position
     * 2 and 3 gives position 4. A null list or an unknown code falls back to 0, the first entry.
     */
    private int getItemIndex() {
        if (pageAnimationList == null) {
            return 0;
        }
        for (int i = 0; i < pageAnimationList.size(); i++) {
            if (Integer.parseInt(pageAnimationList.get(i).getValue()) == selectedValue) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Positions and codes do not line up, because the code is whatever string the fourth argument
     * holds. getItemIndex and the click handler must therefore parse the value rather than use the
     * position.
     */
    public void initAnimationList() {
        pageAnimationList = new ArrayList<>();
        pageAnimationList.add(new MenuAction(0, 0, "icon_book_page_animation_none", String.valueOf(-1)));
        pageAnimationList.add(new MenuAction(1, 0, "icon_book_page_animation_fanye", String.valueOf(0)));
        pageAnimationList.add(new MenuAction(2, 0, "icon_book_page_animation_curtain_right", String.valueOf(15)));
        pageAnimationList.add(new MenuAction(3, 0, "icon_book_page_animation_wave", String.valueOf(16)));
        pageAnimationList.add(new MenuAction(4, 0, "icon_book_page_animation_move_left", String.valueOf(3)));
        pageAnimationList.add(new MenuAction(5, 0, "icon_book_page_animation_move_right", String.valueOf(4)));
        pageAnimationList.add(new MenuAction(6, 0, "icon_book_page_animation_move_up", String.valueOf(5)));
        pageAnimationList.add(new MenuAction(7, 0, "icon_book_page_animation_move_down", String.valueOf(6)));

        pageAnimationList.add(new MenuAction(8, 0, "icon_book_page_animation_ease", String.valueOf(7)));
        pageAnimationList.add(new MenuAction(9, 0, "icon_book_page_animation_blinds_vertical", String.valueOf(8)));
        pageAnimationList.add(new MenuAction(10, 0, "icon_book_page_animation_blinds_horizontal", String.valueOf(9)));
        pageAnimationList.add(new MenuAction(11, 0, "icon_book_page_animation_fangkuai", String.valueOf(10)));

        pageAnimationList.add(new MenuAction(12, 0, "icon_book_page_animation_cube_up_down", String.valueOf(11)));
        pageAnimationList.add(new MenuAction(13, 0, "icon_book_page_animation_cube_left_right", String.valueOf(12)));

        pageAnimationList.add(new MenuAction(14, 0, "icon_book_page_animation_roll_vertical", String.valueOf(13)));
        pageAnimationList.add(new MenuAction(15, 0, "icon_book_page_animation_roll_horizontal", String.valueOf(14)));
    }

    @Override
    protected void init(Context context) {
        View view = View.inflate(context, R.layout.fragment_setting_grid_apply_all, SettingBookPageTransitionAnimationFragment.this);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        applyAllCheckBox = (CheckBox) view.findViewById(R.id.applyAll);

        initAnimationList();
        mAdapter = new ActionGridAdapter(context, pageAnimationList);
        mAdapter.selectIndex(getItemIndex());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuAction menu = pageAnimationList.get(position);
                // Keeps the code so a later checkbox toggle can resend it without a new tap.
                selectedValue = Integer.parseInt(menu.getValue());
                mAdapter.selectIndex(position);
                if (applyAllCheckBox.isChecked()) {
                    sendSettingChangedEvent(143, selectedValue);
                } else {
                    sendSettingChangedEvent(142, selectedValue);
                }
            }
        });

        // Re-reports the current selection under the event that matches the new checkbox state.
        // Before any tap or setData call, the value it sends is -1.
        applyAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendSettingChangedEvent(143, selectedValue);
                } else {
                    sendSettingChangedEvent(142, selectedValue);
                }
            }
        });
    }

    /**
     * Before init the value is only stored; init then highlights it through getItemIndex.
     */
    public void setData(int value) {
        this.selectedValue = value;
        if (mAdapter != null) {
            mAdapter.selectIndex(getItemIndex());
        }

    }

    /**
     * Fixed key that identifies this settings panel.
     */
    public String getMenuName() {
        return "book_page_transition";
    }
}
