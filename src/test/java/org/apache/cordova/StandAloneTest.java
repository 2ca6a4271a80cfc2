/*
 * Builds the StandAlone launcher activity and checks that it shows a splash dialog, fills the
 * application's resource map, loads the bundled index.html, and hides the splash once time passes.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.fenreren.tianyi.R;
import com.zendetro.jszx.GlobalApplication;

import host.Page;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StandAloneTest {

	@Test
	public void startsAsADroidGapHostWithSplashResourceMapAndStartPage() throws Exception {
		StandAlone activity = Robolectric.buildActivity(StandAlone.class).setup().get();

		Dialog splash = activity.splashDialog;
		assertTrue(splash.isShowing());
		assertEquals(R.layout.webpage, (int) ((GlobalApplication) activity.getApplication()).resourceMap.get("webpage"));
		// This is an exact entry count, so it must change whenever the set of resources the host
		// maps changes.
		assertEquals(27, ((GlobalApplication) activity.getApplication()).resourceMap.size());
		WebView webView = (WebView) Page.webView(activity).getView();
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());

		// Advances Robolectric's main-looper clock by 2000 ms, so delayed posts due by then run,
		// here the splash's dismissal.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertFalse(splash.isShowing());
	}
}
