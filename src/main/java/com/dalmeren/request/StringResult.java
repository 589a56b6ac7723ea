package com.dalmeren.request;

import androidx.annotation.Keep;

/** A server answer whose data is a single String. */
@Keep
public class StringResult extends Result {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
