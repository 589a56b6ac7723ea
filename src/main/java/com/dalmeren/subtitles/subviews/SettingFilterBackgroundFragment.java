/*
 * Shows a grid of picture filters for the background and reports the one the user taps. init
 * inflates the layout, fills items with a fixed list of icon entries, then builds the grid adapter
 * over that same list. The click handler marks one entry selected, sends event 41 with a
 * MenuAction carrying that entry's filter index, and redraws the grid. A filter index given to the
 * constructor as a string is parsed and kept in filterIndex.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.widget.GridView;

import androidx.annotation.NonNull;

import util.ColorParser;

import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;

import app.adapter.EffectIconAdapter;

import app.editor.model.IconIndexItem;
import app.editor.model.MenuAction;

/**
 * 选择画面滤镜
 *
 */
public class SettingFilterBackgroundFragment extends BaseView {
    GridView gridView;
    private EffectIconAdapter adapter;
    private ArrayList<IconIndexItem> items;
    /**
     * Filter index handed in at construction or through setFilterIndex, and read back by
     * getFilterIndex.
     */
    private int filterIndex;


    public SettingFilterBackgroundFragment(@NonNull Context context, String filterIndexStr) {
        super(context);
        // A null string leaves filterIndex at the int default of 0.
        if (filterIndexStr != null) {
            setFilterIndex(ColorParser.parseIndex(filterIndexStr));
        }
    }

    // ----------------------------------------------------------------------------
    private void loadFilters() {
        // The list is created once and cleared on each call, so reloading never duplicates
        // entries.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();

        // Grid position and filter index differ. Position 0 holds index 0, positions 1 to 5 hold
        // indices 19 to 23, and positions 6 to 23 hold indices 1 to 18, giving 24 entries in all.
        IconIndexItem item = new IconIndexItem(0, "无", R.drawable.text_no64_ico);
        items.add(item);

        item = new IconIndexItem(19, "模糊1", R.drawable.text_mohu1);
        items.add(item);
        item = new IconIndexItem(20, "模糊2", R.drawable.text_mohu2);
        items.add(item);
        item = new IconIndexItem(21, "模糊3", R.drawable.text_mohu3);
        items.add(item);
        item = new IconIndexItem(22, "模糊4", R.drawable.text_mohu4);
        items.add(item);
        item = new IconIndexItem(23, "模糊5", R.drawable.text_mohu5);
        items.add(item);

        item = new IconIndexItem(1, "美颜", R.drawable.pic_lvjing1);
        items.add(item);
        item = new IconIndexItem(2, "AMARO", R.drawable.pic_lvjing2);
        items.add(item);
        item = new IconIndexItem(3, "RISE", R.drawable.pic_lvjing3);
        items.add(item);
        item = new IconIndexItem(4, "HUDSON", R.drawable.pic_lvjing4);
        items.add(item);
        item = new IconIndexItem(5, "XPROII", R.drawable.pic_lvjing5);
        items.add(item);
        item = new IconIndexItem(6, "SIERRA", R.drawable.pic_lvjing6);
        items.add(item);
        item = new IconIndexItem(7, "LOMOFI", R.drawable.pic_lvjing7);
        items.add(item);
        item = new IconIndexItem(8, "EARLYBIRD", R.drawable.pic_lvjing8);
        items.add(item);
        item = new IconIndexItem(9, "SUTRO", R.drawable.pic_lvjing9);
        items.add(item);
        item = new IconIndexItem(10, "TOASTER", R.drawable.pic_lvjing10);
        items.add(item);
        item = new IconIndexItem(11, "BRANNAN", R.drawable.pic_lvjing11);
        items.add(item);
        item = new IconIndexItem(12, "INKWELL", R.drawable.pic_lvjing12);
        items.add(item);
        item = new IconIndexItem(13, "WALDEN", R.drawable.pic_lvjing13);
        items.add(item);
        item = new IconIndexItem(14, "HEFE", R.drawable.pic_lvjing14);
        items.add(item);
        item = new IconIndexItem(15, "VALENCIA", R.drawable.pic_lvjing15);
        items.add(item);
        item = new IconIndexItem(16, "NASHVILLE", R.drawable.pic_lvjing16);
        items.add(item);
        item = new IconIndexItem(17, "LORDKELVIN", R.drawable.pic_lvjing17);
        items.add(item);
        item = new IconIndexItem(18, "if1977", R.drawable.pic_lvjing18);
        items.add(item);
    }


    /**
     * Must run after loadFilters, because the adapter is built over items and the click handler
     * reads the same list.
     */
    private void setupGrid() {
        gridView = findViewById(R.id.gridView);
        adapter = new EffectIconAdapter(getContext(), items);
        adapter.setItemClickListener(new ItemClickListener<IconIndexItem>() {
            @Override
            public void onItemClick(int index, IconIndexItem iconIndexItem) {
                // Clears every other flag so exactly one entry, the tapped one, is marked
                // selected.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(i == index);
                }

                MenuAction menuAction = new MenuAction();
                menuAction.menuName = getMenuName();
                // menuIndex carries the grid position while the value carries the filter index.
                // Tapping position 6 sends menuIndex "6" and value "1".
                menuAction.menuIndex = String.valueOf(index);
                menuAction.setValue("" + iconIndexItem.getIndex());
                sendSettingChangedEvent(41, menuAction);

                // Redraws the grid so the changed selection flags show.
                adapter.notifyDataSetChanged();
            }
        });
        gridView.setAdapter(adapter);
    }

    // ----------------------------------------------------------------------------
    public int getFilterIndex() {
        return filterIndex;
    }

    public String getMenuName() {
        return "bg_filter";
    }

    // ----------------------------------------------------------------------------

    @Override
    protected void init(Context context) {
        // Order matters: the layout must be inflated before setupGrid looks up R.id.gridView, and
        // items must be filled before the adapter is built over it.
        inflate(context, R.layout.fragment_setting_filter, this);
        loadFilters();
        setupGrid();
    }

    /**
     * Relies on adapter, which setupGrid creates during init.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
        refresh();
    }
}
