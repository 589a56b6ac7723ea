/*
 * Deferred tap for DrawUnitSceneExtendView that selects whatever drawn item contains the
 * touch-down point (or clears the selection), notifies the listener and redraws; owner.super
 * supplies the enclosing instance PendingTouch needs.
 */
package com.dalmeren.view;

/**
 * 触摸选择任务实现
 */
class TouchSelectTask extends DrawUnitSceneExtendView.PendingTouch {
    private final float startX, startY;
    final DrawUnitSceneExtendView owner;

    public TouchSelectTask(DrawUnitSceneExtendView owner, long startTime, float startX, float startY) {
        owner.super(startTime);
        this.owner = owner;
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public void execute() {
        // 执行点击选择逻辑
        owner.selectedId = owner.findIdAt(startX, startY);
        if(owner.changeListener != null) {
            owner.changeListener.onUnitSelected(owner.scene, owner.getSelectedDrawUnit());
        }
        owner.postInvalidate();
    }
}
