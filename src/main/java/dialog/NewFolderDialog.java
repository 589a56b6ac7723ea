/*
 * Centered text-input dialog for naming a new folder, built only through showNewFolderDialog
 * because the constructor is private. It reuses RenameDialog.OnRenameListener but calls only
 * onRenamed, passing the field's text on confirm. getText is never consulted, so the field starts
 * empty. Both exits hide the soft keyboard before dismissing.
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

public class NewFolderDialog extends Dialog {

    private Activity activity;
    private EditText inputField;
    private RenameDialog.OnRenameListener listener;

    private NewFolderDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    /**
     * The keyboard is hidden through inputField before dismiss is called, while the field is still
     * shown.
     */
    private void hideKeyboardAndDismiss() {
        InputUtls.hideKeyboard(inputField);
        dismiss();
    }

    private void onCloseClick(View view) {
        hideKeyboardAndDismiss();
    }

    private void onConfirmClick(View view) {
        hideKeyboardAndDismiss();
        // Text is passed exactly as typed, so an empty or whitespace-only name reaches the
        // listener unchanged.
        listener.onRenamed(inputField.getText().toString());
    }

    public static void showNewFolderDialog(Activity activity, RenameDialog.OnRenameListener listener) {
        NewFolderDialog dialog = new NewFolderDialog(activity, R.style.dialog_style);
        dialog.listener = listener;
        // Non-cancelable: back press and outside taps do nothing, so the close icon and the
        // confirm button are the only ways out, and both hide the keyboard.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_new_folder);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(activity.getResources().getString(R.string.vemultitrack_recorder_file_library_news));
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        inputField = findViewById(R.id.et_text);
        findViewById(R.id.tv_sure).setOnClickListener(this::onConfirmClick);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }
}
