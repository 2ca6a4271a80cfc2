package cordova.plugins;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Calls;
import host.Page;

import org.json.JSONArray;
import org.robolectric.Robolectric;

/** The app as Android starts it, with the page's side of the bridge: calls and what comes back. */
public class PageCalls {
	public final CrossPlatformActivity activity;
	public final Page page;

	public PageCalls() throws Exception {
		BaiduApplication.isFirstCreate = true;
		activity = Robolectric.buildActivity(CrossPlatformActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		page = Page.attach(activity, null);
	}

	public void exec(String feature, String action, String callbackId, String args) throws Exception {
		Page.webView(activity).getPluginManager().exec(feature, action, callbackId, args);
	}

	/** Runs the main looper until a script holds the text (at most 5 s); returns the scripts. */
	public String await(String text) throws Exception {
		assertTrue(page.scripts(), Calls.script(page, text, 5000) != null);
		return page.scripts();
	}

	/** The message of the result for callbackId, once it has come: "'id',<success>,<status>". */
	public Object result(String callbackId, boolean success) throws Exception {
		await("'" + callbackId + "'," + success + "," + (success ? 1 : 9) + ",");
		for (String script : page.scripts().split("\n")) {
			if (script.contains("'" + callbackId + "'")) {
				return new JSONArray(script.substring(script.indexOf('['), script.lastIndexOf(']') + 1)).get(0);
			}
		}
		throw new AssertionError(callbackId);
	}
}
