package host;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONTokener;

/** Calls plugins as the page's JavaScript does, and reads their answers as {success, message}. */
public final class Bridge {
	public final Page page;
	private final Activity activity;
	private int calls;

	public Bridge(Activity activity) throws Exception {
		this.activity = activity;
		page = Page.attach(activity, null);
	}

	/** Calls feature's action with args (a JSON array) and waits, at most 30 s, for {success, message}. */
	public Object[] call(String feature, String action, String args) throws Exception {
		String script = Calls.answer(page, send(feature, action, args), 30000);
		if (script == null) {
			throw new AssertionError(feature + "." + action + " did not answer");
		}
		script = script.substring(script.indexOf("',") + 2);
		Object message = ((JSONArray) new JSONTokener(script.substring(script.indexOf('['))).nextValue()).get(0);
		return new Object[] { script.startsWith("true"), message };
	}

	/** Calls feature's action with args without waiting; returns the call's callback id. */
	public String send(String feature, String action, String args) throws Exception {
		String callbackId = feature + (++calls);
		Page.webView(activity).getPluginManager().exec(feature, action, callbackId, args);
		return callbackId;
	}
}
