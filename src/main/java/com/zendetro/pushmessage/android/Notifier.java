/*
 * Posts one status-bar notification per sender and updates it as more messages from that sender
 * arrive. Static maps keyed by sender hold the Notification, its count and its random id, and
 * NotificationDetailsActivity removes all three when the user opens it. The first message shows
 * its own title and text in the custom layout "notice". Later messages reuse the stored id, so the
 * same notification is replaced, and show a count summary instead. Sound and vibration follow
 * preferences in the file named by PushMessageService.LOGTAG, and both default to on.
 */
package com.zendetro.pushmessage.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Notifier {
	private static final String LOGTAG = LogUtil
			.getLogTag(Notifier.class);

	private static final Random random = new Random(
			System.currentTimeMillis());
	
	/**
	 * notify() writes one sender's entries together and NotificationDetailsActivity removes them
	 * together, so the update branch can rely on a stored count and id.
	 */
	public static Map<String, Notification> notificationMap = new HashMap<String, Notification>();
	public static Map<String, Integer> notificatioCntMap = new HashMap<String, Integer>();
	public static Map<String, Integer> notificatioIdMap = new HashMap<String, Integer>();
	
	private Context context;
	private SharedPreferences sharedPrefs;
	private NotificationManager notificationManager;

	public Notifier(Context context) {
		this.context = context;
		this.sharedPrefs = context.getSharedPreferences(
				PushMessageService.LOGTAG, Context.MODE_PRIVATE);
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void notify(String title, String message, String sender,
			String sentTime, String uri, String properties,Boolean activeApp) {
		LogUtil.debug(LOGTAG, "notify()...");
		// A stored Notification means this sender has had one posted that was not yet opened
		// through NotificationDetailsActivity, so the update path is taken.
		Notification notification = notificationMap.get(sender);
		if (notification == null) {
			notification = new Notification(getNotificationIcon(),title,
					System.currentTimeMillis());
			notification.icon = getNotificationIcon();
			notification.number = 1;
			// defaults is reassigned rather than ORed, so sound and vibration follow the current
			// preferences each time the notification is posted.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			if (isNotificationSoundEnabled()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Only when activeApp is true does a tap open NotificationDetailsActivity; otherwise
			// no content intent is set on the new notification.
			if(activeApp ){
				final Intent intent = new Intent(context,
						NotificationDetailsActivity.class);
				intent.putExtra("sender", sender);
				intent.putExtra("message", message);
				intent.putExtra("sentTime", sentTime);
				intent.putExtra("uri", uri);
				intent.putExtra("properties", properties);
				intent.putExtra("title", title);
				intent.putExtra("cnt", 1);
	
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
				intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The request code from the sender gives each sender's notification a PendingIntent
				// of its own; FLAG_UPDATE_CURRENT puts the sender's latest message's extras into it.
				final PendingIntent contentIntent = PendingIntent
						.getActivity(context, sender.hashCode(), intent,PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
			}
			// Layout and view ids are looked up by name at run time, and getIdentifier returns 0
			// when a name is missing from the app's resources.
			int layoutId = context.getResources().getIdentifier("notice", "layout",context.getPackageName());
			notification.contentView = new RemoteViews(context
					.getPackageName(),layoutId);
			
			 int titleId = context.getResources().getIdentifier("noticeTitle", "id", context.getPackageName());
			 int recievedTimeId = context.getResources().getIdentifier("receivedTime", "id", context.getPackageName());
			 notification.contentView.setTextViewText(titleId, title);
			 notification.contentView.setTextViewText(recievedTimeId, 
					 new Date().toLocaleString());
			 
			 int textId = context.getResources().getIdentifier("noticeContent", "id", context.getPackageName());
			 notification.contentView.setTextViewText( textId, message);
			 
			 int iconId = context.getResources().getIdentifier("noticeIcon", "id", context.getPackageName());
			 notification.contentView.setImageViewResource(iconId,getNotificationIcon());
			 
			// The id is a random int kept in notificatioIdMap, so later messages from this sender
			// can repost under the same id.
			final Integer notiId = random.nextInt();
			notificatioIdMap.put(sender, notiId);
			notificationManager.notify(notiId, notification);

			// Counting starts at 1; each later message from the sender adds one in the branch
			// below.
			notificatioCntMap.put(sender, 1);
			notificationMap.put(sender, notification);
		} else {
			// For example, a third message from sender ops finds count 2 and stores 3. The title
			// then reads 收到3条未读消息 and the text reads 您收到了来自于ops的3条消息.
			Integer cnt = notificatioCntMap.get(sender);
			notificatioCntMap.put(sender, cnt + 1);
			notification.icon = getNotificationIcon();
			notification.number = cnt + 1;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			if (isNotificationSoundEnabled()) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (isNotificationVibrateEnabled()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			//如果在后台需要弹出该消息的话
			if(activeApp ){
				final Intent intent = new Intent(context,
						NotificationDetailsActivity.class);
				intent.putExtra("sender", sender);
				intent.putExtra("message", message);
				intent.putExtra("sentTime", sentTime);
				intent.putExtra("uri", uri);
				intent.putExtra("properties", properties);
				intent.putExtra("title", title);
				// The count passed on is the new total, so the opened activity and its callback
				// see 3 for the third message.
				intent.putExtra("cnt", cnt + 1);
	
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
				intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				final PendingIntent contentIntent = PendingIntent
						.getActivity(context, sender.hashCode(), intent,PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
			}
			int layoutId =context.getResources().getIdentifier("notice","layout",context.getPackageName());
			// A fresh RemoteViews replaces the old one, so the first message's own title and text
			// are not kept.
			notification.contentView = new RemoteViews(context
					.getPackageName(),layoutId);
			int titleId = context.getResources().getIdentifier("noticeTitle", "id", context.getPackageName());
			int recievedTimeId = context.getResources().getIdentifier("receivedTime", "id", context.getPackageName());
			 
			 notification.contentView.setTextViewText(recievedTimeId, 
					 new Date().toLocaleString());
			 
			 notification.contentView.setTextViewText(titleId, "收到"+(cnt+1)+"条未读消息");
			int textId = context.getResources().getIdentifier("noticeContent", "id", context.getPackageName());
			notification.contentView.setTextViewText(textId,
					 "您收到了来自于"+sender+"的"+(cnt+1)+"条消息");
			
			int iconId = context.getResources().getIdentifier("noticeIcon", "id", context.getPackageName());
			notification.contentView.setImageViewResource(iconId,getNotificationIcon());
			
			Integer id = notificatioIdMap.get(sender);
			// Reposting under the stored id replaces the existing notification instead of adding a
			// second one.
			notificationManager.notify(id, notification);
			
			notificationMap.put(sender, notification);
		}
	}

	private int getNotificationIcon() {
		// The icon is the drawable named icon in the app's own package.
		return context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
	}

	private boolean isNotificationVibrateEnabled() {
		// A preference that has not been written yet counts as enabled.
		return sharedPrefs.getBoolean("vibrateEnabled",
				true);
	}

	private boolean isNotificationSoundEnabled() {
		return sharedPrefs.getBoolean("soundEnabled",
				true);
	}
}
