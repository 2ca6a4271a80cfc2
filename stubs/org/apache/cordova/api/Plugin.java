package org.apache.cordova.api;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

/**
 * Stand-in for the Cordova 2.x API's Plugin, handing on to Cordova 10: a call from the page runs
 * execute(action, args, callbackId) on the thread pool (in the caller's thread where
 * isSynch(action)), and the PluginResult it returns goes to the page as the call's result; a
 * null result sends nothing, a Throwable becomes an ERROR with its message.
 */
public abstract class Plugin extends CordovaPlugin {
	public LegacyContext ctx;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public boolean isSynch(String action) {
		return false;
	}

	@Override
	public void initialize(org.apache.cordova.CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		setContext(cordova instanceof CordovaInterface ? (CordovaInterface) cordova : new LegacyContext(cordova));
	}

	public void setContext(CordovaInterface ctx) {
		this.cordova = ctx;
		this.ctx = ctx instanceof LegacyContext ? (LegacyContext) ctx : new LegacyContext(ctx);
	}

	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) {
		Runnable call = new Runnable() {
			public void run() {
				org.apache.cordova.PluginResult result;
				try {
					result = execute(action, args, callbackContext.getCallbackId());
				} catch (Throwable e) {
					result = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
				}
				if (result != null) {
					callbackContext.sendPluginResult(result);
				}
			}
		};
		if (isSynch(action)) {
			call.run();
		} else {
			cordova.getThreadPool().execute(call);
		}
		return true;
	}

	public void sendJavascript(String statement) {
		webView.sendJavascript(statement);
	}

	public void success(org.apache.cordova.PluginResult result, String callbackId) {
		webView.sendPluginResult(result, callbackId);
	}

	public void error(org.apache.cordova.PluginResult result, String callbackId) {
		webView.sendPluginResult(result, callbackId);
	}
}
