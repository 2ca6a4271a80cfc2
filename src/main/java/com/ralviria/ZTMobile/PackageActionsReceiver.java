/*
 * Passes package install and removal broadcasts to the main activity's web layer as calls to
 * handleInstallApp or handleUnInstallApp with the package name. Nothing is sent while no main
 * activity is available.
 */
package com.ralviria.ZTMobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.apache.cordova.DroidGap;
import org.json.JSONObject;

public class PackageActionsReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		DroidGap dg = ZTMobileActivity.getMainActivity();
	    String action = intent.getAction();
	    if(action.equals("android.intent.action.PACKAGE_ADDED")){
	        String data = intent.getDataString();
	        // The data string has the form "package:name", and everything after the first colon is
	        // kept. For example, "package:com.x.y" gives "com.x.y". With no colon, indexOf returns
	        // -1 and the whole string is kept.
	        int pos = data.indexOf(":");
	        data = data.substring(pos + 1, data.length());
	        if (dg != null)
	        	dg.sendJavascript("handleInstallApp(" + toJsString(data) + ")");
	    }else if(action.equals("android.intent.action.PACKAGE_REMOVED")){
	    	String data = intent.getDataString();
	    	int pos = data.indexOf(":");
        	data = data.substring(pos + 1, data.length());
        	if (dg != null)
        		dg.sendJavascript("handleUnInstallApp(" + toJsString(data) + ")");
	    }
	}

	/**
	 * JSONObject.quote yields a double-quoted, escaped literal. U+2028 and U+2029 are escaped as
	 * well because JavaScript has treated them as line terminators inside string literals.
	 */
	private static String toJsString(String value) {
		return JSONObject.quote(value)
				.replace(String.valueOf((char) 0x2028), "\\u2028")
				.replace(String.valueOf((char) 0x2029), "\\u2029");
	}
}
