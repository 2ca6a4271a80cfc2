/*
 * Sends debug-level messages to the Android log, always under the one fixed tag.
 */
package com.zalvilio.mobilemanager.util;

import android.util.Log;

public class LogMgr {
	private static final String TAG = "MobileManager";

	public static void showLog(String message) {
		Log.d(TAG, message);
	}
}
