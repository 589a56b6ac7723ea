package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorder's mode tabs (MV, video, photo): a row of texts, one chosen; each tab has an id
 * (the mode) and choosing one tells the listener its position.
 */
public class CustomMenuView extends LinearLayout {

    /** One tab: its text and the id (mode) it stands for. */
    public static class OnMenuSwitchListener {
        private final String text;
        private final int id;

        public OnMenuSwitchListener(String text, int id) {
            this.text = text;
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public int getId() {
            return id;
        }
    }

    public interface OnSelectedListener {
        void onSelected(int position);
    }

    private final List<OnMenuSwitchListener> menus = new ArrayList<>();
    private OnSelectedListener listener;
    private int index;

    public CustomMenuView(Context context) {
        this(context, null);
    }

    public CustomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the tabs, the one whose id is selectedId chosen (else the first). */
    public void setMenus(List<OnMenuSwitchListener> items, int selectedId) {
        menus.clear();
        menus.addAll(items);
        int selected = 0;
        for (int i = 0; i < menus.size(); i++) {
            if (menus.get(i).getId() == selectedId) {
                selected = i;
            }
        }
        build(selected);
    }

    /** Shows the texts as tabs whose ids are their positions, the one at defaultIndex chosen. */
    public void addMenu(List<String> items, int defaultIndex) {
        menus.clear();
        for (int i = 0; i < items.size(); i++) {
            menus.add(new OnMenuSwitchListener(items.get(i), i));
        }
        build(defaultIndex);
    }

    private void build(int selected) {
        removeAllViews();
        for (int i = 0; i < menus.size(); i++) {
            TextView text = new TextView(getContext());
            text.setText(menus.get(i).getText());
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            text.setPadding(pad, pad / 2, pad, pad / 2);
            final int position = i;
            text.setOnClickListener(v -> {
                if (position != index) {
                    select(position);
                    if (listener != null) {
                        listener.onSelected(position);
                    }
                }
            });
            addView(text);
        }
        select(Math.max(0, Math.min(selected, menus.size() - 1)));
    }

    private void select(int position) {
        index = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView text = (TextView) getChildAt(i);
            text.setTextColor(i == position ? Color.WHITE : 0xFF999999);
            text.setSelected(i == position);
        }
    }

    public int getIndex() {
        return index;
    }

    /** The id of the tab at that position (-1 where there is none). */
    public int getMenuId(int position) {
        return position >= 0 && position < menus.size() ? menus.get(position).getId() : -1;
    }
}
