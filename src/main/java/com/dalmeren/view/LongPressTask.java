/*
 * Deferred touch action that, when run on release, hands the unit captured at press time to the
 * view's change listener; nothing happens without a listener.
 */
package com.dalmeren.view;

import com.valnero.animation.widget.material.DrawUnit;

class LongPressTask extends DrawUnitListView.PendingTouchTask {
    final DrawUnitListView outer;
    final DrawUnit unit;

    LongPressTask(DrawUnitListView outer, long startTime, DrawUnit unit) {
        outer.super(startTime);
        this.outer = outer;
        this.unit = unit;
    }

    @Override
    void execute() {
        if(outer.changeListener != null) {
            outer.changeListener.onDrawUnitLongPressed(unit);
        }
    }
}
