/*
 * Builds a bottom-sheet menu from code: a dark rounded column with one full-width text row per
 * SelectOption, in list order. The Builder collects the options, the cancel flags and an
 * OnSelectListener, and create() hands them to the private constructor. The constructor builds
 * every row once, so options set on the Builder afterwards do not reach a dialog already created.
 * Each row's click handler reports its own position, counting the first option as 0.
 */
package com.pelvovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu sheet at the bottom of the screen: one row an option (text with its icon). A tap calls
 * the listener with the option's index; the caller dismisses the dialog.
 */
public class SelectDialog extends Dialog {

    /**
     * Receives the zero-based position of the tapped row in the options list.
     */
    public interface OnSelectListener {
        void onSelect(int which);
    }

    public static class SelectOption {

        /** The option's text and its icon (drawn only when its bounds are set). */
        public final String name;
        public final Drawable drawable;

        public SelectOption(String text, Drawable icon) {
            name = text;
            drawable = icon;
        }
    }

    /**
     * Rows are built only here, so an empty list gives a sheet with just its background. The 16 dp
     * padding also serves as the gap between icon and text.
     */
    private SelectDialog(Context context, List<SelectOption> options, final OnSelectListener listener) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF202020);
        background.setCornerRadius(8 * density);
        content.setBackground(background);
        for (int i = 0; i < options.size(); i++) {
            SelectOption option = options.get(i);
            TextView row = new TextView(context);
            row.setText(option.name);
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            // The icon goes to the left of the text, and a null drawable leaves the row with text
            // only.
            row.setCompoundDrawables(option.drawable, null, null, null);
            // Copies the loop index into a final local so that each row's lambda keeps its own
            // position.
            final int which = i;
            row.setOnClickListener(v -> {
                // With no listener, a tap does nothing and the dialog stays open.
                if (listener != null) {
                    listener.onSelect(which);
                }
            });
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Replacing the default window background leaves only the rounded content visible,
            // stretched across the width at the bottom.
            window.setBackgroundDrawable(new GradientDrawable());
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class Builder {

        private final Context mContext;
        private final List<SelectOption> mOptions = new ArrayList<>();
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private OnSelectListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setOption(List<SelectOption> options) {
            // Replaces rather than appends: the previous options are cleared and the items copied
            // in, so later changes to the caller's list do not affect the Builder.
            mOptions.clear();
            mOptions.addAll(options);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setListener(OnSelectListener listener) {
            mListener = listener;
            return this;
        }

        public SelectDialog create() {
            // The Builder's own list is passed in, but the constructor reads it only while
            // building the rows.
            SelectDialog dialog = new SelectDialog(mContext, mOptions, mListener);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            return dialog;
        }
    }
}
