/*
 * Runs on the UI thread, posted once a second by FaceTaskPoller, and refreshes the progress text
 * with the seconds left out of the activity's totalSeconds budget.
 */
package com.dalmeren.face;

class CountdownUpdater implements Runnable {
    final FaceTaskPoller poller;

    CountdownUpdater(FaceTaskPoller faceTaskPoller) {
        this.poller = faceTaskPoller;
    }

    @Override
    public void run() {
        if (!this.poller.activity.taskRunning) {
            return;
        }
        FaceFusionActivity faceFusionActivity = this.poller.activity;
        int i = faceFusionActivity.totalSeconds;
        FaceFusionActivity faceFusionActivity2 = this.poller.activity;
        int i2 = i - faceFusionActivity2.elapsedSeconds;
        // With totalSeconds 40 and elapsedSeconds 12 this shows 28. Once elapsed reaches 40 or
        // more, the text stays at one second while polling goes on.
        if (i2 > 0) {
            faceFusionActivity2.showProgressDialog(false, "处理中，剩余" + i2 + "秒");
            return;
        }
        faceFusionActivity2.showProgressDialog(false, "处理中，剩余1秒");
    }
}
