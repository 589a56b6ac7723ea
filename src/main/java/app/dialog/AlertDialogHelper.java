package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * A shown alert whose buttons get their actions afterwards, as the permission and face screens
 * chain them: showAlert(...).setPositiveButton(...).setNegativeButton(...). A button closes the
 * alert after its action.
 */
public class AlertDialogHelper {

    private final AlertDialog dialog;

    private AlertDialogHelper(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static AlertDialogHelper showAlert(Context context, String title, String message, String positiveText) {
        return showAlert(context, title, message, positiveText, null);
    }

    public static AlertDialogHelper showAlert(Context context, String title, String message,
                                              String positiveText, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(positiveText, null);
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return new AlertDialogHelper(dialog);
    }

    public AlertDialogHelper setPositiveButton(DialogInterface.OnClickListener listener) {
        return bind(DialogInterface.BUTTON_POSITIVE, listener);
    }

    public AlertDialogHelper setNegativeButton(DialogInterface.OnClickListener listener) {
        return bind(DialogInterface.BUTTON_NEGATIVE, listener);
    }

    private AlertDialogHelper bind(int which, DialogInterface.OnClickListener listener) {
        if (dialog.getButton(which) != null) {
            dialog.getButton(which).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                dialog.dismiss();
            });
        }
        return this;
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}
