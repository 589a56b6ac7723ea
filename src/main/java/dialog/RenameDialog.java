/*
 * Centered dialog for editing a name. It shares the new-folder layout, sets a rename title,
 * prefills the field with the listener's current text and returns the edited text through
 * onRenamed on confirm. The private constructor means instances come only from showRenameDialog,
 * which sets the listener before show(). That order matters because onCreate, run on the first
 * show, calls listener.getText().
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovik.R;
import com.vecore.base.lib.utils.InputUtls;

public class RenameDialog extends Dialog {

    /**
     * getText supplies the field's starting value; onRenamed receives the field's text when the
     * sure button is tapped, after dismiss has been called.
     */
    public interface OnRenameListener {
        void onRenamed(String newName);
        String getText();
    }

    private Activity activity;
    private OnRenameListener listener;
    private EditText inputField;

    private RenameDialog(Activity activity, int theme){
        super(activity, theme);
        this.activity = activity;
    }

    private void hideKeyboardAndDismiss() {
        InputUtls.hideKeyboard(inputField);
        dismiss();
    }

    private void onCloseClick(View view) {
        hideKeyboardAndDismiss();
    }

    private void onConfirmClick(View view) {
        hideKeyboardAndDismiss();
        listener.onRenamed(inputField.getText().toString());
    }

    public static void showRenameDialog(Activity activity, OnRenameListener listener) {
        RenameDialog dialog = new RenameDialog(activity, R.style.dialog_style);
        dialog.listener = listener;
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_new_folder);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(activity.getResources().getString(R.string.vemultitrack_recorder_dialog_rename));
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);

        inputField = findViewById(R.id.et_text);
        inputField.setText(listener.getText());
        // Moves the cursor to the end of the prefilled text, so that for "Record 1" it sits after
        // the 8th character and typing appends instead of inserting at the start.
        inputField.setSelection(inputField.getText().length());
        findViewById(R.id.tv_sure).setOnClickListener(this::onConfirmClick);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }
}
