package com.dalmeren.material;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

/**
 * The server's answer on whether a module is open: its policy state (1 opens it to VIP users and
 * at night only) and whether it is night now.
 */
@Keep
public class ModuleOpenStateResult extends Result {
    private int policyState;
    private boolean night;

    public int getPolicyState() {
        return policyState;
    }

    public boolean isNight() {
        return night;
    }
}
