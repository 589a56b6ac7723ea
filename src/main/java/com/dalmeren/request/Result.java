package com.dalmeren.request;

import androidx.annotation.Keep;

/** The frame of every server answer: code 0 is success, message says why not. */
@Keep
public class Result {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
