/*
 * Shows a delete confirmation dialog. The cancel button only closes it; the confirm button calls
 * the listener's onDelete and then closes. The layout and its views exist only once onCreate has
 * run.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.ui.R;

/**
 * 删除录音
 */


public class DeleteRecordDialog extends BaseDialog {
    private TextView cancelTv;
    private TextView confirmTv;
    private OnDeleteListener listener;

    public DeleteRecordDialog(@NonNull Context context, OnDeleteListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_delete_record);
        setMargin(68);

        cancelTv = (TextView) findViewById(R.id.text_dialog_cancel);
        confirmTv = (TextView) findViewById(R.id.text_dialog_confirm);

        cancelTv.setOnClickListener(view -> dismiss());
        // The listener runs before dismiss. It must be non-null, because the constructor stores it
        // without a check.
        confirmTv.setOnClickListener(view -> {
            listener.onDelete();
            dismiss();
        });
    }

    public interface OnDeleteListener {
        void onDelete();
    }
}
