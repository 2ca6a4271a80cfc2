package cordova.plugins.jpush;

import android.app.Activity;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import cordova.plugins.PluginUtils;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's JPush plugin: hands a notification that the user opened to the page.
 */
public class JPushPlugin extends CordovaPlugin {

	/**
	 * An intent that JPushReceiver sent for an opened notification reaches the page's
	 * navigator.jpush.eventCallback with its title, alert and extras; any other intent is left
	 * alone.
	 */
	public static void transmitNotificationIndexOpen(Intent intent, Activity activity)
			throws JSONException {
		if (intent == null
				|| !JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getStringExtra("TYPE"))) {
			return;
		}
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		JSONObject json = new JSONObject();
		json.put("title", intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE));
		json.put("alert", intent.getStringExtra(JPushInterface.EXTRA_ALERT));
		json.put("extras", extras == null ? new JSONObject() : new JSONObject(extras));
		String js = "try{navigator.jpush.eventCallback(%s,%s);}catch(e){window.JPUSH_PARAS = %s;}";
		js = String.format(js, JPushConstants.EVENT_NOTIFICATION_OPEN, json.toString(), json.toString());
		PluginUtils.exeuteScript(activity, js);
	}
}
