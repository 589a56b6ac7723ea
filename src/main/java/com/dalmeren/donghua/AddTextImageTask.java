/*
 * Creates an image draw unit from a MenuAction's value for a TextSelectCallback and adds it to
 * that callback's scene, then refreshes the progress bar. The unit is 300 wide, with a height that
 * follows the draw pad's aspect ratio. initUnitTime sets its timing before it joins the scene.
 */
package com.dalmeren.donghua;

import com.dalmeren.common.BaseActivity;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

import app.editor.model.MenuAction;

class AddTextImageTask implements BaseActivity.DecorateTask {
    final TextSelectCallback callback;
    final MenuAction menuAction;

    AddTextImageTask(TextSelectCallback callback, MenuAction menuAction) {
        this.callback = callback;
        this.menuAction = menuAction;
    }

    @Override
    public void execute() {
        // Float arithmetic: a 1080x1080 pad gives exactly 300, and a pad width of 0 gives Infinity
        // or NaN.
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
