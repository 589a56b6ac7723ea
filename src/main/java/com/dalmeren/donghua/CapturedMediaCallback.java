package com.dalmeren.donghua;

import android.text.TextUtils;

import com.dalmeren.common.MediaSelector;
import com.dalmeren.material.DrawUnitScene;

import java.io.File;

import app.util2.ToastUtils2;

/**
 * Receives a captured media path and queues an AddImageUnitTask. The task gets a width of 300 and
 * a height that matches the draw pad's aspect ratio.
 */
class CapturedMediaCallback implements MediaSelector.MediaCallback {
    final DongHuaVideoActivity activity;
    final DrawUnitScene scene;

    CapturedMediaCallback(DongHuaVideoActivity activity, DrawUnitScene scene) {
        this.activity = activity;
        this.scene = scene;
    }

    @Override
    public void onMediaCaptured(String path) {
        // TextUtils.isEmpty also accepts null, so a null path, an empty path, or a path to a
        // missing file only shows a short toast and creates no task.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // Example: a 1080x1920 pad gives 300*1920/1080 ≈ 533.3.
            float height = 300.0f * activity.drawPadView.getHeight() / activity.drawPadView.getWidth();
            final AddImageUnitTask task = new AddImageUnitTask(this, path, 300.0f, height);
            activity.decorateRx2("素材导入中", task);
        } else {
            ToastUtils2.showShort(activity, "文件不存在，请选择其他素材！");
        }
    }
}
