/*
 * Encrypts and decrypts text with AES in ECB mode through the BC provider, using the raw bytes of
 * the caller's key string as the AES key. encrypt turns UTF-8 text into Base64 ciphertext and
 * decrypt reverses that. Each call builds its own Cipher, and any failure is printed and returned
 * as null.
 */
package com.dalmeren.request;

import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    static String charsetName = "UTF-8";
    /**
     * PKCS7 padding adds 1 to 16 bytes, so 20 plaintext bytes become 32 ciphertext bytes, and 16
     * also become 32.
     */
    static String transformation = "AES/ECB/PKCS7Padding";

    public static String encrypt(String srcContents, String secretKey) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            secureRandom.setSeed(secretKey.getBytes());
            generator.init(256);
            SecretKey secretKey1 = generator.generateKey();
            byte[] enCodeFormat = secretKey1.getEncoded();
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance(transformation, "BC");
            byte[] srcBytes = srcContents.getBytes(charsetName);
            // 初始化
            byte[] keybyte = keyBytes(secretKey);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keybyte, "AES");
            // init rejects keys that are not 16, 24 or 32 bytes long, so a 10-character ASCII key
            // ends in a caught exception and null, while 16 characters give AES-128.
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] bytesEncrypt = cipher.doFinal(srcBytes);
            if (bytesEncrypt != null && bytesEncrypt.length > 0) {
                // 加密
                return new String(Base64.encode(bytesEncrypt, Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String secretContents, String secretKey) {
        // Null ciphertext returns null at once; a null key fails inside the try and also yields
        // null.
        if (secretContents == null) {
            return null;
        }
        try {
            secretContents.getBytes();
            // 解密
            byte[] base64_de = Base64.decode(secretContents.getBytes(), Base64.DEFAULT);
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            secureRandom.setSeed(secretKey.getBytes());
            SecretKey secretKey1 = generator.generateKey();
            byte[] enCodeFormat = secretKey1.getEncoded();
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            byte[] keybyte = keyBytes(secretKey);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keybyte, "AES");
            // 初始化
            Cipher cipher = Cipher.getInstance(transformation, "BC");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // A wrong key or altered input usually fails the padding check here and ends in null;
            // an empty plaintext also returns null.
            byte[] bytesDecrypt = cipher.doFinal(base64_de);
            if (bytesDecrypt != null && bytesDecrypt.length > 0) {
                // 解密
                return new String(bytesDecrypt, charsetName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the key string's bytes in the platform default charset; null or empty input returns a
     * new 24-byte array instead.
     */
    private static byte[] keyBytes(String secretKey) throws Exception {
        byte[] keyBytes = new byte[24];
        if (!TextUtils.isEmpty(secretKey)) {
            keyBytes = secretKey.getBytes();
        }
        return keyBytes;
    }
}
