/*
 * Full-screen dialog showing the third-party import explanation layout, titled from a string
 * resource; its left arrow closes it.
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

public class IllustrateDialog extends Dialog {
    private Activity activity;

    public IllustrateDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_illustrate);
        findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_close).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.tv_title);
        // The title text comes from the activity's string resources rather than being set in the
        // layout.
        title.setText(activity.getResources().getString(R.string.vemultitrack_recorder_dialog_third_party_import));
        findViewById(R.id.iv_left).setOnClickListener(this::onCloseClicked);
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Builds and shows a new dialog on each call; no reference is kept.
     */
    public static void showIllustrate(Activity activity) {
        new IllustrateDialog(activity).show();
    }
}
