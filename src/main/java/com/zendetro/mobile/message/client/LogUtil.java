package com.zendetro.mobile.message.client;

/**
 * Log tags of the notification client.
 */
public class LogUtil {

	public static String makeLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}
}
