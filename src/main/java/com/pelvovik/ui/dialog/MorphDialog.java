/*
 * Builder-made, non-cancelable pop-up for morph settings with sure, close and prompt buttons. The
 * Builder inflates the layout when it is constructed and wires each button to one callback of
 * OnClickListener. create() wraps that view in a transparent, centred dialog. No button dismisses
 * the dialog itself, so closing it is left to the listener's owner.
 */
package com.pelvovik.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.vecore.base.lib.utils.CoreUtils;

/**
 * Morphing settings pop-up window
 */
public class MorphDialog extends Dialog {

    public MorphDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final Context context;
        private final View contentView;
        /**
         * Read at click time, so the listener may be set before or after create().
         */
        private OnClickListener listener;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_morph, null);
            bindEvents();
        }

        private void bindEvents() {
            contentView.findViewById(R.id.btnSure).setOnClickListener(this::onSureClick);
            contentView.findViewById(R.id.btnClose).setOnClickListener(this::onCloseClick);
            contentView.findViewById(R.id.btnPrompt).setOnClickListener(this::onPromptClick);
        }

        /**
         * Without a listener a tap does nothing and the dialog stays open; the same holds for the
         * close and prompt buttons.
         */
        private void onSureClick(View view) {
            if (listener != null) {
                listener.onSure();
            }
        }

        private void onCloseClick(View view) {
            if (listener != null) {
                listener.onCancel();
            }
        }

        private void onPromptClick(View view) {
            if (listener != null) {
                listener.onPrompt();
            }
        }

        public MorphDialog create() {
            MorphDialog dialog = new MorphDialog(context, R.style.dialog_style);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // Width depends on the SDK UI config: 30% of the screen on a pad and 60%
                // otherwise, so a 1080-pixel screen gives 324 or 648 pixels.
                if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.3), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            // Neither an outside touch nor the back key closes it, so only the buttons' listener
            // can end it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        public Builder setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public interface OnClickListener {

        void onSure();

        void onCancel();

        void onPrompt();
    }
}
