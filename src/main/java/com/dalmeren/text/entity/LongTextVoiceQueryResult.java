package com.dalmeren.text.entity;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

/** The server's answer to a long-text speech request: the task it started. */
@Keep
public class LongTextVoiceQueryResult extends Result {
    private LongTextVoiceQueryResultData data;

    public LongTextVoiceQueryResultData getData() {
        return data;
    }
}
