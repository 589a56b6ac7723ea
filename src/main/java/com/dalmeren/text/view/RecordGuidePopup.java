/*
 * The popup fills the screen with the guide layout and takes focus. It closes on a tap on its
 * content or outside it.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalmeren.ui.R;

/**
 * Full-screen guide shown over the recording screen on first use; a tap anywhere closes it.
 */
public class RecordGuidePopup extends PopupWindow {

    public RecordGuidePopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_record_guide, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so the window treats outside touches and back presses as
        // dismissal.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        View content = getContentView();
        content.setOnClickListener(v -> dismiss());
    }
}
