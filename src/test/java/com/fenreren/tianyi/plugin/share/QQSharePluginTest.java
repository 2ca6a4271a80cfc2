/*
 * Drives the share plugin through the older ZTMobileActivity host under Robolectric. share()
 * attaches a Page and empties the host's own started-for-result queue. It then has the plugin
 * manager run an action, using the action name as the callback id, and idles the main looper until
 * the plugin starts an activity for result. It builds ShareActivity from that same intent, lets
 * the user lambda act on it, and hands its result code and intent back to the host. The test
 * checks the callback scripts the page collected for a completed share and a cancelled one.
 */
package com.fenreren.tianyi.plugin.share;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralviria.ZTMobile.ZTMobileActivity;
import com.tencent.connect.share.ShareActivity;

import host.Page;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QQSharePluginTest {
	private static final String FEATURE = "com.fenreren.tianyi.plugin.share.QQSharePlugin";
	private static final String PAGE = "[\"T\",\"D\",\"http://a.example/p\",\"http://a.example/i.png\",\"\"]";

	/**
	 * The page shares from the older host; QQ's share screen opens for the host's result, the
	 * user acts on it, and its result comes back as Android hands it back. Returns the page's scripts.
	 */
	private static String share(String action, Consumer<Activity> user) throws Exception {
		ZTMobileActivity host = Robolectric.buildActivity(ZTMobileActivity.class).setup().get();
		Page page = Page.attach(host, null);
		ShadowActivity shadow = shadowOf(host);
		// Emptying the queue means the request taken after exec is the plugin's own, not one the
		// host started during setup.
		while (shadow.getNextStartedActivityForResult() != null) {
			// what the host started for itself
		}
		Page.webView(host).getPluginManager().exec(FEATURE, action, action, PAGE);
		// The plugin's work may be posted rather than run at once, so the loop idles the main
		// looper for up to five seconds until a request shows up. If none arrives, request is null
		// and the next line fails with a NullPointerException.
		for (long end = System.currentTimeMillis() + 5000; shadow.peekNextStartedActivityForResult() == null
				&& System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		Activity qq = Robolectric.buildActivity(ShareActivity.class, request.intent).setup().get();
		user.accept(qq);
		// The result goes back against the request's own intent so the host can route it to the
		// plugin that asked for it.
		shadow.receiveResult(request.intent, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
		return page.scripts();
	}

	@Test
	public void shareToQQCompletesAndLeavingQZoneCancels() throws Exception {
		String scripts = share("shareToQQ", qq -> qq.findViewById(android.R.id.button1).performClick());
		// Callback id 'shareToQQ', success true, Cordova status 1 (OK), payload ["success"]; the
		// id equals the action because share passes the action twice to exec.
		assertTrue(scripts, scripts.contains("'shareToQQ',true,1,[\"success\"]"));

		// Backing out of the share screen is expected to produce false with status 9 (ERROR) and
		// the payload ["cancel"].
		scripts = share("shareToQzone", Activity::onBackPressed);
		assertTrue(scripts, scripts.contains("'shareToQzone',false,9,[\"cancel\"]"));
	}
}
