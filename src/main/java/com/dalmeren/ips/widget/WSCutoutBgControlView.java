/*
 * Builds a horizontal RecyclerView of background choices in code and adds it as this panel's
 * child. The items come from defaultBackgrounds(), and taps go through the adapter to the listener
 * given to setOnBgSelectedListener.
 */
package com.dalmeren.ips.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.ips.model.WSCutoutBgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of backgrounds for a cut-out: the original picture, a picture of the user's, then solid
 * colours. A tap reports the background to the listener set here.
 */
public class WSCutoutBgControlView extends WSBaseRelativeLayout {
    /**
     * Parsed in this order into the solid-colour items, which follow the two picture items at
     * positions 2 through 8.
     */
    private static final String[] COLORS = {"#FFFFFF", "#000000", "#F44336", "#FFEB3B", "#4CAF50", "#2196F3", "#9C27B0"};

    private BgSelectAdapter adapter;

    public WSCutoutBgControlView(Context context) {
        super(context);
        // Every constructor builds the list, so the adapter exists before any setter can be
        // called.
        buildList(context);
    }

    public WSCutoutBgControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildList(context);
    }

    public WSCutoutBgControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildList(context);
    }

    private void buildList(Context context) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new BgSelectAdapter(context);
        adapter.setData(defaultBackgrounds());
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The original, a picture of the user's, then the solid colours. */
    public static List<WSCutoutBgInfo.WSCutoutBgInfoDetail> defaultBackgrounds() {
        List<WSCutoutBgInfo.WSCutoutBgInfoDetail> items = new ArrayList<>();
        items.add(new WSCutoutBgInfo.WSCutoutBgInfoDetail(1, 0));
        items.add(new WSCutoutBgInfo.WSCutoutBgInfoDetail(2, 0));
        for (String color : COLORS) {
            items.add(new WSCutoutBgInfo.WSCutoutBgInfoDetail(3, Color.parseColor(color)));
        }
        return items;
    }

    public void setOnBgSelectedListener(BgSelectAdapter.OnBgSelectedListener listener) {
        // The listener goes straight to the adapter; the panel keeps no copy of it.
        adapter.setOnBgSelectedListener(listener);
    }
}
