package cordova.plugins;

import android.app.Activity;

import cordova.main.KeyboardActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * Runs a script in the Cordova page. Cordova's message queue hands it to the page, so it may be
 * called from any thread. Cordova drops what it is given before the page's bridge is up, so a
 * script given before the page has loaded is held by the web view's PluginUtils (loaded at start,
 * config.xml) and sent once Cordova reports the page finished.
 */
public class PluginUtils extends CordovaPlugin {
	private final List<String> held = new ArrayList<String>();
	private boolean loaded;

	public static void exeuteScript(CordovaPlugin plugin, String js) {
		send(plugin.webView, js);
	}

	/** The activity is the app's Cordova host, which gives its web view through KeyboardActivity. */
	public static void exeuteScript(Activity activity, String js) {
		send(((KeyboardActivity) activity).getAppView(), js);
	}

	private static void send(CordovaWebView webView, String js) {
		PluginUtils utils = (PluginUtils) webView.getPluginManager().getPlugin("PluginUtils");
		synchronized (utils.held) {
			if (!utils.loaded) {
				utils.held.add(js);
				return;
			}
		}
		webView.sendJavascript(js);
	}

	@Override
	public Object onMessage(String id, Object data) {
		if ("onPageStarted".equals(id) || "onPageFinished".equals(id)) {
			synchronized (held) {
				loaded = "onPageFinished".equals(id);
				if (loaded) {
					for (String js : held) {
						webView.sendJavascript(js);
					}
					held.clear();
				}
			}
		}
		return null;
	}
}
