package cordova.plugins.des;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES of the texts that travel between the page, the app and its servers: DES/ECB/PKCS5 with the
 * first 8 bytes of the key (zero-padded), UTF-8 text, lower-case hex cipher text, as DesCipher reads.
 * Encrypting is for the directions TO_SERVER and TO_MOBILE, decrypting for FROM_SERVER and
 * FROM_MOBILE; another direction throws LawlessDataDirectionException.
 */
public final class SimpleDes {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private SimpleDes() {
	}

	public static String encrypt(String key, String text, DataDirection direction) throws Exception {
		if (direction != DataDirection.TO_SERVER && direction != DataDirection.TO_MOBILE) {
			throw new LawlessDataDirectionException("加密的方向应为发送: " + direction);
		}
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			hex.append(HEX[(b >> 4) & 15]).append(HEX[b & 15]);
		}
		return hex.toString();
	}

	public static String decrypt(String key, String text, DataDirection direction) throws Exception {
		if (direction != DataDirection.FROM_SERVER && direction != DataDirection.FROM_MOBILE) {
			throw new LawlessDataDirectionException("解密的方向应为接收: " + direction);
		}
		if (text.length() % 2 != 0) {
			throw new IllegalArgumentException("密文不是十六进制: " + text);
		}
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(text.charAt(2 * i), 16), low = Character.digit(text.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("密文不是十六进制: " + text);
			}
			bytes[i] = (byte) (high << 4 | low);
		}
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] keyBytes = new byte[8];
		byte[] given = key.getBytes("UTF-8");
		System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, keyBytes.length));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
		return cipher;
	}
}
