/*
 * Shows a confirm pop-up with a title, a message, a cancel button and a confirm button, sized to
 * three quarters of the screen width. showAlert shows the dialog first, which runs onCreate to
 * inflate the layout and find the views, and only then fills in the text. Both buttons route
 * through handleButtonClick, which dismisses the dialog and then calls whichever listener was
 * registered with setPositiveButton or setNegativeButton.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.vecore.base.lib.utils.CoreUtils;

public class ClearAlertDialog extends Dialog {


    public ClearAlertDialog(@NonNull Context context) {
        super(context, R.style.vemultitrack_dialog);
    }

    private DialogInterface.OnClickListener positiveListener;

    private DialogInterface.OnClickListener negativeListener;

    /**
     * Any value other than BUTTON_POSITIVE or BUTTON_NEGATIVE is ignored. For those two buttons
     * the dialog is dismissed before the listener runs, and with no listener set the tap only
     * closes the dialog.
     */
    protected void handleButtonClick(int whichButton) {
        if (whichButton == BUTTON_POSITIVE) {
            dismiss();
            if (positiveListener != null) {
                positiveListener.onClick(this, whichButton);
            }
        } else if (whichButton == BUTTON_NEGATIVE) {
            dismiss();
            if (negativeListener != null) {
                negativeListener.onClick(this, whichButton);
            }
        }
    }

    public void setPositiveButton(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeButton(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }


    /**
     * These stay null until onCreate runs, which happens on the first show().
     */
    TextView titleView;
    TextView messageView;
    TextView sureButton;

    public static ClearAlertDialog showAlert(Context context, String title, String msg, String sure) {
        ClearAlertDialog dialog = new ClearAlertDialog(context);
        // show() must come before the setText calls, because it triggers onCreate, which assigns
        // the view fields used below.
        dialog.show();
        dialog.titleView.setText(title);
        dialog.messageView.setText(msg);
        dialog.sureButton.setText(sure);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.vemultitrack_dialog_clear_layout, null);
        setContentView(contentView);
        titleView = (TextView) findViewById(R.id.tvTitle);
        messageView = (TextView) findViewById(R.id.tvMsg);
        findViewById(R.id.tvCancel).setOnClickListener(v -> onCancelClick(v));
        sureButton = (TextView) findViewById(R.id.tvSure);
        sureButton.setOnClickListener(v -> onSureClick(v));
        Window window = getWindow();
        DisplayMetrics dm = CoreUtils.getMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window takes 75% of the metrics width, so a 1080-pixel-wide screen gives an
        // 810-pixel dialog.
        lp.width = (int) (dm.widthPixels * 0.75);
        lp.gravity = Gravity.CENTER_VERTICAL;
        window.setAttributes(lp);
    }

    private void onCancelClick(View view) {
        handleButtonClick(BUTTON_NEGATIVE);
    }

     private void onSureClick(View view) {
        handleButtonClick(BUTTON_POSITIVE);
    }
}
