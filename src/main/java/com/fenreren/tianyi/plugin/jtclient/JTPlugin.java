/*
 * Starts another app's activity, named by the package and class in the first two arguments, when
 * the web layer calls openCTClient. execute hands those names to openApplication and returns its
 * true or false as text, always with OK status. Other actions get an empty string.
 */
package com.fenreren.tianyi.plugin.jtclient;

import android.content.ComponentName;
import android.content.Intent;

import com.phonegap.api.Plugin;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class JTPlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray args,
			String callbackId) {

		PluginResult.Status status = PluginResult.Status.OK;
		String result = "";

		try {
			if (action.equals("openCTClient")) {
				String pkName = args.getString(0);
				String className = args.getString(1);
				result = String.valueOf(openApplication(pkName,
						className));
			}
		} catch (Exception ex) {
			result = "false";
		}

		return new PluginResult(status, result);
	}

	private boolean openApplication(String pkName, String className) {
		try {

			Intent intent = new Intent();
			ComponentName component = new ComponentName(pkName,
					className);
			intent.setComponent(component);
			// The new-task flag lets the launch work even when ctx is not an Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

}
