package com.dalmeren.request;

import androidx.annotation.Keep;

/** A server answer whose data is a single int. */
@Keep
public class IntResult extends Result {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
