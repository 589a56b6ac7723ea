package com.pelvovik.model;

/**
 * An error of a recognition or other background task, with its code (for example 2 no audio,
 * 3 unknown, -1 empty data) and message.
 */
public class CustomException extends Exception {

    private final int code;

    public CustomException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
