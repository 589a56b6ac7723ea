package com.dalmeren.stitch.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The frame of the stitch screen's bottom menus: a title row with a close word, then the content. */
abstract class StitchMenuView extends LinearLayout {
    static final int TEXT_COLOR = Color.WHITE;
    static final int SELECTED_COLOR = Color.parseColor("#FFC107");

    StitchMenuView(Context context, String title, String closeText, View.OnClickListener onClose) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#1E1E1E"));
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = text(title);
        titleRow.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView closeView = text(closeText);
        closeView.setOnClickListener(onClose);
        titleRow.addView(closeView);
        addView(titleRow);
    }

    final TextView text(String s) {
        TextView view = new TextView(getContext());
        view.setText(s);
        view.setTextColor(TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setPadding(dp(8), dp(8), dp(8), dp(8));
        return view;
    }

    /** A scrolling row of choices; the chosen one is coloured. */
    final LinearLayout addChoiceRow() {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        LinearLayout row = new LinearLayout(getContext());
        scroll.addView(row);
        addView(scroll);
        return row;
    }

    static void select(LinearLayout row, int index) {
        for (int i = 0; i < row.getChildCount(); i++) {
            ((TextView) row.getChildAt(i)).setTextColor(i == index ? SELECTED_COLOR : TEXT_COLOR);
        }
    }

    final int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
