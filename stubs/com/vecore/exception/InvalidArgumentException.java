// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
// Unchecked: the code catches it around some engine calls and not around others of the same kind.
package com.vecore.exception;

public class InvalidArgumentException extends RuntimeException {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
