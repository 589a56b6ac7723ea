package com.dalmeren.stitch.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Chooses the arrangement of the videos: 2 for two videos, 6 for three, 10 for four. */
public class StitchLayoutMenuView extends StitchMenuView {

    public interface OnLayoutModeListener {
        void onLayoutModeChanged(int mode);

        void onClose();
    }

    public StitchLayoutMenuView(Context context, int videoCount, int layoutMode, OnLayoutModeListener listener) {
        super(context, "布局", "完成", v -> listener.onClose());
        int modes = videoCount == 2 ? 2 : videoCount == 3 ? 6 : 10;
        LinearLayout row = addChoiceRow();
        for (int i = 0; i < modes; i++) {
            final int mode = i;
            TextView item = text("布局" + (i + 1));
            item.setOnClickListener(v -> {
                select(row, mode);
                listener.onLayoutModeChanged(mode);
            });
            row.addView(item);
        }
        select(row, layoutMode);
    }
}
