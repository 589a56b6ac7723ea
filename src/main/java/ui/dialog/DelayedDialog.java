package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A waiting dialog that shows only when the work lasts: show asks for it after the delay, and a
 * dismiss before then means it never appears.
 */
public final class DelayedDialog {

    final Context context;
    final boolean cancelable;
    InnerDialog dialog;

    private final long delayMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ShowDialogTask showTask = new ShowDialogTask(this);

    public DelayedDialog(Context context, boolean cancelable, long delayMs) {
        this.context = context;
        this.cancelable = cancelable;
        this.delayMs = delayMs;
    }

    public void show() {
        handler.removeCallbacks(showTask);
        handler.postDelayed(showTask, delayMs);
    }

    public void dismiss() {
        handler.removeCallbacks(showTask);
        handler.post(new DismissDialogTask(this));
    }

    /** A spinner with no title. */
    final class InnerDialog extends Dialog {
        InnerDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(new ProgressBar(context));
        }
    }
}
