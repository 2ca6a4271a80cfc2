/*
 * Bridges JavaScript calls from a Cordova page to PushMessageService. execute maps each action
 * string to a static PushMessageService helper that sends an Intent, or it reads and clears a
 * pending redirect stored in shared preferences. The activity captured in setContext is kept in a
 * static field so the service can reach the page through getActivity and run
 * pushmessage.success/fail statements there; onDestroy clears it. Errors go back to the page as a
 * pushmessage.fail call, not through the returned result.
 */
package com.zendetro.pushmessage.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: PushMessagePlugin
 * @Description: 实现Cordova插件
 * 
 */
public class PushMessagePlugin extends Plugin {
	/**
	 * Static so PushMessageService, which holds no plugin reference, can read it through
	 * getActivity; it is null before setContext and after onDestroy.
	 */
	private static DroidGap activity;

	public PushMessagePlugin() {
	}

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult result = null;
		try {
			if ("start".equals(action)) {
				String clientId = args.getString(0);
				PushMessageService.actionStart(activity.getContext(), clientId);
				result = new PluginResult(PluginResult.Status.NO_RESULT);
			} else if ("stop".equals(action)) {
				PushMessageService.actionStop(activity.getContext());
				result = new PluginResult(PluginResult.Status.NO_RESULT);
			} else if ("redirectPage".equals(action)) {
				String redirectPage = null;
				JSONObject json = new JSONObject();
				// Opens the same preferences file the service uses, named by its LOGTAG, so values
				// written there are read here.
				SharedPreferences mPrefs = activity.getSharedPreferences(PushMessageService.LOGTAG,
						Context.MODE_PRIVATE);
				try {
					redirectPage = mPrefs.getString("redirectPage", null);
					String sender = mPrefs.getString("sender", null);
					// cnt falls back to 1 when no count is stored.
					Integer cnt = mPrefs.getInt("cnt", 1);
					json.put("redirectPage", redirectPage);
					json.put("sender", sender);
					json.put("cnt", cnt);
				} catch (Exception e) {
				}
				// The entries are cleared after reading so a redirect is handed over once; a
				// second call then returns NO_RESULT.
				SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
				mPrefsEditor.putString("redirectPage", null);
				mPrefsEditor.putString("sender", null);
				mPrefsEditor.putString("cnt", null);
				mPrefsEditor.commit();
				Log.d("redirectPage", "" + redirectPage);
				if (redirectPage != null) {
					// OK carries {redirectPage, sender, cnt} only when a page was stored.
					result = new PluginResult(PluginResult.Status.OK, json);
				} else {
					result = new PluginResult(PluginResult.Status.NO_RESULT);
				}
			} else if ("subcrible".equals(action)) {
				String exchangeName = args.getString(0);
				String routeKey = args.getString(1);
				PushMessageService.actionSubcrible(exchangeName, routeKey, activity.getContext());
				result = new PluginResult(PluginResult.Status.NO_RESULT);
			} else if ("unsubcrible".equals(action)) {
				String exchangeName = args.getString(0);
				String routeKey = args.getString(1);
				PushMessageService.actionUnSubcrible(exchangeName, routeKey, activity.getContext());
				result = new PluginResult(PluginResult.Status.NO_RESULT);
			}

		} catch (JSONException ex) {
			// A JSONException here comes from a missing or non-string argument, e.g. "subcrible"
			// given one element; it is reported with code 8.
			StringBuffer statement = new StringBuffer("pushmessage.fail(").append(jsString(action))
					.append(",").append(jsString(8)).append(",").append(jsString("参数错误")).append(");");
			this.sendJavascript(statement.toString());
		} catch (Exception e) {

			StringBuffer statement = new StringBuffer("pushmessage.fail(");
			statement.append(jsString(action)).append(",").append(jsString(7)).append(",")
					.append(jsString(e.getLocalizedMessage())).append(");");
			this.sendJavascript(statement.toString());
		}

		return result;
	}

	/**
	 * String.valueOf turns null into "null" and 8 into "8", and quote then wraps and escapes the
	 * text as a JavaScript string literal.
	 */
	private static String jsString(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}

	@Override
	public void setContext(CordovaInterface ctx) {
		super.setContext(ctx);
		activity = (DroidGap) this.ctx.getActivity();
	}

	public static DroidGap getActivity() {
		return activity;
	}

	@Override
	public void onDestroy() {
		activity = null;
		super.onDestroy();
	}
}
