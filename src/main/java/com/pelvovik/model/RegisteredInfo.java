package com.pelvovik.model;

/**
 * What registering an animation package with the engine gave: its engine id, and whether it is a
 * kok (karaoke) or a paint (write) animation.
 */
public class RegisteredInfo {

    private final int mRegisterId;
    private final boolean mKok;
    private final boolean mPaintMode;

    public RegisteredInfo(int registerId, boolean kok, boolean paintMode) {
        mRegisterId = registerId;
        mKok = kok;
        mPaintMode = paintMode;
    }

    public int getRegisterId() {
        return mRegisterId;
    }

    public boolean isKok() {
        return mKok;
    }

    public boolean isPaintMode() {
        return mPaintMode;
    }
}
