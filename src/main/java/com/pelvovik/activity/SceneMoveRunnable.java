/*
 * Moves the dragged scene's time range after a reorder and rebuilds the preview, then saves the
 * draft and seeks on the UI thread. It reads the dragStart and dragOffset values recorded by
 * PadEditThumbListener.onLongBegin, together with the range of the current index.
 */
package com.pelvovik.activity;

class SceneMoveRunnable implements Runnable {

    final PadEditThumbListener thumbListener;
    final int fromIndex;
    final int toIndex;

    SceneMoveRunnable(PadEditThumbListener listener, int from, int to) {
        this.thumbListener = listener;
        this.fromIndex = from;
        this.toIndex = to;
    }

    @Override
    public void run() {
        synchronized (this) {

          // The playhead keeps its offset inside the scene from before the drag, plus 50; e.g. a
          // start of 8000 with dragOffset 1500 gives 9550.
          int[] s = thumbListener.padActivity.getSceneRange(thumbListener.padActivity.currentIndex);
            //重新分隔
            thumbListener.padActivity.currentSceneIndex = s[0] + 50 + thumbListener.dragOffset;//选中初始化的位置
            int duration = s[1] - s[0];
            int startIndex = thumbListener.dragStart;
            // The last argument is +duration when moving forward and -duration when moving back;
            // the shift s[0] - startIndex is computed the same way in both cases, e.g. 2000 to
            // 6000 gives 4000.
            if (fromIndex < toIndex) {
                thumbListener.padActivity.paramHandler.moveSceneRange(startIndex, startIndex + duration, s[0] - startIndex, s[0],
                        thumbListener.dragStart, duration);
            } else {
                thumbListener.padActivity.paramHandler.moveSceneRange(startIndex, startIndex + duration, s[0] - startIndex,
                        startIndex + duration, s[1], -duration);
            }
            // Removing any pending message 28 before sending it leaves exactly one queued.
            thumbListener.padActivity.uiHandler.removeMessages(28);
            thumbListener.padActivity.uiHandler.sendEmptyMessage(28);

            thumbListener.padActivity.rebuildPreview(false, app.media.TimeUtils.toSeconds(thumbListener.padActivity.currentSceneIndex));
            thumbListener.padActivity.runOnUiThread(this::saveAndSeek);
        }
    }

    private void saveAndSeek() {
        thumbListener.onSaveDraft(1);
        thumbListener.padActivity.seekToAndNotify(thumbListener.padActivity.currentSceneIndex);
    }
}
