/*
 * Creates a role draw unit from a local file path and adds it to the callback's scene, then
 * refreshes the progress bar. The same fixed label is passed as both the category and the title
 * arguments. The role is 300 wide, keeps the pad's aspect ratio, and spans one second from the
 * scene's begin time.
 */
package com.dalmeren.donghua;

import com.dalmeren.common.BaseActivity;
import com.valnero.animation.widget.material.img.DongHuaRoleDrawUnit;

class AddRoleFromLocalTask implements BaseActivity.DecorateTask {
    final MaterialSelectCallback callback;
    final Object o;

    AddRoleFromLocalTask(MaterialSelectCallback callback, Object o) {
        this.callback = callback;
        this.o = o;
    }

    @Override
    public void execute() {
        // o must be a String; any other payload fails this cast.
        String path = (String) o;
        float height = 300.0f * callback.activity.drawPadView.getHeight() / callback.activity.drawPadView.getWidth();
        // The end time is 1,000,000 µs after the begin time. For example, a begin time of
        // 2,000,000 gives an end time of 3,000,000.
        DongHuaRoleDrawUnit unit = DongHuaRoleDrawUnit.createRole(callback.activity, "本地素材", 300.0f, height, "本地素材", path, callback.scene.getBeginTimeUs(), 1000 * 1000 + callback.scene.getBeginTimeUs());
        callback.scene.addDongHuaRole(unit);
    }

    @Override
    public void onFinish() {
        callback.activity.progressBar.refreshViews();
    }
}
