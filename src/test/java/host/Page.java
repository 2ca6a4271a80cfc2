package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;

/**
 * The page's side of the Cordova bridge: it takes every script and plugin result that the app
 * sends to the page, as the page's cordova.js would once it has chosen its bridge mode. Attached,
 * it loads as on a device: the web view reports the page started, cordova.js sets its bridge mode,
 * and the web view reports the page finished.
 */
public class Page extends NativeToJsMessageQueue.BridgeMode {
	private final List<String> scripts = new ArrayList<String>();
	private final PrintStream echo;

	private Page(PrintStream echo) {
		this.echo = echo;
	}

	public static CordovaWebView webView(Activity activity) throws Exception {
		Field appView = CordovaActivity.class.getDeclaredField("appView");
		appView.setAccessible(true);
		return (CordovaWebView) appView.get(activity);
	}

	public static Page attach(Activity activity, PrintStream echo) throws Exception {
		Field field = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
		field.setAccessible(true);
		NativeToJsMessageQueue queue = (NativeToJsMessageQueue) field.get(webView(activity));
		Field modes = NativeToJsMessageQueue.class.getDeclaredField("bridgeModes");
		modes.setAccessible(true);
		WebView view = (WebView) webView(activity).getView();
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
		Page page = new Page(echo);
		queue.addBridgeMode(page);
		queue.setBridgeMode(((List<?>) modes.get(queue)).size() - 1);
		client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		return page;
	}

	@Override
	public void onNativeToJsMessageAvailable(NativeToJsMessageQueue queue) {
		String js;
		while ((js = queue.popAndEncodeAsJs()) != null) {
			synchronized (scripts) {
				scripts.add(js);
			}
			if (echo != null) {
				echo.println(js);
			}
		}
	}

	/** Every script so far, one after the other. */
	public String scripts() {
		synchronized (scripts) {
			return String.join("\n", scripts);
		}
	}
}
