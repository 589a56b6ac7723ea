/*
 * Creates a role draw unit from a library material and adds it to the callback's scene, then
 * refreshes the progress bar. The material's category, title and path go into createRole. The size
 * is 300 wide with the draw pad's aspect ratio, and the span runs for one second from the scene's
 * begin time.
 */
package com.dalmeren.donghua;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.material.MaterialData;
import com.valnero.animation.widget.material.img.DongHuaRoleDrawUnit;

class AddRoleFromMaterialTask implements BaseActivity.DecorateTask {
    final MaterialSelectCallback callback;
    final MaterialData data;

    AddRoleFromMaterialTask(MaterialSelectCallback callback, MaterialData data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void execute() {
        float height = 300.0f * callback.activity.drawPadView.getHeight() / callback.activity.drawPadView.getWidth();
        // Example: a 720x1280 pad gives a height of 300*1280/720 ≈ 533.3. A begin time of 500,000
        // µs gives an end of 1,500,000 µs.
        DongHuaRoleDrawUnit unit = DongHuaRoleDrawUnit.createRole(callback.activity, data.getCategory(), 300.0f, height, data.getTitle(), data.getPath(), callback.scene.getBeginTimeUs(), 1000 * 1000 + callback.scene.getBeginTimeUs());
        callback.scene.addDongHuaRole(unit);
    }

    @Override
    public void onFinish() {
        callback.activity.progressBar.refreshViews();
    }
}
