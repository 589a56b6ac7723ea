/*
 * Keeps the editing screens' dialogs: one static loading dialog, alert and message dialogs with up
 * to two buttons, a one-button tip dialog, progress dialogs and toasts. Each loading call first
 * closes the loading dialog shown before, then builds, shows and stores the new one, and any
 * dismiss call closes whatever is stored. Alert, message, tip and progress dialogs are not stored,
 * so only the caller can close them. Alert and message dialogs come back unshown, apart from the
 * two seven-argument shortcuts, while tip and progress dialogs are shown before they are returned.
 */
package com.dalrivio.publik.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivio.publik.R;
import com.dalrivio.publik.ui.LoadingDialog2;
import com.dalrivio.publik.ui.UiHelper;

/**
 * Dialogs of the editing screens: one loading dialog at a time (shown, then dismissed by any of the
 * dismiss calls), confirm and message dialogs with up to two buttons, and progress dialogs.
 */
public class DialogUtils {

    /**
     * Static, so a loading dialog shown from one screen is closed by a dismiss call made from any
     * other; it holds null when none is shown.
     */
    private static Dialog loadingDialog;

    private DialogUtils() {
    }

    // ---- the one loading dialog

    public static Dialog showLoading(Context context, int messageRes) {
        // Every loading variant ends in the private builder, with no back-key cancel and no cancel
        // listener unless given.
        return showLoadingDialog(context, messageRes, false, null);
    }

    public static Dialog showLoadingDialog(Context context, int messageRes) {
        return showLoadingDialog(context, messageRes, false, null);
    }

    /**
     * The text is used as it is, with no resource lookup.
     */
    public static Dialog showLoading(Context context, String message) {
        return showLoadingDialog(context, message, false, null);
    }

    /** Replaces any loading dialog shown before; cancelListener hears a cancel by back key. */
    public static Dialog showLoadingDialog(Context context, int messageRes, boolean cancelable,
                                           DialogInterface.OnCancelListener cancelListener) {
        // The resource is looked up here because getString needs a context; a null context gives a
        // null message, and the builder then returns null before the message is used.
        return showLoadingDialog(context, context == null ? null : context.getString(messageRes), cancelable, cancelListener);
    }

    private static Dialog showLoadingDialog(Context context, CharSequence message, boolean cancelable,
                                            DialogInterface.OnCancelListener cancelListener) {
        // Closing the old dialog first keeps at most one loading dialog open, and it runs even
        // when no new dialog can be shown, so a call with a null or finishing context still leaves
        // none open.
        dismissDialog();
        // No dialog is built for a null context or for an activity that is already finishing, and
        // null comes back, so callers must allow a null result.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.vepub_dialog_loading, null);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);
        dialog.setContentView(view);
        // cancelable decides only the back key, because the next line stops a touch outside from
        // ever cancelling the loading dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        // The dialog is stored only once show() has returned, so a failing show leaves no stored
        // dialog.
        loadingDialog = dialog;
        return dialog;
    }

    public static void dismissDialog() {
        // The field is cleared before dismissing, so a second dismiss call finds nothing, and a
        // dismiss that throws still leaves no old dialog behind.
        Dialog dialog = loadingDialog;
        loadingDialog = null;
        // A dialog already closed by a back-key cancel is not showing, so it is only forgotten,
        // not dismissed again.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                // the window went away with its activity
            }
        }
    }

    /**
     * dismissLoading, dismissLoadingDialog and dismiss each do nothing but call dismissDialog.
     */
    public static void dismissLoading() {
        dismissDialog();
    }

    public static void dismissLoadingDialog() {
        dismissDialog();
    }

    public static void dismiss() {
        dismissDialog();
    }

    // ---- two-button dialogs, built and left to the caller to show

    /**
     * A dialog with a title, a message, a negative and a positive button; a button whose text is
     * empty is left out.
     */
    public static AlertDialog createAlertDialog(Context context, String title, String message,
                                                String negativeText, DialogInterface.OnClickListener negative,
                                                String positiveText, DialogInterface.OnClickListener positive,
                                                boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // TextUtils.isEmpty counts null and "" alike, so a null title, negative text or positive
        // text leaves that part out.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negative);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positive);
        }
        builder.setCancelable(cancelable);
        builder.setOnCancelListener(cancelListener);
        AlertDialog dialog = builder.create();
        // A touch outside follows cancelable, so a dialog that the back key can't close can't be
        // closed by a touch outside either.
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /**
     * createDialog, this nine-argument showAlertDialog, showConfirmDialog and nine-argument
     * showDialog each return the built dialog unshown, and the caller must call show().
     */
    public static AlertDialog createDialog(Context context, String title, String message,
                                           String negativeText, DialogInterface.OnClickListener negative,
                                           String positiveText, DialogInterface.OnClickListener positive,
                                           boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return createAlertDialog(context, title, message, negativeText, negative, positiveText, positive,
                cancelable, cancelListener);
    }

    public static AlertDialog showAlertDialog(Context context, String title, String message,
                                              String negativeText, DialogInterface.OnClickListener negative,
                                              String positiveText, DialogInterface.OnClickListener positive,
                                              boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return createAlertDialog(context, title, message, negativeText, negative, positiveText, positive,
                cancelable, cancelListener);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                String negativeText, DialogInterface.OnClickListener negative,
                                                String positiveText, DialogInterface.OnClickListener positive,
                                                boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return createAlertDialog(context, title, message, negativeText, negative, positiveText, positive,
                cancelable, cancelListener);
    }

    public static AlertDialog showDialog(Context context, String title, String message,
                                         String negativeText, DialogInterface.OnClickListener negative,
                                         String positiveText, DialogInterface.OnClickListener positive,
                                         boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return createAlertDialog(context, title, message, negativeText, negative, positiveText, positive,
                cancelable, cancelListener);
    }

    /**
     * Always cancelable, by back key and by a touch outside, with no cancel listener.
     */
    public static AlertDialog buildAlertDialog(Context context, String title, String message,
                                               String negativeText, DialogInterface.OnClickListener negative,
                                               String positiveText, DialogInterface.OnClickListener positive) {
        return createAlertDialog(context, title, message, negativeText, negative, positiveText, positive,
                true, null);
    }

    // ---- two-button dialogs, shown at once

    public static AlertDialog showAlertDialog(Context context, String title, String message,
                                              String negativeText, DialogInterface.OnClickListener negative,
                                              String positiveText, DialogInterface.OnClickListener positive) {
        AlertDialog dialog = buildAlertDialog(context, title, message, negativeText, negative, positiveText, positive);
        // This seven-argument form shows the dialog before returning it, and showDialog below does
        // the same through it.
        dialog.show();
        return dialog;
    }

    public static AlertDialog showDialog(Context context, String title, String message,
                                         String negativeText, DialogInterface.OnClickListener negative,
                                         String positiveText, DialogInterface.OnClickListener positive) {
        return showAlertDialog(context, title, message, negativeText, negative, positiveText, positive);
    }

    /**
     * A message dialog whose message lines up by gravity; the hint text names the positive button.
     * title, then message; subMessage shows under it when not empty.
     */
    public static AlertDialog createMessageDialog(Context context, String title, String message,
                                                  String subMessage, String negativeText,
                                                  DialogInterface.OnClickListener negative,
                                                  String positiveText, DialogInterface.OnClickListener positive,
                                                  boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                                                  int gravity) {
        // For example, message "Delete?" and subMessage "Can't undo" give "Delete?" and "Can't
        // undo" on two lines, while an empty subMessage leaves message alone.
        String text = TextUtils.isEmpty(subMessage) ? message : message + "\n" + subMessage;
        // The message passed on is null because the text goes into a TextView of its own, which
        // lets gravity and padding apply to it.
        AlertDialog dialog = createAlertDialog(context, title, null, negativeText, negative, positiveText,
                positive, cancelable, cancelListener);
        TextView view = new TextView(context);
        // 20 dp in pixels: at a density of 3.0 the padding is 60 px on the left, top and right,
        // with 0 at the bottom.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, 0);
        // A gravity of 0 counts as not given and centres the text.
        view.setGravity(gravity == 0 ? Gravity.CENTER : gravity);
        view.setText(text);
        // The view is set on the dialog that is returned unshown, so it is already in place when
        // the caller shows it.
        dialog.setView(view);
        return dialog;
    }

    public static AlertDialog showMessageDialog(Context context, String title, String message,
                                                String subMessage, String negativeText,
                                                DialogInterface.OnClickListener negative,
                                                String positiveText, DialogInterface.OnClickListener positive,
                                                boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                                                int gravity) {
        return createMessageDialog(context, title, message, subMessage, negativeText, negative, positiveText,
                positive, cancelable, cancelListener, gravity);
    }

    /** A shown dialog with a message and one button that closes it and tells the listener. */
    public static AlertDialog showTipDialog(Context context, int messageRes, View.OnClickListener onClose) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (onClose != null) {
                        // The listener gets a null view, so it can't rely on its argument.
                        onClose.onClick(null);
                    }
                })
                .create();
        // Unlike the alert builders, the tip dialog is shown here.
        dialog.show();
        return dialog;
    }

    // ---- progress dialogs

    public static LoadingDialog2 showProgressDialog(Context context, String message, boolean indeterminate,
                                                    boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog2 dialog = new LoadingDialog2(context, message);
        // Cancelable and the cancel listener are set before show(), so they are in force from the
        // moment it appears.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        // The max is set, to 1, only when indeterminate is true, and only after the dialog is
        // shown.
        if (indeterminate) {
            dialog.setMax(1);
        }
        return dialog;
    }

    public static LoadingDialog2 showExportProgressDialog(Context context, String message, boolean indeterminate,
                                                          boolean cancelable,
                                                          DialogInterface.OnCancelListener cancelListener) {
        return showProgressDialog(context, message, indeterminate, cancelable, cancelListener);
    }

    /** A download progress dialog; showCancel adds a cancel button that tells cancelClick. */
    public static UiHelper showProgressDialog(Context context, String message, boolean indeterminate,
                                              boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                                              boolean showCancel, View.OnClickListener cancelClick) {
        // showCancel and cancelClick go to the dialog when it is made, and it is then set up and
        // shown like LoadingDialog2 above.
        UiHelper dialog = new UiHelper(context, message, showCancel, cancelClick);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        if (indeterminate) {
            dialog.setMax(1);
        }
        return dialog;
    }

    // ---- toasts

    public static void showShortToast(Context context, int messageRes) {
        // A null context shows no toast and raises no error.
        if (context != null) {
            Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
        }
    }

    /** A toast of messageRes; titleRes, when not 0, comes first. duration as Toast's. */
    public static void showMessage(Context context, int titleRes, int messageRes, int duration) {
        if (context == null) {
            return;
        }
        // For example, titleRes 0 shows only the message, while a title resource puts its text on
        // the line above the message.
        String text = context.getString(messageRes);
        if (titleRes != 0) {
            text = context.getString(titleRes) + "\n" + text;
        }
        // Any duration except LENGTH_LONG, such as 5, becomes LENGTH_SHORT, so makeText only ever
        // gets one of its two lengths.
        Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
