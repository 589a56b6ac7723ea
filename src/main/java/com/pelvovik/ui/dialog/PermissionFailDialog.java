/*
 * Builder-made, non-cancelable pop-up shown when permissions were refused, offering to exit or to
 * grant authorization. The Builder inflates a generic alert layout, fills in the message and the
 * button labels, and routes taps to OnClickItemListener. create() wraps the view in a transparent
 * dialog at 80% of the screen width. The dialog never dismisses itself, so the listener's owner
 * must close it.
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
import android.widget.Button;
import android.widget.TextView;

import com.pelvovik.R;
import com.vecore.base.lib.utils.CoreUtils;

/**
 * 权限弹窗
 */
public class PermissionFailDialog extends Dialog {

    private PermissionFailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final Context context;
        private final View contentView;
        private OnClickItemListener listener;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.veuisdk_alert_dialog, null);
            initView();
        }

        private void initView() {
            TextView tvMessage = contentView.findViewById(R.id.tvMessage);
            tvMessage.setText(context.getString(R.string.vemultitrack_dialog_message_permission));
            // The button with the positive id is labelled exit and reports onCancel. The
            // negative-id button below asks for authorization and reports onSure.
            Button exit = contentView.findViewById(R.id.btnPositive);
            exit.setText(context.getString(R.string.vemultitrack_exit));
            exit.setOnClickListener(this::onCancelClick);
            Button authorization = contentView.findViewById(R.id.btnNegative);
            authorization.setText(context.getString(R.string.vecamera_authorization));
            authorization.setOnClickListener(this::onSureClick);
        }

        /**
         * With no listener set, the tap is ignored and the dialog stays open.
         */
        private void onCancelClick(View view) {
            if (listener != null) {
                listener.onCancel();
            }
        }

        private void onSureClick(View view) {
            if (listener != null) {
                listener.onSure();
            }
        }

        public PermissionFailDialog create() {
            PermissionFailDialog dialog = new PermissionFailDialog(context, R.style.dialog_style);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // Width is fixed at 80% of the metrics width, for example 864 pixels on a
                // 1080-pixel screen, and the height wraps the content.
                window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            // Neither the back key nor an outside touch closes it, so the user must pick one of
            // the two buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        public Builder setListener(OnClickItemListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public interface OnClickItemListener {

        void onSure();

        void onCancel();
    }
}
