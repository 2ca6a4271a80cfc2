package com.zendetro.pushmessage.android;

import android.util.Log;

/**
 * Log helpers of the push client. getLogTag also names the preferences file of
 * PushMessageService, so it is the class's simple name and never changes.
 */
public class LogUtil {

	public static String getLogTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
