/*
 * Adds a local file as a new action on the role unit held by an ActionSelectCallback, under a
 * fixed label, then refreshes the activity's progress bar.
 */
package com.dalmeren.donghua;

import com.dalmeren.common.BaseActivity;

class AddLocalActionTask implements BaseActivity.DecorateTask {
    final ActionSelectCallback callback;
    final Object object;

    AddLocalActionTask(ActionSelectCallback callback, Object object) {
        this.callback = callback;
        this.object = object;
    }

    @Override
    public void execute() {
        // object must be a String path; any other type fails this cast.
        String path = (String) object;
        callback.roleUnit.addAction(callback.activity, "本地素材", path);
    }

    @Override
    public void onFinish() {
        callback.activity.progressBar.refreshViews();
    }
}
