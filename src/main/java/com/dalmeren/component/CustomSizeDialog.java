/*
 * Bottom dialog where the user types a width and a height. Confirm checks both as positive
 * integers, reports them to SizeListener and closes the dialog; any failure shows a toast and
 * keeps the dialog open. init inflates the layout and wires the buttons, so setSize only works
 * after init has run.
 */
package com.dalmeren.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

import app.util2.ToastUtils2;

public class CustomSizeDialog extends BottomDialog {

    private SizeListener listener;

    private EditText widthEdit;
    private EditText heightEdit;
    private Button confirmButton;
    private Button cancelButton;

    private View contentView;

    public CustomSizeDialog(@NonNull Context context, SizeListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }


    private void initView() {
        widthEdit = contentView.findViewById(R.id.width_edit_view);
        heightEdit = contentView.findViewById(R.id.height_edit_view);
        confirmButton = contentView.findViewById(R.id.confirm);
        cancelButton = contentView.findViewById(R.id.cancel);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Width is checked before height is parsed, so width "0" shows only the width
                    // message. Blank or non-numeric text, such as "abc", throws
                    // NumberFormatException and falls through to the shared message in the catch.
                    int width = Integer.parseInt(widthEdit.getText().toString());
                    if (width <= 0) {
                        ToastUtils2.showShort(getContext(), "请输入正确的宽度");
                        return;
                    }
                    int height = Integer.parseInt(heightEdit.getText().toString());
                    if (height <= 0) {
                        ToastUtils2.showShort(getContext(), "请输入正确的高度");
                        return;
                    }
                    // The listener runs before the dialog closes; with a null listener, the dialog
                    // still closes.
                    if (listener != null) {
                        listener.onSizeConfirmed(width, height);
                    }
                    dismiss();
                } catch (NumberFormatException e) {
                    ToastUtils2.showShort(getContext(), "请输入正确的宽高");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Needs init() to have found the edit fields first; otherwise they are null.
     */
    public void setSize(int width, int height) {
        widthEdit.setText(width + "");
        heightEdit.setText(height + "");
    }

    @Override
    protected void init() {
        super.init();
        View v = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_custom_shape, null);
        this.setContentView(v);
        this.contentView = v;
        this.initView();
    }

    public interface SizeListener {
        void onSizeConfirmed(int width, int height);
    }
}
