/*
 * Presents options as single-choice check boxes and reports the chosen position to an
 * OptionSelectListener on confirm. setOptions stores the labels and renders them, and onCreate
 * renders again once the container exists, so options may be set before or after the dialog is
 * created. Each render starts with the first box checked, and a click handler keeps exactly one
 * box checked.
 */
package com.dalmeren.component;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ScreenUtils;

import com.dalmeren.text.view.BaseDialog;
import com.dalmeren.ui.R;

import java.util.ArrayList;

public class OptionDialog extends BaseDialog implements View.OnClickListener {

    private ArrayList<String> items;
    private LinearLayout optionsContainer;
    private OptionSelectListener listener;

    public OptionDialog(@NonNull Context context, OptionSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Returns the position of the first checked box, or -1 when none is checked; after rendering
     * that happens only when there are no options.
     */
    private int getSelectedIndex() {
        int total = optionsContainer.getChildCount();
        for (int i = 0; i < total; i++) {
            CheckBox checkBox = (CheckBox) optionsContainer.getChildAt(i);
            if (checkBox.isChecked()) {
                return i;
            }
        }
        return -1;
    }

    private void renderOptions() {
        // When setOptions runs before onCreate the container is still null, so rendering waits for
        // onCreate.
        if (optionsContainer == null) {
            return;
        }
        // Old boxes are removed first, so calling setOptions again replaces the list rather than
        // appending to it.
        optionsContainer.removeAllViews();
        if (items == null || items.size() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            CheckBox checkBox = new CheckBox(getContext());
            // The tag is the boxed position, read back as the index in the click handler.
            checkBox.setTag(i);
            checkBox.setChecked(i == 0);
            checkBox.setText("   " + items.get(i));
            checkBox.setTextColor(getContext().getResources().getColorStateList(R.color.check_color));
            checkBox.setTextSize(12);
            checkBox.setButtonDrawable(R.drawable.sel_check);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = ScreenUtils.dpToPx(getContext(), 15);
            optionsContainer.addView(checkBox, params);
            // Single choice: checking one option unchecks all others
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled itself before this runs; re-checking by index
                    // means clicking the checked box leaves it checked instead of clearing the
                    // choice.
                    int index = (int) v.getTag();
                    int total = optionsContainer.getChildCount();
                    for (int j = 0; j < total; j++) {
                        CheckBox checkBoxChild = (CheckBox) optionsContainer.getChildAt(j);
                        checkBoxChild.setChecked(j == index);
                    }
                }
            });
        }


    }

    /**
     * Calling it with no arguments gives an empty list, which just clears the container.
     */
    public void setOptions(String... options) {
        items = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            items.add(options[i]);
        }
        renderOptions();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            dismiss();
        } else if (v.getId() == R.id.confirm) {
            // The listener is told even when the index is -1, but the dialog closes only for a
            // real selection.
            int index = getSelectedIndex();
            if (listener != null) {
                listener.onSelect(index);
                if (index != -1) {
                    dismiss();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_option);
        optionsContainer = findViewById(R.id.options_container);
        renderOptions();

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    public interface OptionSelectListener {
        public void onSelect(int index);
    }
}
