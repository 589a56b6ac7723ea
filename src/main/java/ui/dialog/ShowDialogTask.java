/*
 * On its first run, creates the DelayedDialog's InnerDialog with the stored cancelable flag, then
 * shows it unless it is already showing. Any exception from showing is ignored.
 */
package ui.dialog;

final class ShowDialogTask implements Runnable {

    final DelayedDialog mDelayedDialog;

    ShowDialogTask(DelayedDialog delayedDialog) {
        this.mDelayedDialog = delayedDialog;
    }

    @Override
    public final void run() {
        if (mDelayedDialog.dialog == null) {
            mDelayedDialog.dialog = mDelayedDialog.new InnerDialog(mDelayedDialog.context);
            // The cancelable flag is applied only when the dialog is created, so later changes to
            // the field do not reach a dialog that already exists.
            mDelayedDialog.dialog.setCancelable(mDelayedDialog.cancelable);
        }
        try {
            if (!mDelayedDialog.dialog.isShowing()) {
                mDelayedDialog.dialog.show();
            }
        } catch (final Exception e) {
        }
    }
}
