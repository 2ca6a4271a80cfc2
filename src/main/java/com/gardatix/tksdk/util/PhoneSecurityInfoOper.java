package com.gardatix.tksdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneSecurityInfoOper {

	/** The phone's device id, or "" where the phone doesn't give it. */
	public static String getPhoneSecurityInfo(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}
}
