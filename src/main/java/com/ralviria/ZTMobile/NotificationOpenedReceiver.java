/*
 * Reacts when the user opens a JPush notification. The notification's extra JSON supplies an id
 * and url, which are stored with the current time in pushTargetPage through the imported DBHelper,
 * and then the package's launch activity is started. Broadcasts with any other action are only
 * logged.
 */
package com.ralviria.ZTMobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import cordova.plugins.io.sqlc.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOpenedReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationOpenedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
    	Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	String url = "";
			String msgid = "";
			
			String notifactionTitle = bundle.getString(JPushInterface.EXTRA_ALERT);
			String msgContent = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.d(TAG, "用户点击打开了通知" + notifactionTitle + "  " + msgContent);
			// A missing extra becomes "{}" only for the log lines, and id and url stay empty.
			// Malformed JSON is printed and keeps whatever was read before the failure, for
			// example an id with an empty url.
			if (msgContent == null) {
				msgContent = "{}";
			} else {
				try {
					JSONObject jo = new JSONObject(msgContent);
					msgid = jo.getString("id");
					url = jo.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.d(TAG, "用户点击打开了通知url=" + url + "  " + msgContent);
			String dbName = "";
			if(Build.VERSION.SDK_INT>=4.2){
				Log.d(TAG, "安卓版本="+Build.VERSION.SDK_INT);
				ApplicationInfo ai = context.getApplicationInfo();
				dbName=ai.dataDir + "/app_database/file__0/0000000000000001.db";
				
			}else{
				dbName = "/data/data/com.fenreren.tianyi/app_database/file__0/0000000000000001.db";
			}
			
			SQLiteDatabase myDb = null;
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				Date currDate = new Date();
				String pushDate = formatter.format(currDate);
				// getWritableDatabase opens or creates the file. A failure here or in the insert
				// falls through to the single retry in the catch block.
				myDb = new DBHelper(context).getWritableDatabase();
				String sql = "insert into pushTargetPage values(?,?,?)";
				Log.d(TAG, sql);
				myDb.execSQL(sql, new Object[] { msgid, url, pushDate });
				Log.d(TAG, "点击完成url=" + url + "  " + msgContent);
			} catch (Exception ex) {
				// retry the insert once with a freshly opened database; if that fails too, the app
				// is still opened
				try {
					myDb = new DBHelper(context).getWritableDatabase();
					Log.d(TAG, "打开=" + myDb.getPath());
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd hh:mm:ss");
					Date currDate = new Date();
					String pushDate = formatter.format(currDate);
					String sql = "insert into pushTargetPage values(?,?,?)";
					Log.d(TAG, "结束=" + dbName);
					Log.d(TAG, sql);
					myDb.execSQL(sql, new Object[] { msgid, url, pushDate });
					Log.d(TAG, "点击完成url=" + url + "  " + msgContent);
				} catch (Exception e) {
					Log.e(TAG, "保存推送目标页失败", e);
				}
			} finally {
				// Whichever handle myDb last held, from the first attempt or from the retry, is
				// the one closed here.
				if (null != myDb) {
					myDb.close();
				}
			}
			// The launch follows the database work whatever its outcome, so the app is brought
			// forward even when no row was saved.
			PackageManager packageManager = context.getPackageManager();
        	Intent i = packageManager.getLaunchIntentForPackage("com.fenreren.tianyi");
        	context.startActivity(i);
        	// Returning here keeps the unhandled-intent log below for other actions only.
        	return;
        }
        Log.d(TAG, "Unhandled intent - " + intent.getAction());
    }
}
