/*
 * A deferred tap on the delete icon; when run, it asks the bound canvas view to confirm deletion.
 */
package com.dalmeren.diyCanvas;

import com.dalmeren.diyCanvas.DiyCanvasEditTouchView.TouchAction;

class DeleteAction extends TouchAction {

    final DiyCanvasEditTouchView view;

    DeleteAction(DiyCanvasEditTouchView view, long startTime) {
        view.super(startTime);
        this.view = view;
    }

    @Override
    public void execute() {
        view.confirmDelete();
    }
}
