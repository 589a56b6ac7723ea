/*
 * On click, opens the activity's volume menu with the unit's current volume as the starting value.
 * Changes come back through a VolumeChangeListener, which reads this listener's activity and unit
 * fields.
 */
package com.dalmeren.donghua;

import android.view.View;

import com.valnero.animation.widget.material.PeiYinDrawUnit;

class VolumeClickListener implements View.OnClickListener {
    final DongHuaVideoActivity activity;
    final PeiYinDrawUnit unit;

    VolumeClickListener(DongHuaVideoActivity activity, PeiYinDrawUnit unit) {
        this.activity = activity;
        this.unit = unit;
    }

    @Override
    public void onClick(View v) {
        activity.showBgVolumeMenu("配音音量", unit.getVolume(), new VolumeChangeListener(this));
    }
}
