/*
 * Builds a horizontal row of equal-width text options and keeps one selected index. The selected
 * option gets the accent text colour and, while userPoint is set, a small dot drawn under it.
 * setItems replaces all options and selects the requested one without reporting it; a click goes
 * through the same select method but also reports the index to the listener.
 */
package com.pelvovik.demo.recorder.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of options of which one is selected (the recording's audio source). A click selects an
 * option and reports its index; with the point shown, a dot marks the selected option.
 */
public class CustomMenuView extends LinearLayout {

    public interface OnMenuSwitchListener {
        void onSwitchItem(int index);
    }

    private static final int COLOR_NORMAL = 0xFF888888;
    private static final int COLOR_SELECTED = 0xFFFF6A3D;
    private final List<TextView> items = new ArrayList<>();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selected = -1;
    private boolean userPoint = true;
    private OnMenuSwitchListener listener;

    public CustomMenuView(Context context) {
        this(context, null);
    }

    public CustomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        pointPaint.setColor(COLOR_SELECTED);
    }

    public void setUserPoint(boolean userPoint) {
        this.userPoint = userPoint;
        invalidate();
    }

    public void setListener(OnMenuSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the options, with the one at selectedIndex selected.
     */
    public void setItems(ArrayList<String> options, int selectedIndex) {
        removeAllViews();
        items.clear();
        for (int i = 0; i < options.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(options.get(i));
            tv.setGravity(Gravity.CENTER);
            // 8 dp of padding on every side, turned into pixels by screen density, e.g. 24 px at
            // density 3.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            final int index = i;
            tv.setOnClickListener(v -> select(index, true));
            // Width 0 with weight 1 gives every option an equal share of the row.
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            items.add(tv);
        }
        // notify is false, so the first selection does not reach the listener; an index outside
        // the new options changes nothing.
        select(selectedIndex, false);
    }

    public int getSelectedIndex() {
        return selected;
    }

    private void select(int index, boolean notify) {
        // Out-of-range indexes, -1 included, are ignored without notifying, so the previous value
        // of selected stays.
        if (index < 0 || index >= items.size()) {
            return;
        }
        selected = index;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == index);
            items.get(i).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // Redraws so that dispatchDraw moves the dot to the new option.
        invalidate();
        if (notify && listener != null) {
            listener.onSwitchItem(index);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (userPoint && selected >= 0 && selected < items.size()) {
            View v = items.get(selected);
            float r = 3 * getResources().getDisplayMetrics().density;
            // Drawn after the children, so it sits on top of them. The dot has a radius of 3 dp
            // and is centred under the option, two radii above the bottom edge; at density 2, r is
            // 6 px and the centre is 12 px above the bottom.
            canvas.drawCircle(v.getLeft() + v.getWidth() / 2f, getHeight() - r * 2, r, pointPaint);
        }
    }
}
