package com.zendetro.mobile.util;

import android.content.Context;

import cordova.plugins.Util;

/** Screen density conversions of the older screens; Util holds them for the current code. */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return Util.dip2px(context, dpValue);
	}
}
