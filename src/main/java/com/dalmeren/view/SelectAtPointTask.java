/*
 * Deferred touch action that, when run on release, selects the unit whose last drawn bar contains
 * the press point, clears the selection on a miss, and redraws.
 */
package com.dalmeren.view;

class SelectAtPointTask extends DrawUnitListView.PendingTouchTask {
    final DrawUnitListView outer;
    final float touchX, touchY;
    SelectAtPointTask(DrawUnitListView outer, long startTime, float x, float y) {
        outer.super(startTime);
        this.outer = outer;
        this.touchX = x;
        this.touchY = y;
    }

    @Override
    public void execute() {
        outer.selectedId = outer.findUnitIdAt(touchX, touchY);
        outer.postInvalidate();
    }
}
