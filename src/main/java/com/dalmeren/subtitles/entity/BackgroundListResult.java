package com.dalmeren.subtitles.entity;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

/** The server's answer to a page of a background list. */
@Keep
public class BackgroundListResult extends Result {

    private BackgroundListData data;

    public BackgroundListData getData() {
        return data;
    }

    public void setData(BackgroundListData data) {
        this.data = data;
    }
}
