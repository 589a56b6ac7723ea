/*
 * Encrypts strings to uppercase hex and back, using AES in CBC mode with PKCS5 padding. Both
 * directions take the key from getKey, which runs a fixed 16-byte array through Rc4Cipher.process,
 * and both build the IV the same way, so decrypt reverses encrypt. Any exception makes either
 * public method return null.
 */
package app.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

	/**
	 * AES加密.
	 *
	 * @param strToEncrypt
	 *            the str to encrypt
	 * @return the string
	 */
	public static String encrypt(String strToEncrypt) {
		byte[] bytesEncrypted = null;
		try {
			// getBytes uses the platform default charset, and decrypt decodes with it too. Padding
			// turns 5 input bytes into 16 cipher bytes, which is 32 hex characters; 16 input bytes
			// become 32 cipher bytes.
			bytesEncrypted = aesEncrypt(getKey(), strToEncrypt.getBytes());
		} catch (Exception ex) {
		}
		if (bytesEncrypted != null) {
			return toHex(bytesEncrypted);
		}
		return null;
	}

	/**
	 * toHex
	 */
	private static String toHex(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuffer buf = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			appendHexByte(buf, bytes[i]);
		}
		return buf.toString();
	}

	/**
	 * append hex byte to StringBuffer
	 */
	private static void appendHexByte(StringBuffer buf, byte _byte) {
		// Writes the high nibble, then the low nibble. Byte -1 masks to 15 and 15, giving "FF",
		// and 0x3C gives "3C".
		buf.append("0123456789ABCDEF".charAt((_byte >> 4) & 0xF));
		buf.append("0123456789ABCDEF".charAt(_byte & 0xF));
	}

	/**
	 * get key.
	 */
	private static byte[] getKey() throws Exception {
		byte[] key = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		byte[] keys = Rc4Cipher.process(key);
		return keys;
	}

	/**
	 * Decodes a hex string into bytes.
	 */
	private static byte[] fromHex(String hex) {
		// An odd trailing character is ignored. A non-hex pair throws NumberFormatException, which
		// decrypt turns into null.
		final int n = hex.length() / 2;
		byte[] bytes = new byte[n];
		for (int i = 0; i < n; i++) {
			bytes[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return bytes;
	}

	/**
	 * Encrypt bytes.
	 */
	private static byte[] aesEncrypt(byte[] ky, byte[] input) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(ky, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV array is one cipher block long and is built identically in aesDecrypt, which
		// decryption depends on.
		byte[] iv = new byte[cipher.getBlockSize()];
		IvParameterSpec ivParams = new IvParameterSpec(iv);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
		return cipher.doFinal(input);
	}

	/**
	 * Decrypt.
	 */
	public static String decrypt(String strToDecrypt) {
		try {
			byte[] bytesEncrypted = fromHex(strToDecrypt);
			byte[] bytesToDecrypt = aesDecrypt(getKey(), bytesEncrypted);
			String strRet = new String(bytesToDecrypt);

			return strRet;
		} catch (Exception exp) {
		}
		return null;
	}

	/**
	 * Decrypt.
	 */
	private static byte[] aesDecrypt(byte[] skey, byte[] input) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(skey, "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] iv = new byte[cipher.getBlockSize()];
		IvParameterSpec ivParams = new IvParameterSpec(iv);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
		return cipher.doFinal(input);
	}
}
