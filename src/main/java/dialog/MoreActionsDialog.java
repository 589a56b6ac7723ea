/*
 * Presents a bottom sheet of actions for a recorded file: convert to text, rename, move and
 * delete. showDialog stores the listener and the hideMoveAndConvert flag before show(), because
 * onCreate reads that flag when it builds the rows. Each row forwards to one MoreActionsListener
 * method and closes the sheet, while the close icon only dismisses. setCancelable is never called,
 * so back and outside taps also close the sheet without any callback.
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

public class MoreActionsDialog extends Dialog {

    private MoreActionsListener listener;
    private boolean hideMoveAndConvert;

    private Activity activity;

    public MoreActionsDialog(@NonNull Activity context) {
        super(context);
        activity = context;
    }

    public static void showDialog(Activity activity,boolean hideMoveAndConvert, MoreActionsListener listener) {
        MoreActionsDialog dialog = new MoreActionsDialog(activity);
        dialog.listener = listener;
        dialog.hideMoveAndConvert = hideMoveAndConvert;
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_file_library_move);
        TextView tvTitle=findViewById(R.id.tv_title);
        tvTitle.setText(activity.getResources().getString(R.string.vemultitrack_recorder_dialog_more_actions));
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.rl_convert_to_text).setOnClickListener(this::onConvertClick);
        // The hidden rows still get their click listeners, but a GONE view cannot be tapped. While
        // the flag is true, onConvertToText and onMove therefore cannot be reached from this
        // sheet.
        if (hideMoveAndConvert) {
            findViewById(R.id.rl_convert_to_text).setVisibility(View.GONE);
            findViewById(R.id.rl_move).setVisibility(View.GONE);
        }
        findViewById(R.id.rl_rename).setOnClickListener(this::onRenameClick);
        findViewById(R.id.rl_move).setOnClickListener(this::onMoveClick);
        findViewById(R.id.rl_delete).setOnClickListener(this::onDeleteClick);
        View  view=findViewById(R.id.view);
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) view.getLayoutParams();
        // The spacer margin is 55 dp with a navigation bar and 10 dp without. The value is written
        // into the LayoutParams object the view already holds.
        if (TimeUtils.hasNavigationBar(activity)){
            lp.bottomMargin= CoreUtils.dpToPixel(55);
        }else{
            lp.bottomMargin= CoreUtils.dpToPixel(10);
        }

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.vemultitrack_menu_anim);

        }
    }

    /**
     * Convert and rename dismiss before calling the listener, while move and delete call it first.
     * The sheet is therefore already closing when the convert and rename callbacks run. Every
     * handler calls the listener without a null check, so a listener must be supplied.
     */
    private void onConvertClick(View view) {
        dismiss();
        listener.onConvertToText();
    }

    private void onRenameClick(View view) {
       dismiss();
       listener.onRename();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onMoveClick(View view) {
        listener.onMove();
        dismiss();
    }

    private void onDeleteClick(View view) {
        listener.onDelete();
        dismiss();
    }


    public interface MoreActionsListener {
        void onConvertToText();
        void onRename();
        void onDelete();
        void onMove();
    }
}
