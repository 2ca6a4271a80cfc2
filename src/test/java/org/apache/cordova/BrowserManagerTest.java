/*
 * Drives the BrowserManager plugin's openBrowser through a StandAlone host, then runs the
 * WebPageActivity it started, built from that very intent, and checks the title, the loaded URL,
 * in-page links, downloads and the back button.
 */
package org.apache.cordova;

import static host.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenreren.tianyi.R;

import host.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserManagerTest {

	@Test
	public void openBrowserShowsThePageAndItsBackButtonStepsBackThenCloses() throws Exception {
		// before a host has mapped its screens (the launcher's host maps none) the browser just closes
		assertTrue(Robolectric.buildActivity(WebPageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WebPageActivity.class).putExtra("url", "http://a.example/1")).setup().get().isFinishing());

		// Built only after the first check, because creating StandAlone fills the application's
		// resource map (StandAloneTest finds the webpage layout there), and the first check needs
		// no screens mapped yet.
		StandAlone host = Robolectric.buildActivity(StandAlone.class).setup().get();
		Page page = Page.attach(host, null);

		// The expected answer reads as callback id b1, success true, Cordova status 1 (OK), one
		// empty-string message and keepCallback false.
		assertEquals("cordova.callbackFromNative('b1',true,1,[\"\"],false);", call(host, page, "BrowserManager",
				"openBrowser", "b1", "[\"http://a.example/1\",\"新闻\",true,true]"));
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(WebPageActivity.class.getName(), opened.getComponent().getClassName());

		WebPageActivity browser = Robolectric.buildActivity(WebPageActivity.class, opened).setup().get();
		assertEquals("新闻", ((TextView) browser.findViewById(R.id.webpage_title)).getText().toString());
		WebView webView = browser.findViewById(R.id.webpage_webview);
		assertEquals("http://a.example/1", shadowOf(webView).getLastLoadedUrl());
		// true means the client handled the link itself, and the next check shows it loaded the
		// link into the same WebView.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://a.example/2"));
		assertEquals("http://a.example/2", shadowOf(webView).getLastLoadedUrl());
		// a download that no app on the phone can open leaves the page as it is
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(webView).getDownloadListener().onDownloadStart("http://a.example/f.bin", "", "", "application/x-bin", 10);
		assertFalse(browser.isFinishing());

		// The first back press returns to the earlier page; the second, with no history left,
		// finishes the activity.
		browser.findViewById(R.id.webpage_btn).performClick();
		assertEquals("http://a.example/1", shadowOf(webView).getLastLoadedUrl());
		assertFalse(browser.isFinishing());
		browser.findViewById(R.id.webpage_btn).performClick();
		assertTrue(browser.isFinishing());
	}
}
