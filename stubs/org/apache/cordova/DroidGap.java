package org.apache.cordova;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Stand-in for the Cordova 2.x DroidGap as this app had it, handing on to Cordova 10's
 * CordovaActivity: integer properties (the splash images, loadUrlTimeoutValue) become Cordova
 * preferences; loadUrl(url, time[, image[, centerImage]]) shows the splash for the given time over
 * the page: the image file (else the "splashscreen" drawable) fills the screen and the centre
 * image file (else the "splashscreen_center" drawable) sits in its middle. appView is the 2.x
 * CordovaWebView, a WebView that is also the Cordova web view.
 */
public class DroidGap extends CordovaActivity implements org.apache.cordova.api.CordovaInterface {
	protected AppView appView;
	protected Dialog splashDialog;

	@Override
	protected CordovaWebView makeWebView() {
		appView = new AppView(this);
		appView.impl = new CordovaWebViewImpl(new SystemWebViewEngine(appView, preferences));
		return appView.impl;
	}

	/**
	 * Cordova 2.x's DroidGap put the value into the activity's intent extras, but this stub sets
	 * it as a Cordova preference, where splashImage reads the "splashscreen" and
	 * "splashscreen_center" ids.
	 */
	public void setIntegerProperty(String name, int value) {
		preferences.set(name, value);
	}

	public void loadUrl(String url, int time) {
		loadUrl(url, time, null, null);
	}

	public void loadUrl(String url, int time, String image) {
		loadUrl(url, time, image, null);
	}

	public void loadUrl(String url, int time, String image, String centerImage) {
		showSplashScreen(time, image, centerImage);
		loadUrl(url);
	}

	protected void showSplashScreen(int time, String image, String centerImage) {
		FrameLayout root = new FrameLayout(this);
		ImageView back = new ImageView(this);
		ImageView center = new ImageView(this);
		back.setScaleType(ImageView.ScaleType.FIT_XY);
		boolean shown = splashImage(back, image, "splashscreen") | splashImage(center, centerImage, "splashscreen_center");
		if (!shown) {
			return;
		}
		root.addView(back, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		root.addView(center, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		splashDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		splashDialog.setContentView(root);
		splashDialog.setCancelable(false);
		splashDialog.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				removeSplashScreen();
			}
		}, time);
	}

	private boolean splashImage(ImageView view, String path, String property) {
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		int id = preferences.getInteger(property, 0);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else if (id != 0) {
			view.setImageResource(id);
		}
		return bitmap != null || id != 0;
	}

	public void removeSplashScreen() {
		if (splashDialog != null && splashDialog.isShowing()) {
			splashDialog.dismiss();
		}
		splashDialog = null;
	}

	@Override
	public void onDestroy() {
		removeSplashScreen();
		super.onDestroy();
	}

	public void sendJavascript(String statement) {
		super.appView.sendJavascript(statement);
	}

	public AppCompatActivity getActivity() {
		return this;
	}

	public Context getContext() {
		return this;
	}

	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		cordovaInterface.startActivityForResult(command, intent, requestCode);
	}

	public void setActivityResultCallback(CordovaPlugin plugin) {
		cordovaInterface.setActivityResultCallback(plugin);
	}

	public ExecutorService getThreadPool() {
		return cordovaInterface.getThreadPool();
	}

	public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
		cordovaInterface.requestPermission(plugin, requestCode, permission);
	}

	public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
		cordovaInterface.requestPermissions(plugin, requestCode, permissions);
	}

	public boolean hasPermission(String permission) {
		return cordovaInterface.hasPermission(permission);
	}

	/** The 2.x CordovaWebView: the page's WebView, answering as Cordova 10's web view. */
	public static class AppView extends SystemWebView implements CordovaWebView {
		CordovaWebViewImpl impl;

		public AppView(Context context) {
			super(context);
		}

		public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
			impl.init(cordova, pluginEntries, preferences);
		}

		public boolean isInitialized() {
			return impl.isInitialized();
		}

		public View getView() {
			return impl.getView();
		}

		public void loadUrlIntoView(String url, boolean recreatePlugins) {
			impl.loadUrlIntoView(url, recreatePlugins);
		}

		public void clearCache() {
			impl.clearCache();
		}

		public boolean backHistory() {
			return impl.backHistory();
		}

		public void handlePause(boolean keepRunning) {
			impl.handlePause(keepRunning);
		}

		public void onNewIntent(Intent intent) {
			impl.onNewIntent(intent);
		}

		public void handleResume(boolean keepRunning) {
			impl.handleResume(keepRunning);
		}

		public void handleStart() {
			impl.handleStart();
		}

		public void handleStop() {
			impl.handleStop();
		}

		public void handleDestroy() {
			impl.handleDestroy();
		}

		public void sendJavascript(String statement) {
			impl.sendJavascript(statement);
		}

		public void showWebPage(String url, boolean openExternal, boolean clearHistory, Map<String, Object> params) {
			impl.showWebPage(url, openExternal, clearHistory, params);
		}

		public boolean isCustomViewShowing() {
			return impl.isCustomViewShowing();
		}

		public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			impl.showCustomView(view, callback);
		}

		public void hideCustomView() {
			impl.hideCustomView();
		}

		public CordovaResourceApi getResourceApi() {
			return impl.getResourceApi();
		}

		public void setButtonPlumbedToJs(int keyCode, boolean override) {
			impl.setButtonPlumbedToJs(keyCode, override);
		}

		public boolean isButtonPlumbedToJs(int keyCode) {
			return impl.isButtonPlumbedToJs(keyCode);
		}

		public void sendPluginResult(PluginResult result, String callbackId) {
			impl.sendPluginResult(result, callbackId);
		}

		public PluginManager getPluginManager() {
			return impl.getPluginManager();
		}

		public CordovaWebViewEngine getEngine() {
			return impl.getEngine();
		}

		public CordovaPreferences getPreferences() {
			return impl.getPreferences();
		}

		public ICordovaCookieManager getCookieManager() {
			return impl.getCookieManager();
		}

		public Object postMessage(String id, Object data) {
			return impl.postMessage(id, data);
		}
	}
}
