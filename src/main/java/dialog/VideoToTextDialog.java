/*
 * Opens a full-screen panel for turning a video into text, with a single action that asks the
 * caller to add a video. showDialog stores the VideoToTextListener and shows the dialog. onCreate
 * sets the title, swaps the close icon for a back arrow and sizes the window to fill the screen.
 * The back arrow only dismisses, and the add-video button calls onAddVideo before dismissing.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;

public class VideoToTextDialog extends Dialog {

    private VideoToTextListener listener;

    public VideoToTextDialog(@NonNull  Activity context) {
        super(context);
    }

    public static void showDialog(Activity activity, VideoToTextListener listener) {
        VideoToTextDialog dialog = new VideoToTextDialog(activity);
        dialog.listener = listener;
        dialog.show();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_video_to_text);

        TextView tvTitle=findViewById(R.id.tv_title);
        tvTitle.setText(R.string.vemultitrack_recorder_video2text);
        // The left icon is shown and the close icon hidden, so the header's only exit is the back
        // arrow wired just below.
        findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_close).setVisibility(View.GONE);
        findViewById(R.id.iv_left).setOnClickListener(this::onBackClick);
        findViewById(R.id.tv_add_video).setOnClickListener(this::onAddVideoClick);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // Both dimensions are MATCH_PARENT, so this window fills the screen rather than
            // sitting as a strip. No navigation-bar margin or window animation is set here.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private void onBackClick(View view) {
        dismiss();
    }

    private void onAddVideoClick(View view) {
        // The listener must be non-null because it is called without a check, and it runs before
        // the panel is dismissed.
        listener.onAddVideo();
        dismiss();
    }



    public interface VideoToTextListener {
        void onAddVideo();

    }
}
