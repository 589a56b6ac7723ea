/*
 * Creates an image draw unit from a MenuAction's value, adds it to the scene of the owning
 * ImageSelectCallback, and then refreshes the progress bar. The unit is 300 wide, with a height
 * that keeps the draw pad's aspect ratio. initUnitTime sets its timing before the unit is added to
 * the scene.
 */
package com.dalmeren.donghua;

import com.dalmeren.common.BaseActivity;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

import app.editor.model.MenuAction;

class AddImageFromSceneTask implements BaseActivity.DecorateTask {
    final ImageSelectCallback callback;
    final MenuAction menuAction;

    AddImageFromSceneTask(ImageSelectCallback callback, MenuAction menuAction) {
        this.callback = callback;
        this.menuAction = menuAction;
    }

    @Override
    public void execute() {
        // Example: a 1080x1920 pad gives 300*1920/1080 ≈ 533.3. This is float arithmetic, so a pad
        // width of 0 gives Infinity or NaN rather than an exception.
        float height = 300.0f * callback.activity.drawPadView.getHeight() / callback.activity.drawPadView.getWidth();
        ImgDrawUnit imgDrawUnit = ImgDrawUnit.createImgDrawUnit(callback.activity, menuAction.getValue(), 300.0f, height);

        callback.activity.initUnitTime(callback.scene, imgDrawUnit);
        callback.scene.addDrawUnit(imgDrawUnit);
    }

    @Override
    public void onFinish() {
        callback.activity.progressBar.refreshViews();
    }
}
