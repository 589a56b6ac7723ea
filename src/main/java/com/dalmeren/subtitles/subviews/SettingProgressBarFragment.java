/*
 * Offers eleven progress-bar styles in a grid and reports the chosen one. init inflates the
 * layout, fills items with fixed IconSlotItem entries, then builds the grid adapter on that list,
 * so loadItems must run before initGrid. A click marks only the clicked item as selected, sends a
 * MenuAction with code 49 and redraws the grid.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.NonNull;

import app.util.ScreenUtils;

import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.adapter.ProgressGridAdapter;

import app.editor.model.IconSlotItem;
import app.editor.model.MenuAction;

public class SettingProgressBarFragment extends BaseView {
    private GridView gridView;
    private ArrayList<IconSlotItem> items;

    public SettingProgressBarFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * Reuses and clears the existing list, so calling it again still yields eleven entries. Each
     * entry's index runs from 1 to 11, one more than its position.
     */
    private void loadItems() {
        if (items==null) {
            items = new ArrayList<>();
        }
        items.clear();
        IconSlotItem item1 = new IconSlotItem(1, "1", R.drawable.progress_bar_1);
        items.add(item1);
        IconSlotItem item2 = new IconSlotItem(2, "2", R.drawable.progress_bar_2);
        items.add(item2);
        IconSlotItem item3 = new IconSlotItem(3, "3", R.drawable.progress_bar_3);
        items.add(item3);
        IconSlotItem item4 = new IconSlotItem(4, "4", R.drawable.progress_bar_4);
        items.add(item4);
        IconSlotItem item5 = new IconSlotItem(5, "5", R.drawable.progress_bar_5);
        items.add(item5);
        IconSlotItem item6 = new IconSlotItem(6, "6", R.drawable.progress_bar_6);
        items.add(item6);
        IconSlotItem item7 = new IconSlotItem(7, "7", R.drawable.progress_bar_7);
        items.add(item7);
        IconSlotItem item8 = new IconSlotItem(8, "8", R.drawable.progress_bar_8);
        items.add(item8);
        IconSlotItem item9 = new IconSlotItem(9, "9", R.drawable.progress_bar_9);
        items.add(item9);
        IconSlotItem item10 = new IconSlotItem(10, "10", R.drawable.progress_bar_10);
        items.add(item10);
        IconSlotItem item11 = new IconSlotItem(11, "11", R.drawable.progress_bar_11);
        items.add(item11);
    }

    ProgressGridAdapter adapter;

    private void initGrid() {
        gridView = (GridView) findViewById(R.id.gridView);
        // Each column is a quarter of the screen width, for example 270 on a width of 1080.
        gridView.setColumnWidth(ScreenUtils.getScreenWidth(getContext()) / 4);
        adapter = new ProgressGridAdapter(getContext(), items);
        adapter.setItemClickListener(new ItemClickListener<IconSlotItem>() {
            @Override
            public void onItemClick(int position, IconSlotItem item) {
                // Clears every other item's flag, so at most one item shows as selected.
                for (int i=0;i<items.size();++i) {
                    items.get(i).setSelected(i==position);
                }
                MenuAction menuAction=new MenuAction();
                menuAction.menuName = getMenuName();
                // menuIndex holds the grid position and value holds the item index: clicking
                // position 2 sends menuIndex "2" and value "3".
                menuAction.menuIndex = String.valueOf(position);
                menuAction.setValue(item.getIndex()+"");
                sendSettingChangedEvent(49, menuAction);

                // Redraws after the selection flags change so the grid shows the new choice.
                adapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(adapter);
    }

    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_progressbar, this);
        loadItems();
        initGrid();
    }

    public String getMenuName() {
        return "progress_bar";
    }
}
