/*
 * Turns material-menu events into tasks that add a new role to the held scene. Code 177 casts the
 * payload to MaterialData for an AddRoleFromMaterialTask, 178 passes the raw payload to an
 * AddRoleFromLocalTask, and -1 hides the menu content. Unlisted codes are ignored.
 */
package com.dalmeren.donghua;

import com.dalmeren.material.DrawUnitScene;
import com.dalmeren.material.MaterialData;

import callback.SettingChangedListener;

class MaterialSelectCallback implements SettingChangedListener {
    final DongHuaVideoActivity activity;
    /**
     * Both role tasks read this scene through the callback for the begin time and as the place
     * where the role is added.
     */
    final DrawUnitScene scene;

    MaterialSelectCallback(DongHuaVideoActivity activity, DrawUnitScene scene) {
        this.activity = activity;
        this.scene = scene;
    }

    @Override
    public void onSettingChanged(int what, Object o) {
        switch (what) {
            // material picked from the library
            case 177:
                // There is no instanceof check, so a payload of another type throws
                // ClassCastException here.
                MaterialData data = (MaterialData) o;
                AddRoleFromMaterialTask addDrawUnitTask = new AddRoleFromMaterialTask(this, data);
                activity.decorateRx2("素材导入中", addDrawUnitTask);
                break;
            // local file picked, o is its path
            case 178:
                // The payload is cast to String only later, inside the task's execute method.
                AddRoleFromLocalTask addMediaUnitTask = new AddRoleFromLocalTask(this, o);
                activity.decorateRx2("素材导入中", addMediaUnitTask);
                break;
            // menu closed
            case -1:
                activity.hideMenuContentLayout();
                break;
        }
    }
}
