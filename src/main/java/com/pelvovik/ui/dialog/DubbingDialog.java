/*
 * Confirm pop-up for dubbing that reuses a shared toast layout, hiding its loading block and
 * showing the dubbing block with a replace checkbox. Cancel and start taps go through
 * handleButtonClick, which calls the matching listener and then cancels the dialog. isChecked
 * exposes the checkbox state so the caller can read it.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.pelvovik.R;

public class DubbingDialog extends Dialog {

    public DubbingDialog(@NonNull Context context) {
        super(context, R.style.vemultitrack_dialog);
    }

    private DialogInterface.OnClickListener positiveListener;

    private DialogInterface.OnClickListener negativeListener;

    /**
     * Unlike a plain dismiss, cancel() also fires any cancel listener set on the dialog. Here it
     * runs after the click listener, so that listener runs while the dialog is still showing.
     */
    protected void handleButtonClick(int whichButton) {
        if (whichButton == BUTTON_POSITIVE) {
            if (positiveListener != null) {
                positiveListener.onClick(this, whichButton);
            }
            cancel();
        } else if (whichButton == BUTTON_NEGATIVE) {
            if (negativeListener != null) {
                negativeListener.onClick(this, whichButton);
            }
            cancel();
        }
    }

    public void setPositiveButton(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeButton(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }
    private CheckBox replaceCheckBox;
    /**
     * The checkbox is found in onCreate, so this can be called only after the dialog has been
     * shown.
     */
    public boolean isChecked() {
        return replaceCheckBox.isChecked();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.vecommon_layout_toast, null);
        setContentView(contentView);
        ((RelativeLayout) findViewById(R.id.loading_black)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.dubbingDialog)).setVisibility(View.VISIBLE);
        replaceCheckBox = (CheckBox) findViewById(R.id.cbReplace);
        findViewById(R.id.cancel).setOnClickListener(v -> onCancelClick(v));
        findViewById(R.id.start).setOnClickListener(v -> onStartClick(v));
    }
    private void onCancelClick(View view) {
        handleButtonClick(BUTTON_NEGATIVE);
    }
    private void onStartClick(View view) {
        handleButtonClick(BUTTON_POSITIVE);
    }
}
