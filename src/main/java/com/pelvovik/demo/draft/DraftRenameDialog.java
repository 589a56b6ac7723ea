/*
 * Builds a centered rename dialog for a draft. The Builder inflates the layout once and wires the
 * confirm and close buttons to a RenameListener, and create() wraps that same view in a dialog
 * window 80% of the screen wide. setName works right after construction because the input field is
 * looked up in the constructor. The listener is read only at click time, so setListener may come
 * before or after create().
 */
package com.pelvovik.demo.draft;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.pelvovik.R;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.InputUtls;

/**
 * 草稿重命名弹窗
 */
public class DraftRenameDialog extends Dialog {

    /**
     * Private so that instances come only from Builder.create(), which applies the window size,
     * gravity and animation.
     */
    private DraftRenameDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface RenameListener {
        /**
         * 修改草稿名称
         *
         * @param name 草稿新名字
         */
        void changeName(String name);

        /**
         * 取消修改
         */
        void cancel();
    }

    public static class Builder {

        private final Context context;
        private final View rootView;
        private RenameListener listener;

        private EditText nameInput;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            // Inflated without a parent because the dialog becomes its parent in create(); layout_
            // attributes on the root tag are therefore not applied at this point.
            rootView = LayoutInflater.from(context).inflate(R.layout.dialog_draft_rename, null);
            // Runs in the constructor so that nameInput is already set when setName is called.
            initViews();
        }

        private void initViews() {
            nameInput = rootView.findViewById(R.id.etName);
            Button confirm = rootView.findViewById(R.id.btnSure);
            confirm.setOnClickListener(this::onSureClick);
            rootView.findViewById(R.id.btnClose).setOnClickListener(this::onCloseClick);
        }

        private void onSureClick(View view) {
            String name = nameInput.getText().toString();
            // Empty input is ignored silently: the keyboard stays open and the listener is not
            // called. Neither button path dismisses the dialog, so dismissal is left to the
            // listener.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            InputUtls.hideKeyboard(nameInput);
            if (listener != null) {
                listener.changeName(name);
            }
        }

        private void onCloseClick(View view) {
            if (listener != null) {
                listener.cancel();
            }
        }

        public DraftRenameDialog create() {
            DraftRenameDialog dialog = new DraftRenameDialog(context, R.style.dialog_style);
            dialog.setContentView(rootView);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // The fraction is truncated by the cast; for example, a 1080-pixel-wide screen
                // gives 864.
                int width = (int) (CoreUtils.getMetrics().widthPixels * 0.8);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            // Touching outside or pressing back cancels the dialog without calling
            // listener.cancel(), because only the close button reaches it.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            return dialog;
        }

        public Builder setListener(RenameListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setName(String name) {
            nameInput.setText(name);
            return this;
        }
    }
}
