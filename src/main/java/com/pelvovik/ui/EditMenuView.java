/*
 * Builds its two children in code, a 24 dp square icon above a small white 11 sp label, centred in
 * a column. The label comes from the layout's text or setText, the icon from setDrawables.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A menu button of the edit bars: an icon over a label. Its selected state reaches the icon and
 * the label (for their selectors).
 */
public class EditMenuView extends LinearLayout {

    private final ImageView mIconView;
    private final TextView mTextView;

    public EditMenuView(Context context) {
        this(context, null);
    }

    public EditMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 24 dp turned into px.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        mIconView = new ImageView(context);
        addView(mIconView, new LayoutParams(size, size));
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The label that the layout gives (android:text).
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // Null when the layout gives no text, which leaves the label empty.
        mTextView.setText(a.getText(0));
        a.recycle();
        // The menu does not copy its own parent's state, but the two children copy the menu's, so
        // their selectors change with the menu.
        setDuplicateParentStateEnabled(false);
        mIconView.setDuplicateParentStateEnabled(true);
        mTextView.setDuplicateParentStateEnabled(true);
    }

    public void setDrawables(int resId) {
        mIconView.setImageResource(resId);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }
}
