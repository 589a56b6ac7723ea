/*
 * Displays a bottom sheet of sharing and export choices: export as text, export as Word, share
 * audio and share video. showDialog stores the ShareListener and shows the dialog, and onCreate
 * inflates the layout, wires one handler per option and styles the window. Each option calls its
 * listener method first and then dismisses. The close icon and the spacer view only dismiss, and
 * the dialog stays cancelable.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.vecore.base.lib.utils.CoreUtils;

import app.media.TimeUtils;

public class ShareDialog2 extends Dialog {

    private ShareListener listener;
    private Activity activity;

    public ShareDialog2(@NonNull  Activity context) {
        super(context);
        activity = context;
    }

    public static void showDialog(Activity activity, ShareListener listener) {
        ShareDialog2 dialog = new ShareDialog2(activity);
        dialog.listener = listener;
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_file_library_share);
        TextView tvTitle=findViewById(R.id.tv_title);
        tvTitle.setText(activity.getResources().getString(R.string.vemultitrack_recorder_dialog_share));
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.tv_export_texts).setOnClickListener(this::onExportTextClick);
        findViewById(R.id.tv_export_word).setOnClickListener(this::onExportWordClick);
        findViewById(R.id.tv_stare_audio).setOnClickListener(this::onShareAudioClick);
        findViewById(R.id.tv_stare_video).setOnClickListener(this::onShareVideoClick);
        View view=findViewById(R.id.view);
        // This view does two jobs: tapping it closes the sheet, and its bottom margin is adjusted
        // below for the navigation bar.
        view.setOnClickListener(this::onBackgroundClick);
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) view.getLayoutParams();
        // The margin is 55 dp when a navigation bar is present and 10 dp otherwise.
        // setLayoutParams then applies the changed params to the view.
        if (TimeUtils.hasNavigationBar(activity)){
            lp.bottomMargin= CoreUtils.dpToPixel(55);
        }else{
            lp.bottomMargin= CoreUtils.dpToPixel(10);
        }
        view.setLayoutParams(lp);
        // The transparent background lets the layout's own drawing show through. Full width with
        // wrap-content height and bottom gravity pin the content to the screen's lower edge. The
        // menu animation style is applied when the sheet shows and when it is dismissed.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.vemultitrack_menu_anim);
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Every option handler calls the listener without a check, so showDialog must be given a
     * non-null ShareListener.
     */
    private void onExportTextClick(View view) {
        listener.onExportText();
        dismiss();
    }

    private void onExportWordClick(View view) {
        listener.onExportWord();
        dismiss();
    }

    private void onShareAudioClick(View view) {
        listener.onShareAudio();
        dismiss();
    }

    private void onShareVideoClick(View view) {
        listener.onShareVideo();
        dismiss();
    }

    private void onBackgroundClick(View view) {
        dismiss();
    }

    public interface ShareListener {
        void onExportText();
        void onExportWord();
        void onShareAudio();
        void onShareVideo();
    }
}
