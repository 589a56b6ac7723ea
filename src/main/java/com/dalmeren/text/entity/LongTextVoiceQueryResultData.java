package com.dalmeren.text.entity;

import androidx.annotation.Keep;

/** The ids of a long-text speech task, sent back when asking for its result. */
@Keep
public class LongTextVoiceQueryResultData {
    private String task_id;
    private String request_id;

    public String getTask_id() {
        return task_id;
    }

    public String getRequest_id() {
        return request_id;
    }
}
