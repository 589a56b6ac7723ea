package com.xs.basecomponents.common;

import android.view.View;
import android.widget.TextView;

import com.solvalin.wordsaying.R;
import com.xs.basecomponents.base.BaseDialogFragment;

/**
 * A question with two answers: the text, and a left and a right button, each with its own action.
 * Set them once the dialog is shown (showNow), when its views exist.
 */
public class CommonDialogFragment extends BaseDialogFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_fragment;
    }

    private TextView find(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    public void setContentText(String text) {
        TextView view = find(R.id.common_dialog_content);
        if (view != null) {
            view.setText(text);
        }
    }

    public void setLeftButton(String text, Runnable action) {
        setButton(R.id.common_dialog_left, text, action);
    }

    public void setRightButton(String text, Runnable action) {
        setButton(R.id.common_dialog_right, text, action);
    }

    private void setButton(int id, String text, Runnable action) {
        TextView view = find(id);
        if (view != null) {
            view.setText(text);
            view.setOnClickListener(v -> action.run());
        }
    }
}
