package com.dalmeren.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

/**
 * A sheet that opens at the bottom of the screen at full width. Subclasses build their content in
 * init(), which runs inside this constructor, before their own field initializers and constructor
 * body: their constructors may use the views at once.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected void init() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
