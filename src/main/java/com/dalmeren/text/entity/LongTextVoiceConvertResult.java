package com.dalmeren.text.entity;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

/** The server's answer on a long-text speech task: the audio's download URL, empty while pending. */
@Keep
public class LongTextVoiceConvertResult extends Result {
    private String data;

    public String getData() {
        return data;
    }
}
