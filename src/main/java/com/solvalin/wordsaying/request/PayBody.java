package com.solvalin.wordsaying.request;

/** The body of an order request: the device description that goes with every order. */
public class PayBody {
    private String deviceInfo;

    public PayBody(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
