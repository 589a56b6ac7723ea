/*
 * Full-screen dialog that reuses a title-bar layout in back-arrow mode. onCreate shows the left
 * back icon, hides the close icon, sets the third-party import title from the activity's resources
 * and wires the back icon to dismiss. showMemorandumDialog creates and shows one in a single call
 * and needs only the host activity.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;

public class MemorandumDialog extends Dialog {

    private Activity activity;

    public MemorandumDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void onBackClick(View view) {
        dismiss();
    }

    public static void showMemorandumDialog(Activity activity) {
        new MemorandumDialog(activity).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_memorandum);
        View backView = findViewById(R.id.iv_left);
        backView.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_close).setVisibility(View.GONE);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(activity.getResources().getString(R.string.vemultitrack_recorder_dialog_third_party_import));
        backView.setOnClickListener(this::onBackClick);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // MATCH_PARENT in both directions with a transparent background makes the content fill
            // the whole window instead of sitting in a framed box.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
    }
}
