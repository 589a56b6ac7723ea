/*
 * Bottom-sheet dialog that offers four audio import sources and reports the tapped one to an
 * OnImportSourceListener. showImportAudioDialog builds the dialog, stores the listener and shows
 * it. The first show runs onCreate, which inflates the layout, binds one click handler per row and
 * sizes the window. Each source handler dismisses the dialog and then calls the matching listener
 * method, while the close icon only dismisses, so nothing is reported.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.vecore.base.lib.utils.CoreUtils;

import app.media.TimeUtils;

public class ImportAudioDialog2 extends Dialog {

    /**
     * Callbacks for the four source rows; one of them is invoked per row tap, after dismiss() has
     * been called on the dialog.
     */
    public interface OnImportSourceListener {
        void onMemoSelected();
        void onLocalFilesSelected();
        void onWeixinSelected();
        void onAlbumSelected();
    }

    private Activity activity;
    private OnImportSourceListener listener;

    public ImportAudioDialog2(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onMemoClick(View view) {
        dismiss();
        listener.onMemoSelected();
    }

    private void onLocalFilesClick(View view) {
        dismiss();
        listener.onLocalFilesSelected();
    }

    private void onVideoAlbumClick(View view) {
        dismiss();
        listener.onAlbumSelected();
    }

    private void onVideoWeixinClick(View view) {
        dismiss();
        listener.onWeixinSelected();
    }

    /**
     * Assigns the listener before showing, so it is already in place when any row is tapped.
     */
    public static void showImportAudioDialog(Activity activity, OnImportSourceListener listener) {
        ImportAudioDialog2 dialog = new ImportAudioDialog2(activity);
        dialog.listener = listener;
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_file_library_import_audio);
        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.ll_coice_memo).setOnClickListener(this::onMemoClick);
        findViewById(R.id.ll_local_files).setOnClickListener(this::onLocalFilesClick);
        findViewById(R.id.ll_video_album).setOnClickListener(this::onVideoAlbumClick);
        findViewById(R.id.ll_video_weixin).setOnClickListener(this::onVideoWeixinClick);
        // The bottom spacer gets a 55 dp bottom margin when TimeUtils.hasNavigationBar reports
        // true and 10 dp otherwise, keeping the last row clear of the bottom edge; the cast
        // requires the spacer's parent to be a LinearLayout.
        View navPlaceholder = findViewById(R.id.view);
        LinearLayout.LayoutParams navParams = (LinearLayout.LayoutParams) navPlaceholder.getLayoutParams();
        if (TimeUtils.hasNavigationBar(activity)){
            navParams.bottomMargin = CoreUtils.dpToPixel(55);
        } else {
            navParams.bottomMargin = CoreUtils.dpToPixel(10);
        }
        navPlaceholder.setLayoutParams(navParams);
        // A transparent background drops the default dialog frame, and full width, content height
        // and bottom gravity pin the content to the screen's bottom edge with the
        // vemultitrack_menu_anim window animation; getWindow can return null, hence the check.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.vemultitrack_menu_anim);
        }
    }
}
