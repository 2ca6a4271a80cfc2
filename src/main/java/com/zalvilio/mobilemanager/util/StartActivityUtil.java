/*
 * Starts an activity of the given class through an explicit Intent created from the caller's
 * context.
 */
package com.zalvilio.mobilemanager.util;

import android.content.Context;
import android.content.Intent;

public class StartActivityUtil {
	/**
	 * 启动activity
	 * @param context
	 * @param cls
	 */
	public static void startActivity(Context context, Class<?> cls){
		Intent intent = new Intent(context, cls);  
		context.startActivity(intent);
	}
}
