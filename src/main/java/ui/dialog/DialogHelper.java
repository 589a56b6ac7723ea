/*
 * Builds and shows an AlertDialog with a title, a message and up to two buttons. The dialog cannot
 * be closed by touching outside it or by pressing Back.
 */
package ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public final class DialogHelper {

    private static boolean positiveOnRight = true;

    /**
     * 创建并显示 Dialog.
     */
    public static Dialog createDialog(Context context, String title, String msg, String positiveText,
     DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // positiveOnRight is true and nothing in this class changes it. So the negative text fills
        // the builder's positive slot and the positive text fills its negative slot, which swaps
        // their on-screen sides. A null or empty text leaves that button out.
        if (positiveOnRight) {
            if (!TextUtils.isEmpty(negativeText)) {
                builder.setPositiveButton(negativeText, negativeListener);
            }
            if (!TextUtils.isEmpty(positiveText)) {
                builder.setNegativeButton(positiveText, positiveListener);
            }
        } else {
            if (!TextUtils.isEmpty(positiveText)) {
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
        }

        builder.setTitle(title);
        builder.setMessage(msg);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new BackKeyListener());
        // Any error from show() is swallowed and the dialog is still returned, so the caller may
        // get a dialog that is not showing.
        try {
            dialog.show();
        } catch (Throwable e) {}
        return dialog;
    }
}
