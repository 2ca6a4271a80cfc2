package com.zendetro.mobile.message.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the notification service (the class that raw/local names) for a user and sends
 * messages through it. The service gets the user, timeout and icon as extras of its start intent,
 * and each message as an ACTION_SEND intent with the extras below.
 */
public class ServiceManager {
	public static final String ACTION_SEND = "com.zendetro.mobile.message.client.SEND";

	private static Context context;
	private static String userId;
	private static int timeout;

	private final Context appContext;
	private int notificationIcon;
	private ComponentName service;

	public ServiceManager(Context context) {
		this.appContext = context.getApplicationContext();
	}

	/** The activity whose page hears the messages. */
	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static Context getContext() {
		return context;
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static void setTimeout(int ms) {
		timeout = ms;
	}

	public void setNotificationIcon(int icon) {
		notificationIcon = icon;
	}

	public void startService(Intent intent) {
		service = intent.getComponent();
		intent.putExtra("userId", userId);
		intent.putExtra("timeout", timeout);
		intent.putExtra("notificationIcon", notificationIcon);
		appContext.startService(intent);
	}

	public void stopService(Intent intent) {
		appContext.stopService(intent);
	}

	/** Type 0 is text, 1 voice and 3 a picture, the file's content given in Base64. */
	public void sendMessage(String userId, int type, String sender, String receiver, String title,
			String content, String uri, String fileName, Integer showOnStatus) {
		Intent intent = new Intent(ACTION_SEND).setComponent(service);
		intent.putExtra("userId", userId);
		intent.putExtra("type", type);
		intent.putExtra("sender", sender);
		intent.putExtra("receiver", receiver);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("uri", uri);
		intent.putExtra("fileName", fileName);
		intent.putExtra("showOnStatus", showOnStatus.intValue());
		appContext.startService(intent);
	}
}
