/*
 * Drives the browser plugin end to end: the host activity execs saveSchemes and then open, the
 * test waits for the intent the plugin starts for a result, and it builds BrowserActivity from
 * that intent. It then fires the web view client's callbacks by hand and checks three things. A
 * saved scheme is handed to the system while an http URL loads in place. Back first steps back in
 * history and then finishes with RESULT_OK. The page receives the open answer plus one
 * excuteCallback script per browser event.
 */
package cordova.plugins.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Calls;
import host.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserPluginTest {

	@Test
	public void openReportsTheBrowsersEventsAndAnswersWhenClosed() throws Exception {
		// The flag is static, so it stays set across tests in the same JVM and is set again before
		// each host activity is built.
		BaiduApplication.isFirstCreate = true;
		CrossPlatformActivity activity = Robolectric.buildActivity(CrossPlatformActivity.class).setup().get();
		Page page = Page.attach(activity, null);
		// Both scheme names travel in one string separated by ", ", and the override check further
		// down relies on the first one being recognised.
		Page.webView(activity).getPluginManager().exec("BrowserPlugin", "saveSchemes", "Browser1", "[\"weixin, alipays\"]");
		Page.webView(activity).getPluginManager().exec("BrowserPlugin", "open", "Browser2",
				"[{\"url\":\"http://m.example.cn/a\",\"title\":\"流量\",\"callbackId\":\"b1\"}]");
		ShadowActivity.IntentForResult request = null;
		// Polls for up to 5 seconds, idling the main looper on each pass, because the browser is
		// started only after a permission dialog. A started intent with no component keeps the
		// loop going.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
				&& (request == null || request.intent.getComponent() == null);) {
			ShadowLooper.idleMainLooper();
			request = shadowOf(activity).getNextStartedActivityForResult(); // after the permission dialog
		}
		// Robolectric does not launch started activities itself, so the browser is built from the
		// captured intent.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, request.intent).setup().get();
		ShadowWebView web = shadowOf(browser.webView);
		assertEquals("http://m.example.cn/a", web.getLastLoadedUrl());

		WebViewClient client = web.getWebViewClient();
		// The callbacks come in the order of a real load: start, full progress, finish, then an
		// error for a second URL. Each one should reach the page as an event.
		client.onPageStarted(browser.webView, "http://m.example.cn/a", null);
		web.getWebChromeClient().onProgressChanged(browser.webView, 100);
		client.onPageFinished(browser.webView, "http://m.example.cn/a");
		client.onReceivedError(browser.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://m.example.cn/b");
		// Returning true keeps the URL out of the web view and sends it to the system as an
		// ACTION_VIEW intent carrying the URL as its data.
		assertTrue(client.shouldOverrideUrlLoading(browser.webView, "weixin://pay?order=1"));
		Intent system = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, system.getAction());
		assertEquals("weixin://pay?order=1", system.getDataString());
		assertFalse(client.shouldOverrideUrlLoading(browser.webView, "http://m.example.cn/c"));
		// History is filled only now, after the override checks, so the first back press has an
		// entry to return to.
		web.pushEntryToHistory("http://m.example.cn/a"); // the pages visited: a, then c in place
		web.pushEntryToHistory("http://m.example.cn/c");

		// The first press goes back inside the web view. After that single goBack the second press
		// finishes the screen.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(browser.isFinishing());
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		// The result is handed to the host by hand, and that is what makes the plugin answer the
		// open call.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		String answer = Calls.answer(page, "Browser2", 5000);
		assertTrue(answer, answer.contains("true,1,[\"打开成功\"]"));
		String events = page.scripts();
		for (String event : new String[] { "'startLoad','http://m.example.cn/a'", "'loading','100'",
				"'finishLoad','http://m.example.cn/a'", "'errorLoad','http://m.example.cn/b'", "'close',''" }) {
			// Every event is tagged with the callbackId b1 from the open arguments. The close
			// event carries an empty value.
			assertTrue(events, events.contains("navigator.browser.excuteCallback('b1'," + event + ");"));
		}
		assertEquals(1, web.getGoBackInvocations());
	}
}
