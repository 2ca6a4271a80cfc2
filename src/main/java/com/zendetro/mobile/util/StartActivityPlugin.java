/*
 * Cordova plugin that starts activities from JavaScript. "newtask" first treats argument 0 as an
 * intent action and, if building or starting that intent throws, loads it as a class name for an
 * explicit intent. Both paths launch in a new task and copy each key of the optional JSON object
 * in argument 1 as a string extra. "self" relaunches this app's launch activity with CLEAR_TOP.
 */
package com.zendetro.mobile.util;

import android.content.Intent;

import java.util.Iterator;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivityPlugin extends Plugin {

	@Override
	public PluginResult execute(String action, JSONArray arguments, String callbackId) {
		PluginResult r = null;
		try {
			if ("newtask".equalsIgnoreCase(action)) {
				String className = arguments.getString(0);
				JSONObject json = null;
				// The extras object is optional; with a single argument json stays null and no
				// extras are added.
				if (arguments.length() > 1) {
					json = arguments.getJSONObject(1);
				}
				try {
					//利用隐含的intent（action）来启动
					Intent i = new Intent(className);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在新任务中启动
					if (json != null && json.keys() != null) {
						Iterator<String> keys = json.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							String value = json.getString(key);
							i.putExtra(key, value);
						}
					}
					ctx.startActivity(i);
				} catch (Exception e) {
					//利用指定的classname来启动
					Class<?> activity = Class.forName(className);
					Intent i = new Intent(ctx.getActivity(), activity);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在新任务中启动
					if (json != null && json.keys() != null) {
						Iterator<String> keys = json.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							String value = json.getString(key);
							i.putExtra(key, value);
						}
					}
					ctx.startActivity(i);
				}
				r = new PluginResult(Status.OK);
			}else if("self".equalsIgnoreCase(action)){
				// r stays null on this path, as it does for unknown actions.
				Intent launchIntent = ctx.getApplicationContext().getPackageManager().getLaunchIntentForPackage(ctx.getApplicationContext().getPackageName());
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ctx.getApplicationContext().startActivity(launchIntent);
			}
		} catch (JSONException e) {
			r = new PluginResult(Status.JSON_EXCEPTION, "输入参数不合法");
		} catch (Exception ex) {
			ex.printStackTrace();
			r = new PluginResult(Status.ERROR, ex.getLocalizedMessage());
		}
		return r;
	}
}
