/*
 * Shows a confirmation dialog with a title, a cancel button and a confirm button. Cancel only
 * closes it; confirm first calls the listener given to the constructor and then closes. The views
 * are looked up in onCreate, so anything that touches them has to wait until the dialog has been
 * created.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

/**
 * 放弃录音
 */


public class AbandonRecordDialog extends BaseDialog {
    private OnConfirmListener listener;

    public AbandonRecordDialog(@NonNull Context context, OnConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    private TextView titleTextView;

    /**
     * Works only after onCreate has run, because titleTextView is assigned there; calling it
     * earlier throws a NullPointerException.
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_abandon_record);
        setMargin(51);

        titleTextView = (TextView) findViewById(R.id.titleTv);
        findViewById(R.id.text_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.text_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                dismiss();
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

}
