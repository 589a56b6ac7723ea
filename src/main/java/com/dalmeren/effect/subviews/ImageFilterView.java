/*
 * Builds a vertical panel: a tick box on top and, below it, a horizontally scrolling row of
 * FILTER_COUNT text buttons, the first labelled as the original and the rest numbered from 1. The
 * selected index is the only state. The constructor seeds it, and each tap moves it, recolours the
 * row through mark() and then, when a listener is set, reports the index with the box's current
 * ticked state.
 */
package com.dalmeren.effect.subviews;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeren.view.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * [滤镜] The picture filters (index 0 is the original, then PicFilterUtils' filters by index) and
 * a box to apply the filter to every picture. A tap tells the listener the filter's index and,
 * as its data, whether the box is ticked.
 */
public class ImageFilterView extends LinearLayout {
    public static final int FILTER_COUNT = 25;

    private final List<TextView> buttons = new ArrayList<>();
    private final CheckBox applyAll;
    private int selectedIndex;
    private ItemClickListener listener;

    /**
     * selectedIndex is taken as given; a value outside 0 to FILTER_COUNT-1 leaves every button in
     * the plain colour until the first tap.
     */
    public ImageFilterView(Context context, int selectedIndex) {
        super(context);
        this.selectedIndex = selectedIndex;
        setOrientation(VERTICAL);
        applyAll = new CheckBox(context);
        applyAll.setText("应用到全部图片");
        applyAll.setTextColor(Color.parseColor("#212121"));
        addView(applyAll);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        // 12 dp turned into pixels, e.g. 36 px of padding on a screen of density 3.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < FILTER_COUNT; i++) {
            final int index = i;
            TextView button = new TextView(context);
            button.setText(i == 0 ? "原图" : "滤镜" + i);
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(v -> select(index));
            row.addView(button);
            buttons.add(button);
        }
        scroll.addView(row);
        addView(scroll);
        // Runs only after the loop has filled the buttons list, since mark() colours just the
        // buttons that list holds.
        mark();
    }

    @SuppressWarnings("unchecked")
    private void select(int index) {
        // The index and colours change before the listener runs, so a listener calling
        // getSelectedIndex already sees the new index.
        selectedIndex = index;
        mark();
        if (listener != null) {
            listener.onItemClick(index, applyAll.isChecked());
        }
    }

    private void mark() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setTextColor(i == selectedIndex ? Color.parseColor("#FF9800") : Color.parseColor("#212121"));
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
