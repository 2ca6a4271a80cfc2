/*
 * BroadcastReceiver that turns JPush broadcasts into calls to a JavaScript function,
 * jpushReceiverCallback, through DroidGap.sendJavascript. It forwards registration and
 * unregistration ids, custom messages, and notifications with their extra data. Every value goes
 * through escapeJs before it is placed inside a single-quoted JavaScript string literal. Any other
 * action is only logged.
 */
package com.zendetro.mobile.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.apache.cordova.DroidGap;

/**
 * 极光推送广播接收器<br>
 * 实现接收触发事件时执行的方法<br>
 * 包括注册,注销,接收通知和推送自定义消息几个功能
 */
public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JpushReceiver"; // 日志标注
	/**
	 * Name of the global JavaScript function each built script calls.
	 */
	private String jsFunction; // 关联到JS插件的自定义事件
	private JpushPlugin plugin; // 关联到JS插件
	private DroidGap activity; // 关联到Activity

	/**
	 * 广播接收器的构造函数
	 * 
	 * @param jpushPlugin
	 * @param droidGap
	 */
	public JpushReceiver(JpushPlugin jpushPlugin, DroidGap droidGap) {
		this.plugin = jpushPlugin;
		// The activity is the only route back into the web view; every handled broadcast calls
		// sendJavascript on it.
		this.activity = droidGap;
		// 此处可修改JS插件的相关自定义事件
		jsFunction = "jpushReceiverCallback";

	}

	/**
	 * 广播接收器的触发方法
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Extras are read separately in each branch, and which keys are read depends on the
		// action.
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);
			// For example, regId abc yields jpushReceiverCallback('接收Registration Id : abc');
			StringBuffer sb = new StringBuffer(jsFunction);
			sb.append("('").append(escapeJs("接收Registration Id : " + regId))
					.append("');");
			this.activity.sendJavascript(sb.toString());
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);
			StringBuffer sb = new StringBuffer(jsFunction);
			sb.append("('").append(escapeJs("接收UnRegistration Id : " + regId))
					.append("');");
			this.activity.sendJavascript(sb.toString());
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			Log.d(TAG, "接收UnRegistration Id : " + regId);
			StringBuffer sb = new StringBuffer(jsFunction);
			sb.append("('").append(escapeJs("接收UnRegistration Id : " + regId))
					.append("');");
			this.activity.sendJavascript(sb.toString());
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			// A null message is returned by escapeJs as null, and StringBuffer appends that as the
			// text null, so JavaScript receives 'null'.
			StringBuffer sb = new StringBuffer(jsFunction);
			sb.append("('")
					.append(escapeJs(bundle.getString(JPushInterface.EXTRA_MESSAGE)))
					.append("');");
			this.activity.sendJavascript(sb.toString());
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");

			// The notification id is only logged; JavaScript receives just the alert text and the
			// extra data.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			String notificationContent = bundle.getString(JPushInterface.EXTRA_ALERT);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId + "  " + notificationContent);
			StringBuffer sb = new StringBuffer(jsFunction);
			// This is the only branch that passes two arguments to the callback: the alert first,
			// then the extra string.
			sb.append("('").append(escapeJs(notificationContent)).append("','")
					.append(escapeJs(extra)).append("');");
			this.activity.sendJavascript(sb.toString());
			
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 转义放入JS单引号字符串中的内容,null原样返回
	 * 
	 * @param value
	 * @return
	 */
	private static String escapeJs(String value) {
		// Null passes through unchanged, so the caller's append writes the text null.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes and newlines are not
		// doubled again; for example a'b\ becomes a\'b\\.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * 打印所有的 intent extra 数据
	 * 
	 * @param bundle
	 * @return
	 */
	@SuppressWarnings("unused")
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
