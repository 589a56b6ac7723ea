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
 * A menu button of the pad's edit bars: an icon beside its label (EditMenuView stacks them). Its
 * selected state reaches the icon and the label (for their selectors).
 */
public class HorizontalEditMenuView extends LinearLayout {

    private final ImageView mIconView;
    private final TextView mTextView;

    public HorizontalEditMenuView(Context context) {
        this(context, null);
    }

    public HorizontalEditMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (22 * density);
        mIconView = new ImageView(context);
        addView(mIconView, new LayoutParams(size, size));
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = (int) (6 * density);
        addView(mTextView, textParams);
        // The label that the layout gives (android:text).
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mTextView.setText(a.getText(0));
        a.recycle();
        mIconView.setDuplicateParentStateEnabled(true);
        mTextView.setDuplicateParentStateEnabled(true);
    }

    public void setDrawables(int resId) {
        mIconView.setImageResource(resId);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    /** Highlights the button (its panel is open) or takes the highlight away. */
    public void setBackground(boolean highlighted) {
        setBackgroundColor(highlighted ? 0x33FE6A3C : Color.TRANSPARENT);
    }

    /** The label's size (sp). */
    public void setTextSize(float size) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
