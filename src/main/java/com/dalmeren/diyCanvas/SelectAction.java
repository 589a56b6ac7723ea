/*
 * A deferred tap on an unselected template; when run, it makes that template the view's selection
 * and repaints, so the selection changes only when the finger lifts.
 */
package com.dalmeren.diyCanvas;

import com.dalmeren.diyCanvas.DiyCanvasEditTouchView.TouchAction;
import com.valnero.animation.widget.material.template.MaterialTemplate;

class SelectAction extends TouchAction {
    final DiyCanvasEditTouchView view;

    final MaterialTemplate template;


    SelectAction(DiyCanvasEditTouchView view, long startTime, MaterialTemplate template) {
        view.super(startTime);
        this.view = view;
        this.template = template;
    }

    @Override
    public void execute() {
        view.selected = template;
        view.postInvalidate();
    }
}
