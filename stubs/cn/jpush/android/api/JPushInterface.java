/*
 * Unlike the JPush SDK, whose init starts its push service and whose alias, tag and push-time
 * calls reach that service, every method here only records its arguments in static fields, so no
 * push is ever registered, sent or shown.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the JPush SDK's JPushInterface (the push service itself is not rebuilt): it keeps
 * the state the app gives it and holds the intent action and extra names of the SDK's broadcasts.
 */
public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	static boolean initialized;
	static boolean resumed;
	/** What the older JpushPlugin sets, kept as given. */
	public static boolean debugMode, stopped;
	public static Activity startedActivity;
	public static String alias;
	public static Set<String> tags;
	public static int latestNotificationNumber;
	public static Set<Integer> pushDays;
	public static int pushStartHour, pushEndHour;
	public static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

	public static void init(Context context) {
		initialized = true;
	}

	public static void requestPermission(Context context) {
	}

	public static void onResume(Context context) {
		resumed = true;
	}

	public static void onPause(Context context) {
		resumed = false;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void activityStarted(Activity activity) {
		startedActivity = activity;
	}

	public static void activityStopped(Activity activity) {
		if (startedActivity == activity) {
			startedActivity = null;
		}
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	public static void setLatestNotifactionNumber(Context context, int number) {
		latestNotificationNumber = number;
	}

	public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
		pushDays = weekDays;
		pushStartHour = startHour;
		pushEndHour = endHour;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}
}
