package com.valnero.animation.widget;

import android.graphics.RectF;

import java.util.HashMap;

/**
 * Where one caption style drew its lines in the player's canvas: each line id to its area. The
 * editors turn these areas back into offsets when the alignment changes.
 */
public class LinesDrawArea {

    private final HashMap<String, RectF> mLineIdAreaMap = new HashMap<>();

    public HashMap<String, RectF> getLineIdAreaMap() {
        return mLineIdAreaMap;
    }

    public void put(String lineId, RectF area) {
        mLineIdAreaMap.put(lineId, area);
    }
}
