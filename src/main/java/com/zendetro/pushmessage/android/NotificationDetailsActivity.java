/*
 * Handles a tap on a push notification without showing a screen of its own. It clears the sender's
 * entries in Notifier's shared maps, so that sender's next message starts a new notification with
 * count 1. It then forwards the notification's extras to a callback activity when one is
 * configured in SharedPreferences, and finishes.
 */
package com.zendetro.pushmessage.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class NotificationDetailsActivity extends Activity {
	private SharedPreferences sharedPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedPrefs = getApplicationContext().getSharedPreferences(
				PushMessageService.LOGTAG, MODE_PRIVATE);

		Intent intent = getIntent();
		String sender = intent.getStringExtra("sender");
		String message = intent.getStringExtra("message");
		String sentTime = intent.getStringExtra("sentTime");
		String uri = intent.getStringExtra("uri");
		String title = intent.getStringExtra("title");
		String properties = intent.getStringExtra("properties");
		// cnt falls back to 1 when the intent carries no count.
		Integer cnt = intent.getIntExtra("cnt", 1);

		Notifier.notificatioCntMap.remove(sender);
		Notifier.notificationMap.remove(sender);
		Notifier.notificatioIdMap.remove(sender);
		// Both the package and the class name must be stored in the preferences file named by
		// PushMessageService.LOGTAG, the same file Notifier reads.
		if (sharedPrefs.getString("callbackActivityClassName", null) != null
				&& sharedPrefs.getString("callbackActivityPackageName", null) != null) {
			Intent callbackIntent = new Intent()
					.setClassName(
							sharedPrefs
									.getString("callbackActivityPackageName",
											null),
							sharedPrefs.getString("callbackActivityClassName",
									null));

			// REORDER_TO_FRONT brings an existing instance of the callback activity forward
			// instead of stacking a new one.
			callbackIntent
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			callbackIntent.putExtra("sender", sender);
			callbackIntent.putExtra("message", message);
			callbackIntent.putExtra("sentTime", sentTime);
			callbackIntent.putExtra("uri", uri);
            callbackIntent.putExtra("properties", properties);
            callbackIntent.putExtra("title", title);
            callbackIntent.putExtra("cnt", cnt);
			startActivity(callbackIntent);
		}
		finish();
	}

}
