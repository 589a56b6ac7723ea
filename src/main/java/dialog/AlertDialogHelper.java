/*
 * Builds and shows a non-cancelable alert at once, then lets callers attach actions to its
 * buttons. The buttons can take actions only after show, because getButton returns them only once
 * the alert is shown.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * An alert whose buttons get their actions once it is shown, as the permission and face screens
 * chain them: showAlert(...).setPositiveButton(...).setNegativeButton(...). A button closes the
 * alert after its action.
 */
public class AlertDialogHelper extends AlertDialog {

    public AlertDialogHelper(Context context) {
        super(context);
    }

    public static AlertDialogHelper showAlert(Context context, String title, String message, String positiveText) {
        return showAlert(context, title, message, positiveText, null);
    }

    public static AlertDialogHelper showAlert(Context context, String title, String message,
                                              String positiveText, String negativeText) {
        AlertDialogHelper dialog = new AlertDialogHelper(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        // Back and outside touches don't close it, so only the buttons do.
        dialog.setCancelable(false);
        // A null listener here; bind later replaces the button's click handling so the action runs
        // before dismiss.
        dialog.setButton(BUTTON_POSITIVE, positiveText, (DialogInterface.OnClickListener) null);
        if (!TextUtils.isEmpty(negativeText)) {
            // The negative button exists only with a non-empty text; otherwise setNegativeButton
            // finds no button and does nothing.
            dialog.setButton(BUTTON_NEGATIVE, negativeText, (DialogInterface.OnClickListener) null);
        }
        dialog.show();
        return dialog;
    }

    public AlertDialogHelper setPositiveButton(DialogInterface.OnClickListener listener) {
        return bind(BUTTON_POSITIVE, listener);
    }

    public AlertDialogHelper setNegativeButton(DialogInterface.OnClickListener listener) {
        return bind(BUTTON_NEGATIVE, listener);
    }

    private AlertDialogHelper bind(int which, DialogInterface.OnClickListener listener) {
        // A missing button, such as an absent negative one, is skipped, and the helper is still
        // returned for chaining.
        if (getButton(which) != null) {
            // Replacing the view's own click listener bypasses the alert's built-in handling, so
            // dismiss is called here; a null listener just closes the alert.
            getButton(which).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(this, which);
                }
                dismiss();
            });
        }
        return this;
    }
}
