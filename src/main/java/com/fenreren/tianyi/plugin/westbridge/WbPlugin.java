/*
 * Cordova plugin that forwards analytics calls to the shared UmsAgent: a counted event, an event
 * with a JSON string, and a user identifier. Failures inside the UmsAgent calls are swallowed and
 * still report "true". Only a missing argument read outside those inner blocks reports "false".
 * The status is always OK, and an unknown action returns an empty string.
 */
package com.fenreren.tianyi.plugin.westbridge;

import android.util.Log;

import com.phonegap.api.Plugin;
import com.wbtech.ums.UmsAgent;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class WbPlugin extends Plugin{

	public static UmsAgent ums = UmsAgent.getInstance();

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult.Status status = PluginResult.Status.OK;
		String result = "";
		try {
			if (action.equals("onEvent")) {
				String arg = data.getString(0);
				try {
					String arg1 = data.getString(1);
					// A missing or non-numeric count skips the event without any error.
					Integer argInt = Integer.parseInt(arg1);
					ums.onEvent(arg,argInt);
				} catch (Exception e) {
				}
				result = "true";
			} else if (action.equals("onEventJSON")) {
				String arg = data.getString(0);
				String arg1 = data.getString(1);
				try {
					ums.onEventJSON(arg, arg1);
				} catch (Exception e) {
				}
				result = "true";
			} else if (action.equals("uploadUserInfo")) {
				String arg = data.getString(0);
				Log.d("ums uploadUserInfo", arg);
				if (arg !=null) {
					try {
						ums.postUserIdentifier(arg);
					} catch (Exception e) {
					}
				}
				result = "true";
			}
		} catch (Exception e) {
			result = "false";
		}
		return new PluginResult(status,result);
	}

}
