/*
 * Shows a bottom-anchored, non-cancelable sheet that asks the user to confirm an audio-to-text
 * conversion. The static showDialog builds the dialog, stores the listener and shows it. onCreate
 * runs on that first show: it inflates the layout, wires the close and confirm buttons and styles
 * the window. Confirm reports back through TranscriptionListener and then closes the sheet, while
 * close only dismisses it.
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

public class AudioTranscriptionDialog extends Dialog {

    private TranscriptionListener listener;
    private Activity activity;

    public AudioTranscriptionDialog(@NonNull  Activity context) {
        super(context);
        activity = context;
    }

    /**
     * The listener is set before show() because the click handlers read it. setCancelable(false)
     * stops back and outside taps from dismissing, so the two buttons are the only ways out.
     */
    public static void showDialog(Activity activity, TranscriptionListener listener){
        AudioTranscriptionDialog dialog = new AudioTranscriptionDialog(activity);
        dialog.setCancelable(false);
        dialog.listener = listener;
        dialog.show();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_audio_transcription);

        TextView tvTitle=findViewById(R.id.tv_title);
        tvTitle.setText(R.string.vemultitrack_recorder_audio_convert);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.tv_sure).setOnClickListener(this::onConfirmClick);
        View view=findViewById(R.id.view);
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) view.getLayoutParams();
        // The bottom spacer gets a 55 dp margin when a navigation bar is present and 10 dp
        // otherwise. setLayoutParams below applies the changed params.
        if (TimeUtils.hasNavigationBar(activity)){
            lp.bottomMargin= CoreUtils.dpToPixel(55);
        }else{
            lp.bottomMargin= CoreUtils.dpToPixel(10);
        }
        view.setLayoutParams(lp);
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

    private void onConfirmClick(View view) {
        // The language argument is always the empty string here. The listener runs before the
        // dialog is dismissed, and it must be non-null because it is called without a check.
        listener.onConfirm("");
        dismiss();
    }

    public interface TranscriptionListener {
        void onConfirm(String language);

    }
}
