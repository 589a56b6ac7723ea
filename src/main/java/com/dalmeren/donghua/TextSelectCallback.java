/*
 * Turns menu events into image units in the held scene. Code 136 with a MenuAction payload starts
 * an AddTextImageTask through decorateRx2, and -1 hides the menu content. Other codes, and code
 * 136 with a payload of another type, do nothing.
 */
package com.dalmeren.donghua;

import com.dalmeren.material.DrawUnitScene;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

class TextSelectCallback implements SettingChangedListener {
    final DongHuaVideoActivity activity;
    /**
     * The target scene for each AddTextImageTask; the task reaches it through this callback.
     */
    final DrawUnitScene scene;

    TextSelectCallback(DongHuaVideoActivity activity, DrawUnitScene scene) {
        this.activity = activity;
        this.scene = scene;
    }

    @Override
    public void onSettingChanged(int what, Object o) {
        switch (what) {
            case 136:
                // The instanceof check skips payloads of the wrong type without throwing.
                if (o instanceof MenuAction) {
                    MenuAction action = (MenuAction) o;
                    AddTextImageTask task = new AddTextImageTask(this, action);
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
