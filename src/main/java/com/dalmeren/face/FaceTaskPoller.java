/*
 * Background loop that runs while the activity's taskRunning flag is set. Each pass sleeps one
 * second, posts a countdown refresh to the UI thread, posts a result query on every fifth tick,
 * and then advances elapsedSeconds.
 */
package com.dalmeren.face;

class FaceTaskPoller implements Runnable {
    final FaceFusionActivity activity;
    final int taskId;

    FaceTaskPoller(FaceFusionActivity faceFusionActivity, int i) {
        this.activity = faceFusionActivity;
        this.taskId = i;
    }

    @Override
    public void run() {
        while (this.activity.taskRunning) {
            if (this.activity.taskRunning) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.activity.runOnUiThread(new CountdownUpdater(this));
                // query the task result every 5 seconds
                if (this.activity.elapsedSeconds % 5 == 0) {
                    // The query fires when elapsedSeconds is 0, 5, 10 and so on, so the first
                    // check comes after about one second.
                    this.activity.runOnUiThread(new QueryResultRunner(this));
                }
                FaceFusionActivity faceFusionActivity = this.activity;
                faceFusionActivity.elapsedSeconds++;
            } else {
                return;
            }
        }
    }
}
