/*
 * Calls three WbPlugin actions on a CrossPlatformActivity through host.Calls.call. It checks the
 * callback script returned for the page and what the UmsAgent singleton recorded: plain events,
 * JSON events and the user identifier.
 */
package com.fenreren.tianyi.plugin.westbridge;

import static host.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wbtech.ums.UmsAgent;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WbPluginTest {

	/** An older (Cordova 2.x) plugin's PluginResult, made on the thread pool, reaches the page. */
	@Test
	public void eventsAndUserReachUmsAndTheResultsReachThePage() throws Exception {
		BaiduApplication.isFirstCreate = true;
		CrossPlatformActivity activity = Robolectric.buildActivity(CrossPlatformActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		Page page = Page.attach(activity, null);
		UmsAgent ums = UmsAgent.getInstance();

		// Callback id Wb1, success true, status 1, payload ["true"], keepCallback false.
		assertEquals("cordova.callbackFromNative('Wb1',true,1,[\"true\"],false);",
				call(activity, page, "WbPlugin", "onEvent", "Wb1", "[\"share\",\"3\"]"));
		assertTrue(ums.events.contains("share=3"));
		// The second argument is escaped twice, once for Java and once for the JSON argument
		// array, so UmsAgent receives the text {"n":1}.
		call(activity, page, "WbPlugin", "onEventJSON", "Wb2", "[\"buy\",\"{\\\"n\\\":1}\"]");
		assertTrue(ums.events.contains("buy:{\"n\":1}"));
		call(activity, page, "WbPlugin", "uploadUserInfo", "Wb3", "[\"user7\"]");
		assertEquals("user7", ums.userIdentifier);
	}
}
