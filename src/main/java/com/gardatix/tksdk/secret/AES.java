package com.gardatix.tksdk.secret;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES-128 (ECB, PKCS5 padding) of a request's content, with the 16-character key given. */
public class AES {

	public static byte[] encrypt(String plaintext, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher.doFinal(plaintext.getBytes("UTF-8"));
	}
}
