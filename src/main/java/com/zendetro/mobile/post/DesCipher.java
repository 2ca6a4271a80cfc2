/*
 * Turns a text key into an 8-byte DES key and decrypts hex-encoded DES ciphertext back into a
 * string. The constructor builds an encrypting and a decrypting Cipher from the same key, so each
 * instance stays bound to one key; decrypt converts the hex to bytes, runs them through the
 * decrypting Cipher in one doFinal call and decodes the result with the platform charset.
 */
package com.zendetro.mobile.post;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher {
	private static String DEFAULT_KEY = "YOUR_KEY";// 默认DES密钥，只取前8字节

	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;

	public DesCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		this(DEFAULT_KEY);
	}

	public DesCipher(String strKey) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		Key key = toKey(strKey.getBytes());
		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}
	
	/**
	 * At most 8 bytes are copied and the rest stay zero, so a 5-byte key leaves bytes 5 to 7 as
	 * zero and a 12-byte key loses bytes 8 to 11.
	 */
	private static Key toKey(byte[] key) {
		byte[] keyByte = new byte[8];
		for(int i=0;i<key.length&&i<keyByte.length;i++){
			keyByte[i] = key[i];
		}
		return new SecretKeySpec(keyByte, "DES");
	}

	// 从十六进制字符串到字节数组转换
	private static byte[] hexToBytes(String hexstr) {
		byte[] b = hexstr.getBytes();
		int len = b.length;
		byte[] result = new byte[len / 2];
		// Two characters are read per step, so the input needs an even length; "0aff" gives {10,
		// -1}.
		for (int n = 0; n < len; n += 2) {
			String item = new String(b, n, 2);
			result[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return result;
	}
	
	public final String decrypt(String data) throws BadPaddingException, IllegalBlockSizeException {
		byte[] bt = hexToBytes(data);
		byte[] plain = decryptCipher.doFinal(bt);
		return new String(plain);
	}
}
