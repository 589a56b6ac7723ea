/*
 * Handles the answer from the prompt shown by ApplyAnimClickListener. It always dismisses the
 * dialog first. On confirm, it calls setLineAnimation with every LineInfo from the activity's
 * lineInfoDrawer. On decline, it passes null instead. The clicked LineInfo is the second argument
 * in both cases.
 */
package com.dalmeren.donghua;

import android.app.Dialog;

import com.dalmeren.component.PromptDialog;

class ApplyAnimCloseListener implements PromptDialog.OnCloseListener {
    final ApplyAnimClickListener clickListener;

    ApplyAnimCloseListener(ApplyAnimClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(Dialog dialog, boolean confirm) {
        dialog.dismiss();
        if (confirm) {
            clickListener.activity.setLineAnimation(clickListener.activity.lineInfoDrawer.getAllLineInfos(), clickListener.lineInfo);
        } else {
            clickListener.activity.setLineAnimation(null, clickListener.lineInfo);
        }
    }
}
