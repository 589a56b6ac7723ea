/*
 * Hashes a string with a MessageDigest algorithm, SHA-256 when no name is given, and returns the
 * digest as lowercase hex, or an empty string if hashing fails.
 */
package app.dns;

import java.security.MessageDigest;

public class Digests {
    public static String digest(String input, String algorithm) {
        byte[] bytes = input.getBytes();
        String hex = "";
        try {
            if (algorithm == null || algorithm.equals("")) {
                algorithm = "SHA-256";
            }
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(bytes);
            return toHex(md.digest());
        } catch (Exception | Error ex) {
            return hex;
        }
    }

    public static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < buffer.length; i++) {
            // Masking with 255 maps a negative byte into 0..255, so -1 becomes "ff"; a value such
            // as 10 gives "a" and is padded to "0a" below.
            String element = Integer.toHexString(buffer[i] & 255);
            if (element.length() == 1) {
                sb.append("0");
            }
            sb.append(element);
        }
        return sb.toString();
    }
}
