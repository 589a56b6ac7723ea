/*
 * Builds a bottom-sheet dialog from code: a dark rounded column with a centred white title above a
 * vertical RecyclerView that shows whatever adapter the caller gives. The Builder only stores the
 * title, the adapter and the two cancel flags. create() passes the title and adapter to the
 * private constructor, which lays out the views, and then applies the flags to the new dialog. The
 * dialog adds no click handling of its own, so choosing an item and dismissing the dialog are up
 * to the adapter.
 */
package com.pelvovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A bottom sheet with a title over a list; the list's adapter handles its own clicks.
 */
public class Select2Dialog extends Dialog {

    /**
     * Private, so dialogs are made through Builder.create(). Sizes are in dp scaled by screen
     * density; for example, at density 2 the padding is 32 px and the corner radius 16 px.
     */
    private Select2Dialog(Context context, String title, RecyclerView.Adapter<?> adapter) {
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
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding);
        content.addView(titleView);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // The list spans the full width under the title and grows with its rows.
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Replacing the window's default background leaves only the rounded content background
            // visible, and the layout then stretches the sheet across the screen width at the
            // bottom.
            window.setBackgroundDrawable(new GradientDrawable());
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class Builder {

        private final Context mContext;
        private String mTitle;
        private RecyclerView.Adapter<?> mAdapter;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setAdapter(RecyclerView.Adapter<?> adapter) {
            mAdapter = adapter;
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

        public Select2Dialog create() {
            // Each call builds a new dialog from the values set so far, and a title or adapter
            // that was never set is passed on as null.
            Select2Dialog dialog = new Select2Dialog(mContext, mTitle, mAdapter);
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            return dialog;
        }
    }
}
