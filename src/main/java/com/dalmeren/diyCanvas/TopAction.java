/*
 * A deferred tap on the top icon; when run, it asks the bound canvas view to set its selection on
 * top.
 */
package com.dalmeren.diyCanvas;

import com.dalmeren.diyCanvas.DiyCanvasEditTouchView.TouchAction;

class TopAction extends TouchAction {

    final DiyCanvasEditTouchView view;

    TopAction(DiyCanvasEditTouchView view, long startTime) {
        view.super(startTime);
        this.view = view;
    }

    @Override
    public void execute() {
        view.setTopTemplate();
    }
}
