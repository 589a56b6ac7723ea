/*
 * On click, pauses the activity and shows a yes/no PromptDialog about applying the held LineInfo's
 * animation more widely. The answer is handled by an ApplyAnimCloseListener, which reads this
 * listener's activity and lineInfo fields.
 */
package com.dalmeren.donghua;

import android.view.View;

import com.dalmeren.component.PromptDialog;
import com.valnero.animation.data.LineInfo;

class ApplyAnimClickListener implements View.OnClickListener {
    final DongHuaVideoActivity activity;
    /**
     * The line whose animation is the source. It is passed as the second argument to
     * setLineAnimation whichever button is chosen.
     */
    final LineInfo lineInfo;

    ApplyAnimClickListener(DongHuaVideoActivity activity, LineInfo lineInfo) {
        this.activity = activity;
        this.lineInfo = lineInfo;
    }

    @Override
    public void onClick(final View v) {
        activity.pause();
        final PromptDialog promptDialog = new PromptDialog(activity, "是否给所有字幕设置统一动画？", new ApplyAnimCloseListener(this));

        promptDialog.setNegativeButton("否");
        promptDialog.setPositiveButton("是");
        promptDialog.show();
    }
}
