/*
 * Hosts a PipTextFragment that edits the text of a CollageInfo and returns the result to the
 * caller. start puts the CollageInfo and an edit flag into the Intent and opens the screen for a
 * result. onCreate reads them back and connects the fragment's callback to finishWithResult, which
 * returns the text and the list with RESULT_OK. The close button asks for confirmation, then shows
 * a drafting loader and leaves through onBackPressed, where the fragment can handle the back press
 * first.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.fragment.pipText.PipTextFragment;
import com.pelvovik.fragment.pipText.PipTextRootBaseFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.LoadingDialog;

import java.util.ArrayList;

import app.media.DialogUtils;

public class PipSubtitleActivity extends BaseActivity {

    private PipTextFragment textFragment;
    private LoadingDialog loadingDialog;

    /**
     * context must be an Activity, because it is cast both to start for a result and to apply the
     * fade transition.
     */
    public static void start(Context context, CollageInfo collageInfo, boolean showList, int requestCode) {
        Intent intent = new Intent(context, PipSubtitleActivity.class);
        intent.putExtra("intent_extra_collections", collageInfo);
        intent.putExtra("edit", showList);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onBackPressed() {
        PipTextRootBaseFragment fragment = textFragment;
        if (fragment != null) {
            // A nonzero return from the fragment means it handled back itself, so the activity
            // stays open.
            if (fragment.onBackPressed2() != 0) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_subtitle);
        CollageInfo collageInfo = getIntent().getParcelableExtra("intent_extra_collections");
        // Without a CollageInfo extra there is nothing to edit, so the screen closes at once; the
        // edit flag defaults to true when absent.
        if (collageInfo == null) {
            finish();
            return;
        }
        boolean editMode = getIntent().getBooleanExtra("edit", true);
        textFragment = PipTextFragment.newInstance(collageInfo, editMode);
        textFragment.setCallback((text, list) -> finishWithResult(text, list));
        replaceFragment(R.id.fragment, textFragment);

        findView(R.id.btnClose).setOnClickListener(this::onCloseClick);
        // The export button is hidden on this screen.
        findView(R.id.btnExport).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog shown by onExitConfirmed is dismissed here, so it does not stay on
        // screen after the activity is destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void finishWithResult(String text, ArrayList list) {
        Intent data = new Intent();
        data.putExtra("extra_pip_text", text);
        data.putParcelableArrayListExtra("extra_pip_text_list", list);
        setResult(RESULT_OK, data);
        finish();
    }

    private void onCloseClick(View v) {
        showExitDialog();
    }

    private void showExitDialog() {
        // Cancel only dismisses. Sure dismisses, shows the drafting loader and then backs out
        // through onBackPressed, so the fragment still gets its back handling.
        Dialog dialog = DialogUtils.createDialog(this,
                getString(R.string.dialog_tips),
                getString(R.string.vemultitrack_exit_without_save),
                getString(R.string.cancel),
                R.color.confirm_exits,
                (dialog1, which) -> dismissDialog(dialog1, which),
                getString(R.string.sure),
                R.color.cancel,
                (dialog1, which) -> onExitConfirmed(dialog1, which),
                false,
                null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        showLoading(getString(R.string.vemultitrack_isDrafting));
        onBackPressed();
    }

    private void showLoading(String message) {
        // Created on first use and then reused; the user cannot cancel it, and later calls only
        // show it again and update its message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(message);
    }
}
