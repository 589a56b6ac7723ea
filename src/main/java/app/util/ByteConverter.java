package app.util;

public class ByteConverter {
	/**
	 * int到byte[] 由高位到低位
	 * ff00 0000
	 * 00ff 0000
	 * 0000 ff00
	 * 0000 00ff
	 * @param i 需要转换为byte数组的整型值。
	 * @return byte数组
	 */
	public static byte[] intToBytes(int i) {
		byte[] result = new byte[4];
		result[0] = (byte) ((i >> 24) % 256);
		result[1] = (byte) ((i >> 16) % 256);
		result[2] = (byte) ((i >> 8) % 256);
		result[3] = (byte) (i % 256);
		return result;
	}
}
