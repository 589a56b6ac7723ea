/*
 * FaceTaskPoller posts this to the UI thread so that queryFaceResult runs there for the poller's
 * task id.
 */
package com.dalmeren.face;

class QueryResultRunner implements Runnable {
    final FaceTaskPoller poller;

    QueryResultRunner(FaceTaskPoller faceTaskPoller) {
        this.poller = faceTaskPoller;
    }

    @Override
    public void run() {
        this.poller.activity.queryFaceResult(this.poller.taskId);
    }
}
