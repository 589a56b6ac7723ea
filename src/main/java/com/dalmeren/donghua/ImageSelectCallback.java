/*
 * Turns menu events into image units in the held scene. Code 13 with a MenuAction payload starts
 * an AddImageFromSceneTask through decorateRx2, and -1 hides the menu content. Other codes, and
 * code 13 with a payload of another type, do nothing.
 */
package com.dalmeren.donghua;

import com.dalmeren.material.DrawUnitScene;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

class ImageSelectCallback implements SettingChangedListener {
    final DongHuaVideoActivity activity;
    /**
     * The target scene for each AddImageFromSceneTask created here; the task reads it back through
     * this callback.
     */
    final DrawUnitScene scene;

    ImageSelectCallback(DongHuaVideoActivity activity, DrawUnitScene scene) {
        this.activity = activity;
        this.scene = scene;
    }

    @Override
    public void onSettingChanged(int what, Object o) {
        switch (what) {
            case 13:
                // The instanceof check means a wrong payload is skipped silently instead of
                // throwing.
                if (o instanceof MenuAction) {
                    MenuAction action = (MenuAction) o;
                    AddImageFromSceneTask task = new AddImageFromSceneTask(this, action);
                    activity.decorateRx2("素材导入中", task);
                }
                break;

            // menu closed
            case -1:
                activity.hideMenuContentLayout();
                break;
        }
    }
}
