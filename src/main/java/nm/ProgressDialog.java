/*
 * A progress dialog built in code rather than from a layout: a horizontal row with a spinner and a
 * text view. The constructor is private, so callers go through Builder, which collects the cancel
 * options and applies them in create(). setMessage can change the text at any time after that.
 */
package nm;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small dialog with a spinner and a message that the caller updates (such as an export's percent). */
public class ProgressDialog extends Dialog {
    private final TextView messageView;

    public interface OnCancelListener {
        void onCancel();
    }

    private ProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp turned into pixels by the screen density; at density 2.0 this gives 32 px on every
        // side.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(pad, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public static class Builder {
        private final Context context;
        /**
         * Both default to true, so a dialog built without these setters is dismissed by back and
         * by a tap outside.
         */
        private boolean cancelable = true;
        private boolean cancelOnTouchOutside = true;
        private OnCancelListener onCancel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.cancelOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            this.onCancel = listener;
            return this;
        }

        public ProgressDialog create() {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            // A cancel listener is set only when one was given. The final local captures the
            // listener as it is at create time, so later builder calls don't change it.
            if (onCancel != null) {
                final OnCancelListener l = onCancel;
                dialog.setOnCancelListener(d -> l.onCancel());
            }
            return dialog;
        }
    }
}
