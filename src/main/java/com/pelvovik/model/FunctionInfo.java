package com.pelvovik.model;

/**
 * A server function's switch: its name and status (1 on).
 */
public class FunctionInfo {

    private final String mName;
    private final int mStatus;

    public FunctionInfo(String name, int status) {
        mName = name;
        mStatus = status;
    }

    public String getName() {
        return mName;
    }

    public boolean enable() {
        return mStatus == 1;
    }
}
