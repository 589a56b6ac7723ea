/*
 * Shows a message. The setters store the title and button labels before show, and onCreate applies
 * them to dialog_prompt. Each button reports confirm or cancel through close. With a listener, the
 * dialog stays open until the listener dismisses it. Without one, either button simply dismisses
 * it.
 */
package com.dalmeren.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

/**
 * A message with a title and one or two buttons. Each button reports its choice to the
 * OnCloseListener, which decides whether to dismiss the dialog.
 */
public class PromptDialog extends Dialog {

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    /**
     * Kept as CharSequence, so styled text can be shown as it is.
     */
    private final CharSequence content;
    private final OnCloseListener listener;
    private CharSequence title;
    private CharSequence positiveName;
    private CharSequence negativeName;
    /**
     * Hides the negative button. setSingleButton also sets the positive label.
     */
    private boolean single;

    public PromptDialog(@NonNull Context context, CharSequence content, OnCloseListener listener) {
        super(context);
        this.content = content;
        this.listener = listener;
    }

    public PromptDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public PromptDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public PromptDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    /** One button only, reporting a confirm. */
    public PromptDialog setSingleButton(String name) {
        this.positiveName = name;
        this.single = true;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_prompt);
        TextView titleView = findViewById(R.id.promptTitle);
        TextView messageView = findViewById(R.id.promptMessage);
        TextView positiveView = findViewById(R.id.promptPositive);
        TextView negativeView = findViewById(R.id.promptNegative);
        // An unset or empty title leaves the title view as the layout has it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        messageView.setText(content);
        // Null or empty names keep the layout's button labels.
        if (!TextUtils.isEmpty(positiveName)) {
            positiveView.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            negativeView.setText(negativeName);
        }
        negativeView.setVisibility(single ? View.GONE : View.VISIBLE);
        positiveView.setOnClickListener(v -> close(true));
        negativeView.setOnClickListener(v -> close(false));
    }

    /**
     * The listener decides whether to close, so a caller can keep the dialog up after a press.
     * Without a listener, both buttons just dismiss.
     */
    private void close(boolean confirm) {
        if (listener != null) {
            listener.onClick(this, confirm);
        } else {
            dismiss();
        }
    }
}
