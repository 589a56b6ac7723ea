/*
 * Turns each child into a choice by giving it a click listener that calls check with its index,
 * both for children from the layout, in onFinishInflate, and for the text views built by setItems.
 * check marks only the chosen child as selected, with a see-through white background and white
 * text for a text view, and gives the others grey text and no background. Only a click or a call
 * with notify true reaches the listener; the choice made at inflate or by setItems does not.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of text choices with one chosen (the speed choices of the recorder): the children of its
 * layout, or the texts given to setItems. Choosing one tells the listener its index.
 */
public class ExtRadioGroup extends LinearLayout {

    public interface IListener {
        void onItemChanged(int index);
    }

    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private static final int COLOR_CHECKED = Color.WHITE;
    private static final int BG_CHECKED = 0x66FFFFFF;

    private IListener listener;
    private int checkedIndex = -1;

    public ExtRadioGroup(Context context) {
        this(context, null);
    }

    public ExtRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindChildren();
        // When none is chosen yet, three or more choices start on the middle one (index 1 of 3, 2
        // of 4), fewer on the first.
        if (getChildCount() > 0 && checkedIndex < 0) {
            check(getChildCount() > 2 ? getChildCount() / 2 : 0, false);
        }
    }

    public void setIListener(IListener listener) {
        this.listener = listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /** Shows the texts as the choices, the one at index chosen. */
    public void setItems(int index, String[] items) {
        removeAllViews();
        for (String item : items) {
            TextView text = new TextView(getContext());
            text.setText(item);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // Zero width with weight 1 shares the row equally among the choices.
            addView(text, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // New children need their listeners; checkedIndex is reset so an index out of range leaves
        // none chosen.
        bindChildren();
        checkedIndex = -1;
        check(index, false);
    }

    private void bindChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            // The index is fixed when bound, so children added later need bindChildren again.
            getChildAt(i).setOnClickListener(v -> check(index, true));
        }
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    /** Chooses the choice at index; notify tells the listener. */
    public void check(int index, boolean notify) {
        // An index out of range changes nothing and tells no one.
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        checkedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == index);
            child.setBackgroundColor(i == index ? BG_CHECKED : Color.TRANSPARENT);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == index ? COLOR_CHECKED : COLOR_NORMAL);
            }
        }
        // Passing false lets code set a choice without the listener reacting to it.
        if (notify && listener != null) {
            listener.onItemChanged(index);
        }
    }
}
