package dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.pelvovik.R;

/** Tells that a file can't be moved while there is no folder to move it to. */
public final class MoveTipDialog {

    private MoveTipDialog() {
    }

    public static void showTip(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.move_tip_no_folder)
                .setPositiveButton(R.string.sure, null)
                .show();
    }
}
