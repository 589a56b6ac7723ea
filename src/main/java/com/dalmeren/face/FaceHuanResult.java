package com.dalmeren.face;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

/** The answer to a face-swap request: data is the task to poll, zero or less when refused. */
@Keep
public class FaceHuanResult extends Result {
    private int data;

    public int getTaskId() {
        return data;
    }

    public void setTaskId(int taskId) {
        this.data = taskId;
    }
}
