package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK's CustomPushNotificationBuilder: a notification style on the app's
 * own layout (layout and the ids of its icon, title and text views), kept as given.
 */
public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {
	public int layoutIconDrawable;
	public final int layout, iconId, titleId, textId;

	public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
		super(context);
		this.layout = layout;
		this.iconId = iconId;
		this.titleId = titleId;
		this.textId = textId;
	}
}
