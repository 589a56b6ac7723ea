/*
 * Shows a popup of the camera's white-balance modes and reports the user's pick through the view
 * model. show2 reads the current and supported modes from RecorderCore, hides the buttons for
 * unsupported modes and wires the rest to click handlers. It then checks the current mode and
 * shows the popup beside the anchor. Each handler calls selectWhiteBalance, which dismisses the
 * popup and posts the mode to the view model's white-balance LiveData. show2 must run before any
 * handler, since it sets the activity, view model, supported list and popup they use.
 */
package com.dalrivio.camera.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.viewmodel.CameraViewModel;

import java.util.List;

public class WhiteBalancePopup {
    private Activity activity;
    private PopupWindow popupWindow;
    private CameraViewModel viewModel;
    /**
     * Refreshed on each show2; null when the recorder returns no list.
     */
    private List<String> supportedWhiteBalance;

    private void onAutoClick(View v) {
        selectWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
    }

    private void onIncandescentClick(View v) {
        selectWhiteBalance(Camera.Parameters.WHITE_BALANCE_INCANDESCENT);
    }

    private void onFluorescentClick(View v) {
        selectWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
    }

    private void onWarmFluorescentClick(View v) {
        selectWhiteBalance(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT);
    }

    private void onDaylightClick(View v) {
        selectWhiteBalance(Camera.Parameters.WHITE_BALANCE_DAYLIGHT);
    }

    private void onCloudyDaylightClick(View v) {
        selectWhiteBalance(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT);
    }

    private void onTwilightClick(View v) {
        selectWhiteBalance(Camera.Parameters.WHITE_BALANCE_TWILIGHT);
    }

    private void onShadeClick(View v) {
        selectWhiteBalance(Camera.Parameters.WHITE_BALANCE_SHADE);
    }

    private void onPopupDismissed() {
        onPopupStateChanged();
    }


    /**
     * The popup is closed first whatever the result; postValue hands the value to the main thread,
     * so observers see it later rather than during this call.
     */
    private void selectWhiteBalance(String white_balance) {
        popupWindow.dismiss();
        if (supportedWhiteBalance.contains(white_balance))
            viewModel.getWhiteBalance().postValue(white_balance);
        else //not support current white balance
            Toast.makeText(activity, R.string.vecamera_wb_un_support, Toast.LENGTH_SHORT).show();
    }

    public void show2(Activity activity, View anchor, CameraViewModel model) {
        this.activity = activity;
        this.viewModel = model;
        String currentWhiteBalance = RecorderCore.getWhiteBalance();
        supportedWhiteBalance = RecorderCore.getSupportedWhiteBalance();
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View view = inflater.inflate(R.layout.vecamera_menu_pop_white_balance, null);
        // With no supported list nothing is hidden and no click listener is attached, so tapping a
        // mode only moves the radio check.
        if (supportedWhiteBalance != null) {
            View rbAuto = view.findViewById(R.id.rbAuto);
            // Every button follows the same rule: wired when its mode is supported, otherwise set
            // to GONE so it takes no space in the layout.
            if (supportedWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_AUTO))
                rbAuto.setOnClickListener(this::onAutoClick);
            else
                rbAuto.setVisibility(View.GONE);

            View rbincandescent = view.findViewById(R.id.rbincandescent);
            if (supportedWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_INCANDESCENT))
                rbincandescent.setOnClickListener(this::onIncandescentClick);
            else
                rbincandescent.setVisibility(View.GONE);

            View rbfluorescent = view.findViewById(R.id.rbfluorescent);
            if (supportedWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_FLUORESCENT))
                rbfluorescent.setOnClickListener(this::onFluorescentClick);
            else
                rbfluorescent.setVisibility(View.GONE);

            View rbwarm_fluorescent = view.findViewById(R.id.rbwarm_fluorescent);
            if (supportedWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT))
                rbwarm_fluorescent.setOnClickListener(this::onWarmFluorescentClick);
            else
                rbwarm_fluorescent.setVisibility(View.GONE);


            View rbdaylight = view.findViewById(R.id.rbdaylight);
            if (supportedWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_DAYLIGHT))
                rbdaylight.setOnClickListener(this::onDaylightClick);
            else
                rbdaylight.setVisibility(View.GONE);


            View rbcloudy_daylight = view.findViewById(R.id.rbcloudy_daylight);
            if (supportedWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT))
                rbcloudy_daylight.setOnClickListener(this::onCloudyDaylightClick);
            else
                rbcloudy_daylight.setVisibility(View.GONE);

            View rbtwilight = view.findViewById(R.id.rbtwilight);
            if (supportedWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_TWILIGHT))
                rbtwilight.setOnClickListener(this::onTwilightClick);
            else
                rbtwilight.setVisibility(View.GONE);


            View rbShade = view.findViewById(R.id.rbShade);
            if (supportedWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_SHADE))
                rbShade.setOnClickListener(this::onShadeClick);
            else
                rbShade.setVisibility(View.GONE);

        }
        // Any current mode not matched below, including null, falls back to checking Auto.
        RadioGroup wb_radioGroup = view.findViewById(R.id.rgWhiteBalance);
        if (Camera.Parameters.WHITE_BALANCE_AUTO.equals(currentWhiteBalance)) {
            wb_radioGroup.check(R.id.rbAuto);
        } else if (Camera.Parameters.WHITE_BALANCE_INCANDESCENT.equals(currentWhiteBalance)) {
            wb_radioGroup.check(R.id.rbincandescent);
        } else if (Camera.Parameters.WHITE_BALANCE_FLUORESCENT.equals(currentWhiteBalance)) {
            wb_radioGroup.check(R.id.rbfluorescent);
        } else if (Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT.equals(currentWhiteBalance)) {
            wb_radioGroup.check(R.id.rbwarm_fluorescent);
        } else if (Camera.Parameters.WHITE_BALANCE_DAYLIGHT.equals(currentWhiteBalance)) {
            wb_radioGroup.check(R.id.rbdaylight);
        } else if (Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT.equals(currentWhiteBalance)) {
            wb_radioGroup.check(R.id.rbcloudy_daylight);
        } else if (Camera.Parameters.WHITE_BALANCE_TWILIGHT.equals(currentWhiteBalance)) {
            wb_radioGroup.check(R.id.rbtwilight);
        } else if (Camera.Parameters.WHITE_BALANCE_SHADE.equals(currentWhiteBalance)) {
            wb_radioGroup.check(R.id.rbShade);
        } else {
            wb_radioGroup.check(R.id.rbAuto);
        }
        // Focusable, so it takes key events such as Back; with outside touch enabled, a touch
        // outside dismisses it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set, which older platform levels need before outside touches
        // dismiss a popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        int i[] = new int[2];
        anchor.getLocationInWindow(i);

        // With TOP|RIGHT gravity, x is measured from the window's right edge and y from its top:
        // if 50 dp and 20 dp come to 150 and 60 px, an anchor at y = 300 px puts the popup's top
        // at 240 px, 150 px in from the right.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, CoreUtils.dpToPixel(50), i[1] - CoreUtils.dpToPixel(20));
        // Both a selection and an outside touch dismiss the popup and so reach
        // onPopupStateChanged.
        popupWindow.setOnDismissListener(this::onPopupDismissed);
        onPopupStateChanged();
    }

    /**
     * Empty here; called once after showing and again on each dismissal.
     */
    public void onPopupStateChanged() {}
}
