/*
 * Turns a string into a short name: the MD5 digest of its default-charset bytes is read as a
 * signed number, the sign is dropped, and the result is written in base 36.
 */
package app.crypto;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.log.Logger;

public class Md5Hasher implements FileNameGenerator {
    private byte[] md5(byte[] source) {
        byte[] result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(source);
            result = md.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger.logException(e);
        }
        return result;
    }

    @Override
    public String hash(String source) {
        byte[] mdb = md5(source.getBytes());
        // Leading zero digits vanish, so the output length varies.
        BigInteger b = (new BigInteger(mdb)).abs();
        String md5 = b.toString(36); // Radix 36
        return md5;
    }
}
