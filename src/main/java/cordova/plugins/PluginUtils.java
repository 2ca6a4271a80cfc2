package cordova.plugins;

import android.app.Activity;

import cordova.main.KeyboardActivity;

import org.apache.cordova.CordovaPlugin;

/**
 * Runs a script in the Cordova page. Cordova's message queue hands it to the page, so it may be
 * called from any thread.
 */
public class PluginUtils {

	public static void exeuteScript(CordovaPlugin plugin, String js) {
		plugin.webView.sendJavascript(js);
	}

	/** The activity is the app's Cordova host, which gives its web view through KeyboardActivity. */
	public static void exeuteScript(Activity activity, String js) {
		((KeyboardActivity) activity).getAppView().sendJavascript(js);
	}
}
