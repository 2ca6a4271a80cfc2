package com.gardatix.tksdk.secret;

/** Base64 with Android's flags (0: the default, lines of 76 characters). */
public class Base64 {

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
