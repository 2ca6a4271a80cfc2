package cordova.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the app's tracking state: the measurement configuration, the activity in front and the
 * app state last reported, and a tracking identifier that stays the same for one install.
 */
public class TrackingHelper {
	private static final String PREFS = "TrackingHelperXML";
	private static final String KEY_IDENTIFIER = "identifier";

	static String server;
	static String versionName;
	static String channel;
	static String currentActivity;
	static String appState;

	public static void configureAppMeasurement(String server, String versionName, String channel,
			Context context) {
		TrackingHelper.server = server;
		TrackingHelper.versionName = versionName;
		TrackingHelper.channel = channel;
	}

	public static void startActivity(Activity activity) {
		currentActivity = activity.getClass().getName();
	}

	public static void trkAppState(String state) {
		appState = state;
	}

	public static void stopActivity() {
		currentActivity = null;
	}

	public static synchronized String trkIdentifier(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String identifier = prefs.getString(KEY_IDENTIFIER, null);
		if (identifier == null) {
			identifier = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_IDENTIFIER, identifier).commit();
		}
		return identifier;
	}
}
