package server;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Server side of the app's request encryption, for endpoints whose requests the app encrypts
 * (the form field para) or whose replies it decrypts: DES/ECB/PKCS5 with the first 8 bytes of the
 * key (zero-padded), UTF-8 text, hex cipher text.
 *
 *   String plain = ParaCipher.para(request, KEY);          // para, decrypted
 *   return ParaCipher.reply(KEY, answer);                  // the answer, encrypted
 */
public final class ParaCipher {

	private ParaCipher() {
	}

	/** The request's form field para, decrypted with key; throws if it is missing or not cipher text. */
	public static String para(AppServer.Request request, String key) throws Exception {
		String para = request.param("para");
		if (para == null) {
			throw new IllegalArgumentException("no para");
		}
		return decrypt(key, para);
	}

	/** An answer whose text is encrypted with key, as the app decrypts it. */
	public static AppServer.Response reply(String key, String text) throws Exception {
		return AppServer.Response.text(encrypt(key, text));
	}

	public static String encrypt(String key, String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public static String decrypt(String key, String hex) throws Exception {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] k = java.util.Arrays.copyOf(key.getBytes("UTF-8"), 8);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, "DES"));
		return cipher;
	}
}
