/*
 * notify builds one status-bar notification with the app's drawable named icon, the title also
 * used as ticker, the default sound, vibration and lights, and auto-cancel. When activeApp is
 * true, it reads custom.properties from the app's private files to find the activity to open. It
 * then attaches a PendingIntent that carries uri, sender, title and message. The notification and
 * the PendingIntent both use the hash of notificationId as their id.
 */
package com.zendetro.mobile.message.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Shows a received message in the status bar. With activeApp, tapping it opens the activity that
 * PushMessagePlugin start stored in custom.properties, with the message's uri and sender.
 */
public class Notifier {
	private static final String LOGTAG = LogUtil.makeLogTag(Notifier.class);

	private final Context context;
	private final NotificationManager notificationManager;

	public Notifier(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void notify(String notificationId, String apiKey, String sender, String title, String message,
			String uri, Boolean activeApp) {
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(context.getResources().getIdentifier("icon", "drawable", context.getPackageName()))
				.setContentTitle(title).setContentText(message).setTicker(title)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);
		// activeApp is unboxed here, so it must not be null.
		if (activeApp) {
			Properties props = new Properties();
			try (InputStream in = context.openFileInput("custom.properties")) {
				props.load(in);
			} catch (Exception e) {
				Log.e(LOGTAG, "No callback activity stored.", e);
			}
			// The package defaults to this app and the class to an empty name when the file gives
			// neither.
			Intent intent = new Intent().setClassName(
					props.getProperty("callbackActivityPackageName", context.getPackageName()),
					props.getProperty("callbackActivityClassName", ""));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("uri", uri);
			intent.putExtra("sender", sender);
			intent.putExtra("title", title);
			intent.putExtra("message", message);
			// With the same request code, FLAG_UPDATE_CURRENT makes a repeated id replace the
			// extras of the earlier pending intent.
			builder.setContentIntent(PendingIntent.getActivity(context, String.valueOf(notificationId).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		// The same hash makes a message with a repeated id replace the earlier notification;
		// String.valueOf turns a null id into "null", so every null id shares one notification.
		notificationManager.notify(String.valueOf(notificationId).hashCode(), builder.getNotification());
	}
}
