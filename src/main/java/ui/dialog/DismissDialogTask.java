/*
 * Dismisses the dialog held by the DelayedDialog and ignores any exception from it. It does
 * nothing if no dialog has been created yet.
 */
package ui.dialog;

final class DismissDialogTask implements Runnable {

    final DelayedDialog mDelayedDialog;

    DismissDialogTask(DelayedDialog delayedDialog) {
        this.mDelayedDialog = delayedDialog;
    }

    @Override
    public final void run() {
        if (mDelayedDialog.dialog != null) {
            try {
                mDelayedDialog.dialog.dismiss();
            } catch (final Exception e) {}
        }
    }
}
