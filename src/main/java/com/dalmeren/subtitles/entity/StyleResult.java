package com.dalmeren.subtitles.entity;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

/** The server's answer to a page of text animation styles. */
@Keep
public class StyleResult extends Result {

    private StyleListData data;

    public StyleListData getData() {
        return data;
    }

    public void setData(StyleListData data) {
        this.data = data;
    }
}
