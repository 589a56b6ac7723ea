package com.dalrivio.api;

/**
 * An event the editor posts on the EventBus for the host app, e.g. NEED_PAY when an export asks
 * for VIP and the user has none: the host then opens its payment screen.
 */
public class VeLiteEvent {

    /** The same code as the host's own need-pay message. */
    public static final int NEED_PAY = 32 * 256;

    private final int code;

    public VeLiteEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
