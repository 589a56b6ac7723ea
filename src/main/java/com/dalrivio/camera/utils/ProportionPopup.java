/*
 * Shows a popup of six radio buttons beside a clicked view and reports the chosen one to an
 * IndexListener as an integer index. The incoming proportion index preselects a button, and each
 * button's click handler passes back a fixed index. The two mappings must stay in step: rb916 is
 * 4, rb169 is 5, rb1 is 1, rb34 is 2, rb43 is 3 and rb0 is 0.
 */
package com.dalrivio.camera.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.vecore.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;

import camera.effect.IndexListener;

public class ProportionPopup {


    private Activity activity;
    private PopupWindow popupWindow;

    public void showProportionPopup(Activity activity, View clickView, int proportion, final IndexListener listener) {
        this.activity = activity;

        View popupView = LayoutInflater.from(activity).inflate(R.layout.vecamera_menu_pop_proportion, null);

        final int ratio916 = R.id.rb916;
        popupView.findViewById(ratio916).setOnClickListener(v -> selectRatio916(listener, v));

        final int ratio169 = R.id.rb169;
        popupView.findViewById(ratio169).setOnClickListener(v -> selectRatio169(listener, v));

        final int ratio1 = R.id.rb1;
        popupView.findViewById(ratio1).setOnClickListener(v -> selectRatio1(listener, v));

        final int ratio34 = R.id.rb34;
        popupView.findViewById(ratio34).setOnClickListener(v -> selectRatio34(listener, v));

        final int ratio43 = R.id.rb43;
        popupView.findViewById(ratio43).setOnClickListener(v -> selectRatio43(listener, v));

        final int ratio0 = R.id.rb0;
        popupView.findViewById(ratio0).setOnClickListener(v -> selectRatio0(listener, v));


        RadioGroup rgProportion = (RadioGroup) popupView.findViewById(R.id.rgProportion);

        // Any index outside 1 to 5, for example 0 or 7, falls through to checking rb0.
        if (proportion == 4) {
            rgProportion.check(ratio916);
        } else if (proportion == 5) {
            rgProportion.check(ratio169);

        } else if (proportion == 1) {
            rgProportion.check(ratio1);

        } else if (proportion == 2) {
            rgProportion.check(ratio34);

        } else if (proportion == 3) {
            rgProportion.check(ratio43);

        } else {
            rgProportion.check(ratio0);

        }

        // The final true makes the window focusable, so it takes input ahead of the activity while
        // it is shown.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        clickView.getLocationInWindow(location);

        // With TOP|RIGHT gravity the x offset is measured in from the right edge, so the popup
        // sits 50dp from the right. y is the click view's top in window coordinates raised by
        // 20dp. For example, a top of 300px at a density of 2 gives 300 - 40 = 260px.
        popupWindow.showAtLocation(clickView, Gravity.TOP | Gravity.RIGHT, CoreUtils.dpToPixel(50), location[1] - CoreUtils.dpToPixel(20));
        // Dismissal goes to onDismiss, which in turn calls release.
        popupWindow.setOnDismissListener(() -> ProportionPopup.this.onDismiss());


        release();
    }

    private void onDismiss() {
        release();
    }


    private static void selectRatio916(IndexListener listener, View v) {
        // Each selectRatio handler ignores the clicked view and reports only its fixed index; it
        // does not dismiss the popup itself.
        listener.onIndex(4);
    }

    private static void selectRatio169(IndexListener listener, View v) {
        listener.onIndex(5);
    }

    private static void selectRatio1(IndexListener listener, View v) {
        listener.onIndex(1);
    }

    private static void selectRatio34(IndexListener listener, View v) {
        listener.onIndex(2);
    }

    private static void selectRatio43(IndexListener listener, View v) {
        listener.onIndex(3);
    }

    private static void selectRatio0(IndexListener listener, View v) {
        listener.onIndex(0);
    }

    public void release() {

    }

}
