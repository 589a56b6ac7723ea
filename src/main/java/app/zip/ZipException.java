package app.zip;

import java.io.IOException;

/** A zip archive that can't be read or extracted (not a zip, a wrong password, a write failure). */
public class ZipException extends IOException {

    public ZipException(String message) {
        super(message);
    }

    public ZipException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
