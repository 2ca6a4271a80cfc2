/*
 * Builds its views in code: a vertical column with a blue header and a web view below it. Every
 * WebViewClient and WebChromeClient event goes through report, which quotes the data and hands a
 * script to PluginUtils for the calling plugin's page. If no plugin is found for the callbackId,
 * nothing is reported, but browsing still works.
 */
package cordova.plugins.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cordova.plugins.PluginUtils;

import java.util.Arrays;

import org.apache.cordova.CordovaPlugin;

/**
 * The in-app browser of BrowserPlugin "open": a title bar with a back button over a web view on
 * the extras url and title. It reports startLoad, loading (the progress), finishLoad, errorLoad
 * and close to the page through BrowserPlugin.CALL_BACK, under the caller's callbackId. Links
 * whose scheme is among the schemes saved with saveSchemes (comma-separated) go to the system;
 * the others load in place. Back steps back through the pages, then closes with RESULT_OK.
 */
public class BrowserActivity extends Activity {
	WebView webView;
	private CordovaPlugin plugin;
	private String pluginId;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		plugin = BrowserPlugin.getPlugin(intent.getStringExtra("callbackId"));
		// An empty id is used when the plugin found is not a BrowserPlugin, so the script then
		// names no callback.
		pluginId = plugin instanceof BrowserPlugin ? ((BrowserPlugin) plugin).getPluginId() : "";

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout header = new FrameLayout(this);
		header.setBackgroundColor(Color.rgb(0x1e, 0x6f, 0xb8));
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		header.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
		TextView title = new TextView(this);
		title.setText(intent.getStringExtra("title"));
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		header.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		root.addView(header);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The schemes are read again for each link, so schemes saved while the browser is
				// open apply at once.
				String schemes = new BrowserSchemeConfig(BrowserActivity.this).getFilterSchemes();
				String scheme = Uri.parse(url).getScheme();
				// The split takes commas with spaces around them, so "tel, weixin" gives "tel" and
				// "weixin". Returning false lets the web view load the link itself.
				if (schemes == null || scheme == null || !Arrays.asList(schemes.split("\\s*,\\s*")).contains(scheme)) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					// No app for the link, or a refused start, reports errorLoad with the link
					// instead of loading it.
					report(BrowserPlugin.ERROR_LOAD, url);
				}
				// True keeps the web view from loading a link it has handed to the system.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				report(BrowserPlugin.START_LOAD, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				report(BrowserPlugin.FINISHED_LOAD, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				report(BrowserPlugin.ERROR_LOAD, failingUrl);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The progress is 0 to 100, sent as its decimal text.
				report(BrowserPlugin.LOADING, String.valueOf(newProgress));
			}
		});
		// Height 0 with weight 1 gives the web view all the height the header leaves.
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		webView.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is consumed, so back never closes the screen while the web view has history.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
			return;
		}
		// close is reported before finishing, while the activity and plugin are still at hand.
		report(BrowserPlugin.CLOSE, "");
		setResult(RESULT_OK);
		finish();
	}

	/** navigator.browser.excuteCallback('<callbackId>','<event>','<data>') in the calling page. */
	private void report(String event, String data) {
		if (plugin != null) {
			// Backslashes are doubled before quotes are escaped; the other order would double the
			// backslash added before each quote. For example, a'b becomes a\'b. A null value is
			// sent as "null".
			String quoted = String.valueOf(data).replace("\\", "\\\\").replace("'", "\\'");
			PluginUtils.exeuteScript(plugin, String.format(BrowserPlugin.CALL_BACK, pluginId, event, quoted));
		}
	}

	@Override
	protected void onDestroy() {
		// Destroying the web view frees its resources before the activity goes.
		webView.destroy();
		super.onDestroy();
	}
}
