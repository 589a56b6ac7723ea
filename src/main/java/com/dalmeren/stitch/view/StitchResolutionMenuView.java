package com.dalmeren.stitch.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Chooses the output size; the mode is the index of the size. */
public class StitchResolutionMenuView extends StitchMenuView {
    private static final int[][] SIZES = {{720, 1280}, {1280, 720}, {720, 720}, {960, 1280}, {1280, 960}};
    private static final String[] NAMES = {"9:16", "16:9", "1:1", "3:4", "4:3"};

    public interface OnResolutionListener {
        void onResolutionChanged(int width, int height, int mode);

        void onClose();
    }

    public StitchResolutionMenuView(Context context, int resolutionMode, OnResolutionListener listener) {
        super(context, "分辨率", "完成", v -> listener.onClose());
        LinearLayout row = addChoiceRow();
        for (int i = 0; i < SIZES.length; i++) {
            final int mode = i;
            TextView item = text(NAMES[i]);
            item.setOnClickListener(v -> {
                select(row, mode);
                listener.onResolutionChanged(SIZES[mode][0], SIZES[mode][1], mode);
            });
            row.addView(item);
        }
        select(row, resolutionMode);
    }
}
