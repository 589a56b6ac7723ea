/*
 * A deferred tap on the edit icon; when run, it asks the bound canvas view to edit its selection.
 */
package com.dalmeren.diyCanvas;

import com.dalmeren.diyCanvas.DiyCanvasEditTouchView.TouchAction;

class EditAction extends TouchAction {

    final DiyCanvasEditTouchView view;


    EditAction(DiyCanvasEditTouchView view, long startTime) {
        view.super(startTime);
        this.view = view;
    }

    @Override
    public void execute() {
        view.editTemplate();
    }
}
