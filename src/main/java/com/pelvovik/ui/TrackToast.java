/*
 * Shows a confirm dialog before tracking starts, built through a Builder that gathers the cancel
 * flags and a listener. create builds an AlertDialog with the hint message and OK and Cancel
 * buttons, then wraps it. The button lambdas read the Builder's mListener when clicked, not when
 * created, so a later setListener on the same Builder still takes effect. The wrapper only
 * forwards show, dismiss and isShowing to the dialog.
 */
package com.pelvovik.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.pelvovik.R;

/**
 * Asks before motion tracking starts: sure starts it, cancel drops it. Both buttons only call the
 * listener; the caller dismisses the dialog.
 */
public class TrackToast {

    public interface OnLoadingListener {
        void onCancel();

        void onSure();
    }

    private final AlertDialog mDialog;

    /**
     * Private, so instances come only from Builder.create.
     */
    private TrackToast(AlertDialog dialog) {
        mDialog = dialog;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public static class Builder {

        private final Context mContext;
        /**
         * Both cancel flags default to true, so back and outside taps close the dialog unless the
         * caller turns them off.
         */
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private OnLoadingListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setListener(OnLoadingListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Each call builds a new AlertDialog, so one Builder can make several independent dialogs.
         */
        public TrackToast create() {
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setMessage(R.string.track_start_hint)
                    .setPositiveButton(android.R.string.ok, (d, which) -> {
                        // With no listener set, the click does nothing beyond the dialog's own
                        // button handling.
                        if (mListener != null) {
                            mListener.onSure();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (d, which) -> {
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                    })
                    .create();
            // Set on the built dialog because the touch-outside flag is a Dialog setting, not an
            // AlertDialog.Builder one.
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            return new TrackToast(dialog);
        }
    }
}
