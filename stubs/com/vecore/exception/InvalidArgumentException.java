// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.exception;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
