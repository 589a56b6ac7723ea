package app.util;

/**
 * The Class Rc4Cipher.
 */
public class Rc4Cipher {

	/**
	 * The Class Rc4State.
	 */
	private static class Rc4State {
		public int[] state;
		public int index;
		public int keyIndex;

		/**
		 * Instantiates a new rc4 state.
		 */
		public Rc4State() {
			state = new int[256];
		}
	}

	/**
	 * Inits the state.
	 *
	 * @param key
	 *            the key
	 * @return the rc4 state
	 */
	private static Rc4State initState(final String key) {
		if (key == null) {
			return null;
		}

		final Rc4State res = new Rc4State();

		for (int nCnt = 0; nCnt < 256; nCnt++) {
			res.state[nCnt] = nCnt;
		}
		res.index = 0;
		res.keyIndex = 0;

		int i = 0, j = 0, nCnt = 0;
		try {
			for (nCnt = 0; nCnt < 256; nCnt++) {
				j = (key.charAt(i) + res.state[nCnt] + j) % 256;
				final int tmp = res.state[nCnt];
				res.state[nCnt] = res.state[j];
				res.state[j] = tmp;
				i = ++i % key.length();
			}
		} catch (final Exception e) {
			return null;
		}
		return res;
	}

	/**
	 * Crypt.
	 *
	 * @param data
	 *            the data
	 * @param rs
	 *            the rc4 state
	 * @return the byte[]
	 */
	private static byte[] crypt(final byte[] data, final Rc4State rs) {
		if (data == null || rs == null) {
			return null;
		}

		int i = rs.index;
		int j = rs.keyIndex;

		for (int nCnt = 0; nCnt < data.length; nCnt++) {
			i = ++i % 256;
			j = (j + rs.state[i]) % 256;
			final int tmp = rs.state[i];
			rs.state[i] = rs.state[j];
			rs.state[j] = tmp;
			final int t = (rs.state[i] + rs.state[j]) % 256;
			data[nCnt] ^= rs.state[t];
		}

		rs.index = i;
		rs.keyIndex = j;

		return data;
	}

	/**
	 * Process.
	 *
	 * @param key
	 *            the key
	 * @return the byte[]
	 */
	public static byte[] process(final byte[] key) {
		if (key != null) {
			final String sec = "QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK";
			byte[] x;
			{
				final Rc4State rs = initState(sec);
				if (rs != null) {
					x = crypt(key, rs);
				} else {
					x = null;
				}
			}
			return x;
		}
		return null;
	}
}
