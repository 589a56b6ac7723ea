/*
 * Routes menu events for one role into tasks that add an action to that role's unit. Code 177
 * wraps the payload in an AddMaterialActionTask and 178 in an AddLocalActionTask, each passed to
 * the activity's decorateRx2. Both tasks read this object's activity and roleUnit fields, so the
 * fields must be set at construction.
 */
package com.dalmeren.donghua;

import com.dalmeren.material.MaterialData;
import com.valnero.animation.widget.material.img.DongHuaRoleDrawUnit;

import callback.SettingChangedListener;

class ActionSelectCallback implements SettingChangedListener {
    final DongHuaVideoActivity activity;
    final DongHuaRoleDrawUnit roleUnit;

    ActionSelectCallback(DongHuaVideoActivity activity, DongHuaRoleDrawUnit roleUnit) {
        this.activity = activity;
        this.roleUnit = roleUnit;
    }

    @Override
    public void onSettingChanged(int what, Object object) {
        // Codes other than 177, 178 and -1 match no case and have no effect.
        switch (what) {
            // material picked from the library
            case 177:
                // The cast throws ClassCastException if a payload of another type arrives with
                // code 177.
                MaterialData data = (MaterialData) object;
                activity.decorateRx2("素材导入中", new AddMaterialActionTask(this, data));
                break;
            // local file picked, object is its path
            case 178:
                activity.decorateRx2("素材导入中", new AddLocalActionTask(this, object));
                break;
            // menu closed
            case -1:
                activity.hideMenuContentLayout();
                break;
        }
    }
}
