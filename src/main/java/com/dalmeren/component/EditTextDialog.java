/*
 * Collects one line of text. The setters store the title, hint and button label before the dialog
 * is shown, and onCreate applies them to dialog_edit_text. Both buttons pass the listener the
 * dialog, which button was pressed and the current text. The dialog never dismisses itself, so the
 * listener has to call dismiss.
 */
package com.dalmeren.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalmeren.ui.R;

/**
 * A one-line text field with a title and buttons. The buttons report the choice and the text to
 * the OnCloseListener, which decides whether to dismiss the dialog.
 */
public class EditTextDialog extends Dialog {

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm, String text);
    }

    private final String content;
    private final OnCloseListener listener;
    private String title;
    private String hint;
    private String positiveName;
    /**
     * When set, onCreate hides the negative button.
     */
    private boolean single;

    /**
     * The listener is called without a null check, so it has to be given. content, when not null,
     * fills the field at start.
     */
    public EditTextDialog(@NonNull Context context, String content, OnCloseListener listener) {
        super(context);
        this.content = content;
        this.listener = listener;
    }

    public EditTextDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public EditTextDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    /** One button only, reporting a confirm. */
    public EditTextDialog setSingleButton(String name) {
        this.positiveName = name;
        this.single = true;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_text);
        TextView titleView = findViewById(R.id.editTitle);
        EditText editText = findViewById(R.id.editContent);
        TextView positiveView = findViewById(R.id.editPositive);
        TextView negativeView = findViewById(R.id.editNegative);
        // An empty or unset title leaves the title view as the layout has it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        editText.setHint(hint);
        if (content != null) {
            editText.setText(content);
            // This puts the cursor after the preset text, so typing appends. For example, "abc"
            // gives a selection of 3.
            editText.setSelection(content.length());
        }
        // Without a name, the positive button keeps the layout's label.
        if (!TextUtils.isEmpty(positiveName)) {
            positiveView.setText(positiveName);
        }
        negativeView.setVisibility(single ? View.GONE : View.VISIBLE);
        // The text is read at click time, so it holds whatever the user has typed.
        positiveView.setOnClickListener(v -> listener.onClick(this, true, editText.getText().toString()));
        negativeView.setOnClickListener(v -> listener.onClick(this, false, editText.getText().toString()));
    }
}
