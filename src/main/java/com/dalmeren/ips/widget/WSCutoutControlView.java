/*
 * Builds a horizontal bar of four equal-width text buttons, where a button's array index is its
 * tool type. selectedType is the shared state: select() sets it, recolours every button and
 * notifies the listener. reset() puts it back to -1 and hides the bar without notifying, and
 * show() makes the bar visible again.
 */
package com.dalmeren.ips.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The manual cut-out tools: 0 back (drag the picture), 1 brush, 2 eraser, 3 magic wand. A tap
 * marks the tool and reports its type; reset() clears the mark and hides the bar.
 */
public class WSCutoutControlView extends WSBaseRelativeLayout {
    /**
     * A label's index is the type handed to the listener, and the buttons array is sized from this
     * array, so both stay in step.
     */
    private static final String[] LABELS = {"返回", "画笔", "橡皮擦", "魔棒"};
    private static final int COLOR_NORMAL = Color.parseColor("#FFFFFF");
    private static final int COLOR_SELECTED = Color.parseColor("#FFC107");

    private final TextView[] buttons = new TextView[LABELS.length];
    private OnBtnClickListener listener;
    /**
     * -1 means no tool is marked, as at start and after reset().
     */
    private int selectedType = -1;

    public interface OnBtnClickListener {
        void onBtnClick(int type);
    }

    public WSCutoutControlView(Context context) {
        super(context);
        buildButtons(context);
    }

    public WSCutoutControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildButtons(context);
    }

    public WSCutoutControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildButtons(context);
    }

    private void buildButtons(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.parseColor("#CC212121"));
        for (int i = 0; i < LABELS.length; i++) {
            final int type = i;
            TextView button = new TextView(context);
            button.setText(LABELS[i]);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(COLOR_NORMAL);
            // These 24 are raw pixels, not dp.
            button.setPadding(0, 24, 0, 24);
            button.setOnClickListener(v -> select(type));
            // Width 0 with weight 1 gives each button an equal share, e.g. 270 px each on a bar
            // 1080 px wide.
            bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            buttons[i] = button;
        }
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void select(int type) {
        selectedType = type;
        for (int i = 0; i < buttons.length; i++) {
            // Tapping the tool that is already marked still reports it to the listener again.
            buttons[i].setTextColor(i == type ? COLOR_SELECTED : COLOR_NORMAL);
        }
        if (listener != null) {
            listener.onBtnClick(type);
        }
    }

    public int getSelectedType() {
        return selectedType;
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
        // This class does not override animateIn, so the base version runs and just sets the view
        // visible.
        animateIn(this, 0);
    }

    /** Clears the tool mark and hides the bar. */
    public void reset() {
        selectedType = -1;
        for (TextView button : buttons) {
            button.setTextColor(COLOR_NORMAL);
        }
        // GONE rather than INVISIBLE, so the hidden bar also gives up its layout space.
        setVisibility(GONE);
    }
}
