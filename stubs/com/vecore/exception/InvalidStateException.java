// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.exception;

public class InvalidStateException extends Exception {
    public InvalidStateException(String message) {
        super(message);
    }
}
