/*
 * Adds a library material as an action on the role unit of the owning ActionSelectCallback, using
 * the material's title and path, then refreshes the activity's progress bar.
 */
package com.dalmeren.donghua;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.material.MaterialData;

class AddMaterialActionTask implements BaseActivity.DecorateTask {
    final ActionSelectCallback callback;
    /**
     * Set by ActionSelectCallback from a code-177 event.
     */
    final MaterialData data;

    AddMaterialActionTask(ActionSelectCallback callback, MaterialData data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void execute() {
        callback.roleUnit.addAction(callback.activity, data.getTitle(), data.getPath());
    }

    @Override
    public void onFinish() {
        callback.activity.progressBar.refreshViews();
    }
}
