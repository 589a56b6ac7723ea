/*
 * Adds an image draw unit, built from a captured file path and a size chosen by the caller, to the
 * scene of the owning CapturedMediaCallback. execute creates the unit, has the activity set its
 * timing, and adds it to the scene. onFinish refreshes the progress bar and restarts playback.
 */
package com.dalmeren.donghua;

import com.dalmeren.common.BaseActivity;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

class AddImageUnitTask implements BaseActivity.DecorateTask {
    final CapturedMediaCallback callback;
    final String path;
    final float width;
    final float height;

    /**
     * CapturedMediaCallback passes a width of 300 and a height that matches the draw pad's aspect
     * ratio.
     */
    AddImageUnitTask(CapturedMediaCallback callback, String path, float width, float height) {
        this.callback = callback;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    @Override
    public void execute() {
        ImgDrawUnit imgDrawUnit = ImgDrawUnit.createImgDrawUnit(callback.activity, path, width, height);

        // Timing is set before addDrawUnit, so the scene receives a unit that already has its
        // times.
        callback.activity.initUnitTime(callback.scene, imgDrawUnit);
        callback.scene.addDrawUnit(imgDrawUnit);
    }

    @Override
    public void onFinish() {
        callback.activity.progressBar.refreshViews();
        callback.activity.restartPlayback();
    }
}
