/*
 * Confirmation dialog on top of CommonConfigDialog: one constructor call passes overlay mode,
 * listener, button labels, title and body text, and the inflated ips_dialog_confirm view shows the
 * title and text above two buttons, each of which notifies the listener and then closes the
 * dialog.
 */
package com.dalmeren.ips.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

public class ConfirmDialog extends CommonConfigDialog {
    /**
     * Assigned inside createContentView() while the super constructor runs; with no initializer it
     * keeps that value, the second inflated view, which is the one added to the dialog.
     */
    private View contentView;
    public ConfirmDialog(@NonNull Context context, boolean systemOverlay, String title, String content, String leftButtonText,String rightButtonText, DialogButtonListener listener) {
        super(context);
        this.systemOverlay = systemOverlay;
        setDialogListener(listener);
        setButtonTexts(leftButtonText,rightButtonText);
        setTitleAndContent(title,content);
    }

    /**
     * Safe to read contentView here because the super constructor has already inflated and stored
     * it.
     */
    private void setTitleAndContent(String title,String content) {
        ((TextView)contentView.findViewById(R.id.tv_title)).setText(title);
        ((TextView)contentView.findViewById(R.id.tv_content)).setText(content);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button calls onLeftClick and the right button calls onRightClick with a
                // null argument, each before dismissing.
                if(v.getId()==R.id.btn_left){
                    listener.onLeftClick();
                    dismiss();
                }
                else if(v.getId()==R.id.btn_right){
                    listener.onRightClick(null);
                    dismiss();
                }
            }
        };
        findViewById(R.id.btn_left).setOnClickListener(clickListener);
        findViewById(R.id.btn_right).setOnClickListener(clickListener);
    }

    @Override
    protected View createContentView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ips_dialog_confirm, null);
        return contentView;
    }
}
