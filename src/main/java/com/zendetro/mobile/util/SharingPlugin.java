/*
 * Cordova plugin that opens the system share chooser for a piece of text and reports a stored
 * sharing type. "sharing" takes the title, text and MIME type from arguments 0, 1 and 2, then
 * starts the chooser with request code 1 and this plugin as result receiver. When the chooser
 * returns, onActivityResult logs the recent tasks.
 */
package com.zendetro.mobile.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;

public class SharingPlugin extends Plugin {

	private static String sharingType = null;

	@Override
	public PluginResult execute(String action, JSONArray json, String callbackId) {
		PluginResult r = null;
		if (action.equals("sharing")) {
			try {
				String mimetype = json.getString(2);
				String text = json.getString(1);
				String title = json.getString(0);

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType(mimetype);
				share.putExtra(Intent.EXTRA_TEXT, text);

				Intent i = Intent.createChooser(share, title);
				ctx.startActivityForResult(this, i, 1);

				r = new PluginResult(Status.OK);
			} catch (Exception ex) {
				Log.d("SharingPlugin",ex.getLocalizedMessage());
				r = new PluginResult(Status.ERROR,ex.getLocalizedMessage());
			}
		}
		else if(action.equals("getSharingType")){
			r = new PluginResult(Status.OK,sharingType);
		}
		// Actions other than these two return null.
		return r;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		// The request and result codes are ignored; it asks for up to 10 recent tasks with no
		// flags and logs the package of each task's base intent component.
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		//取10条记录
		List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(
				10, 0);
		for (ActivityManager.RecentTaskInfo ti : tasks) {
			Intent baseIntent = ti.baseIntent; // 启动该任务的intent
			if (baseIntent != null){
				Log.d("SharingPlugin","1212    "+baseIntent.getComponent().getPackageName());
			}
		}
	}
}
