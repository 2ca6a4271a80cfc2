package com.fenreren.tianyi.plugin.westbridge;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wbtech.ums.UmsAgent;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WbPluginTest {

	@Before
	public void firstInstance() {
		BaiduApplication.isFirstCreate = true;
	}

	/** An older (Cordova 2.x) plugin's PluginResult, made on the thread pool, reaches the page. */
	@Test
	public void onEventReachesUmsAndItsResultReachesThePage() throws Exception {
		CrossPlatformActivity activity = Robolectric.buildActivity(CrossPlatformActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		Page page = Page.attach(activity, null);

		Page.webView(activity).getPluginManager().exec("WbPlugin", "onEvent", "Wb1", "[\"share\",\"3\"]");
		long end = System.currentTimeMillis() + 5000;
		while (!page.scripts().contains("'Wb1'") && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}

		assertTrue(page.scripts(), page.scripts().contains("cordova.callbackFromNative('Wb1',true,1,[\"true\"],false);"));
		assertTrue(UmsAgent.getInstance().events.contains("share=3"));
	}
}
