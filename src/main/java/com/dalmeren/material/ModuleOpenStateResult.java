package com.dalmeren.material;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

/**
 * The server's answer on whether a module is open: its policy state (1 opens it to VIP users and
 * at night only), whether it is night now, and the open state (data) that any other policy hands on.
 */
@Keep
public class ModuleOpenStateResult extends Result {
    private int policyState;
    private boolean night;
    private int data;

    public int getPolicyState() {
        return policyState;
    }

    public boolean isNight() {
        return night;
    }

    public int getData() {
        return data;
    }
}
