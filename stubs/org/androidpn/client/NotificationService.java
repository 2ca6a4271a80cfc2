package org.androidpn.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the notification service of the older push client, the app's link to its XMPP
 * notification server (raw/local names it as notificationService). The server is not rebuilt:
 * started with a user, the service counts as logged in and delivers each message sent through it
 * back to this device as an org.androidpn.client.SHOW_NOTIFICATION broadcast, as the server would
 * deliver it; stopped, it delivers nothing.
 */
public class NotificationService extends Service {
	public static final String SHOW_NOTIFICATION = "org.androidpn.client.SHOW_NOTIFICATION";
	private static final String SEND = "com.zendetro.mobile.message.client.SEND";

	private String userId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		if (!SEND.equals(intent.getAction())) {
			userId = intent.getStringExtra("userId");
		} else if (userId == null) {
			Log.w("NotificationService", "not logged in; message dropped");
		} else {
			Intent message = new Intent(SHOW_NOTIFICATION).setPackage(getPackageName());
			message.putExtra("NOTIFICATION_ID", UUID.randomUUID().toString());
			message.putExtra("NOTIFICATION_API_KEY", getPackageName());
			message.putExtra("NOTIFICATION_SENDER", intent.getStringExtra("sender"));
			message.putExtra("NOTIFICATION_USERNAME", intent.getStringExtra("receiver"));
			message.putExtra("NOTIFICATION_TITLE", intent.getStringExtra("title"));
			message.putExtra("NOTIFICATION_MESSAGE", intent.getStringExtra("content"));
			message.putExtra("NOTIFICATION_URI", intent.getStringExtra("uri"));
			message.putExtra("NOTIFICATION_FILENAME", intent.getStringExtra("fileName"));
			message.putExtra("NOTIFICATIOM_TYPE", intent.getIntExtra("type", 0));
			message.putExtra("SHOW_ON_STATUS", intent.getIntExtra("showOnStatus", 1));
			sendBroadcast(message);
		}
		return START_STICKY;
	}
}
