/*
 * Keeps two static slots. One holds the loading dialog, which showLoading replaces after
 * dismissing the previous one. The other holds the current dialog: alerts, list pickers and
 * progress dialogs are recorded there through keep(), so dismissDialog can close them from any
 * screen. Most public methods are aliases that forward to a few core builders: showLoading,
 * createDialog, createListDialog, showProgressDialog and showMessage. The create methods return
 * dialogs without showing them, and most show methods show them. All of these touch views, so they
 * belong on the main thread.
 */
package app.media;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.ui.dialog.DubbingDialog;

/**
 * The editors' dialogs: one loading dialog at a time (shown, hidden and dismissed from anywhere),
 * two-button alerts, list pickers, progress dialogs and toasts.
 */
public final class DialogUtils {

    /** Told when the Cancel button of a list dialog is pressed. */
    public interface CancelCallback {
        void cancel();
    }

    /**
     * Filled by showLoading and emptied by dismissLoading, so at most one loading dialog is
     * tracked at a time.
     */
    private static Dialog loadingDialog;
    /**
     * Filled by keep(). A newer dialog replaces the reference without closing the older one, which
     * dismissDialog can then no longer reach.
     */
    private static Dialog currentDialog;

    private DialogUtils() {
    }

    private static Dialog keep(Dialog dialog) {
        // Only the reference is stored; the dialog is neither shown nor dismissed here.
        currentDialog = dialog;
        return dialog;
    }

    // ---- loading

    public static Dialog showLoading(Context context, String message) {
        // Not cancelable and with no cancel listener, so only dismissLoading or one of its aliases
        // closes it.
        return showLoading(context, message, false, null);
    }

    public static Dialog showLoading(Context context, int messageRes) {
        return showLoading(context, context.getString(messageRes));
    }

    public static Dialog showLoading(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // The loading dialog already up is dismissed first, so two calls in a row leave one dialog
        // on screen, not two.
        dismissLoading();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Indeterminate: a spinner with no progress value.
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        // A touch outside never closes it, even when cancelable is true; then only the back key
        // cancels it and calls cancelListener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        loadingDialog = dialog;
        return dialog;
    }

    public static Dialog showLoadingRes(Context context, int messageRes) {
        return showLoading(context, messageRes);
    }

    public static Dialog showLoadingDialog(Context context, int messageRes) {
        return showLoading(context, messageRes);
    }

    public static Dialog showLoadingDialog(Context context, int messageRes, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return showLoading(context, context.getString(messageRes), cancelable, cancelListener);
    }

    /** A spinning image on its own, not kept as the loading dialog. */
    public static Dialog createLoadingDialog(Context context, int imageRes) {
        // Neither shown nor stored in a slot, so dismissLoading does not reach it; the caller
        // shows and dismisses it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setIndeterminateDrawable(context.getDrawable(imageRes));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            try {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (IllegalArgumentException ignored) {
                // its window is gone already
            }
            // The slot is cleared even when the dialog was already hidden, so the next call does
            // nothing.
            loadingDialog = null;
        }
    }

    public static void hideLoading() {
        dismissLoading();
    }

    public static void dismissLoadingDialog() {
        dismissLoading();
    }

    /**
     * Reports nothing itself; a failed load only closes the loading dialog.
     */
    public static void showLoadFailed() {
        dismissLoading();
    }

    /**
     * The view being ready ends the loading dialog.
     */
    public static void notifyViewCreated() {
        dismissLoading();
    }

    // ---- the current dialog

    public static void dismissDialog() {
        if (currentDialog != null) {
            try {
                if (currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }
            } catch (IllegalArgumentException ignored) {
                // its window is gone already
            }
            // Cleared whether or not the dialog was showing, so later calls do nothing until
            // keep() records a new dialog.
            currentDialog = null;
        }
    }

    public static void dismiss() {
        dismissDialog();
    }

    /** Forgets the current dialog without touching it (it was dismissed by its own button). */
    public static void resetDialog() {
        // The dialog is left as it is; if it is somehow still showing, dismissDialog can no longer
        // close it.
        currentDialog = null;
    }

    public static void dismissAll() {
        // Closes both slots, loading first, and clears each.
        dismissLoading();
        dismissDialog();
    }

    // ---- alerts

    public static Dialog createDialog(Context context, String title, String message,
                                      String negativeText, int negativeColor, DialogInterface.OnClickListener negative,
                                      String positiveText, int positiveColor, DialogInterface.OnClickListener positive,
                                      boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        VeAlertDialog dialog = new VeAlertDialog(context);
        // A null or empty title is skipped, so the alert carries only its message.
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        // The button colours are colour resources; 0 takes the dialog's own.
        dialog.setNegativeButton(negativeText, negativeColor == 0 ? R.color.app_dialog_negative : negativeColor, negative);
        dialog.setPositiveButton(positiveText, positiveColor == 0 ? R.color.app_dialog_positive : positiveColor, positive);
        dialog.setCancelable(cancelable);
        // One flag governs both the back key and touches outside the dialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Recorded as the current dialog but not shown; the show variants call show() on the
        // result.
        return keep(dialog);
    }

    public static Dialog createAlertDialog(Context context, String title, String message,
                                           String negativeText, int negativeColor, DialogInterface.OnClickListener negative,
                                           String positiveText, int positiveColor, DialogInterface.OnClickListener positive,
                                           boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return createDialog(context, title, message, negativeText, negativeColor, negative,
                positiveText, positiveColor, positive, cancelable, cancelListener);
    }

    public static Dialog createAlertDialog(Context context, String title, String message,
                                           String negativeText, DialogInterface.OnClickListener negative,
                                           String positiveText, DialogInterface.OnClickListener positive) {
        // A colour of 0 for both buttons takes the dialog's own colours, and the alert is
        // cancelable with no cancel listener.
        return createDialog(context, title, message, negativeText, 0, negative, positiveText, 0, positive, true, null);
    }

    public static Dialog createConfirmDialog(Context context, String message,
                                             String negativeText, DialogInterface.OnClickListener negative,
                                             String positiveText, DialogInterface.OnClickListener positive) {
        // A null title leaves the confirmation untitled.
        return createAlertDialog(context, null, message, negativeText, negative, positiveText, positive);
    }

    public static Dialog showConfirmDialog(Context context, String title, String message,
                                           String negativeText, DialogInterface.OnClickListener negative,
                                           String positiveText, DialogInterface.OnClickListener positive) {
        return show(createAlertDialog(context, title, message, negativeText, negative, positiveText, positive));
    }

    public static Dialog showConfirmDialog(Context context, String title, String message,
                                           String negativeText, int negativeColor, DialogInterface.OnClickListener negative,
                                           String positiveText, int positiveColor, DialogInterface.OnClickListener positive,
                                           boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        return show(createDialog(context, title, message, negativeText, negativeColor, negative,
                positiveText, positiveColor, positive, cancelable, cancelListener));
    }

    public static Dialog showAlertDialog(Context context, String title, String message,
                                         String negativeText, DialogInterface.OnClickListener negative,
                                         String positiveText, DialogInterface.OnClickListener positive) {
        return showConfirmDialog(context, title, message, negativeText, negative, positiveText, positive);
    }

    public static Dialog showAlertDialog(Context context, int titleRes, int messageRes,
                                         int negativeRes, DialogInterface.OnClickListener negative,
                                         int positiveRes, DialogInterface.OnClickListener positive) {
        // text() turns a 0 resource id into null, so titleRes 0 gives an untitled alert and a 0
        // button id gives a null label.
        return showAlertDialog(context, text(context, titleRes), text(context, messageRes),
                text(context, negativeRes), negative, text(context, positiveRes), positive);
    }

    public static Dialog showDialog(Context context, int messageRes, int negativeRes, DialogInterface.OnClickListener negative,
                                    int positiveRes, DialogInterface.OnClickListener positive) {
        // The title id is 0, which text() turns into null, so the alert has no title.
        return showAlertDialog(context, 0, messageRes, negativeRes, negative, positiveRes, positive);
    }

    /**
     * The dubbing choice: start (positive) or cancel; the positive listener reads the dialog's
     * replace box (DubbingDialog.isChecked). Only the buttons close it.
     */
    public static Dialog createDubbingDialog(Context context, DialogInterface.OnClickListener positive,
                                             DialogInterface.OnClickListener negative) {
        // Not recorded by keep(), so dismissDialog does not close it, and it comes back unshown.
        DubbingDialog dialog = new DubbingDialog(context);
        dialog.setPositiveButton(positive);
        dialog.setNegativeButton(negative);
        return dialog;
    }

    private static String text(Context context, int res) {
        // 0 is never a valid resource id, and getString would throw for it, so 0 stands for no
        // text.
        return res == 0 ? null : context.getString(res);
    }

    private static Dialog show(Dialog dialog) {
        dialog.show();
        return dialog;
    }

    // ---- lists and progress

    public static Dialog createListDialog(Context context, String title, CharSequence[] items,
                                          DialogInterface.OnClickListener listener) {
        VeAlertDialog dialog = new VeAlertDialog(context);
        if (!TextUtils.isEmpty(title)) {
            // The title is set as the message, so the dialog shows it together with the list; an
            // empty title leaves just the list.
            dialog.setMessage(title);
        }
        dialog.setItems(items, listener);
        return keep(dialog);
    }

    public static Dialog showListDialog(Context context, String title, CharSequence[] items,
                                        DialogInterface.OnClickListener listener) {
        return show(createListDialog(context, title, items, listener));
    }

    public static Dialog showList(Context context, String title, CharSequence[] items,
                                  DialogInterface.OnClickListener listener) {
        return showListDialog(context, title, items, listener);
    }

    public static Dialog showItemsDialog(Context context, String title, CharSequence[] items,
                                         DialogInterface.OnClickListener listener) {
        return showListDialog(context, title, items, listener);
    }

    /**
     * With indeterminate false, the dialog is a horizontal bar from 0 to 100, so callers pass a
     * percentage: setProgress(50) on the returned ProgressDialog fills it halfway. It is kept as
     * the current dialog, so dismissDialog closes it.
     */
    public static Dialog showProgressDialog(Context context, String message, boolean indeterminate,
                                            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        if (!indeterminate) {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
        }
        dialog.setCancelable(cancelable);
        // Touches outside never close it; only the back key does, and only when cancelable is
        // true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return keep(dialog);
    }

    // ---- toasts

    public static void showMessage(Context context, String title, String message, int duration) {
        // Nothing is shown without a context or a message; a title on its own is dropped.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Title and message are joined on two lines: "Saved" and "3 clips" become "Saved\n3
        // clips".
        String text = TextUtils.isEmpty(title) ? message : title + "\n" + message;
        // Any duration other than Toast.LENGTH_LONG, such as 0 or a millisecond count like 5000,
        // gives a short toast.
        Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, int titleRes, int messageRes, int duration) {
        // A messageRes of 0 becomes null and shows nothing.
        if (context != null) {
            showMessage(context, text(context, titleRes), text(context, messageRes), duration);
        }
    }

    public static void showToast(Context context, String title, String message, int duration) {
        showMessage(context, title, message, duration);
    }

    public static void showToast(Context context, int titleRes, int messageRes, int duration) {
        showMessage(context, titleRes, messageRes, duration);
    }

    public static void showAlert(Context context, String title, String message, int duration) {
        showMessage(context, title, message, duration);
    }

    public static void showPrompt(Context context, String title, String message, int duration) {
        showMessage(context, title, message, duration);
    }

    public static void showTitledToast(Context context, String title, String message, int duration) {
        showMessage(context, title, message, duration);
    }
}
