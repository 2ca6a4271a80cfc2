/*
 * Runs QQSharePlugin's share action, whose args are two numbers and the shared page as JSON. share
 * executes the action and polls for up to five seconds for the share screen the host starts for a
 * result. It then builds the library's ShareActivity from that intent, lets the given user act on
 * it, and hands the result back to the host. It answers all scripts that have reached the page,
 * which the tests search for each callback's success, cancel or failure answer.
 */
package cordova.plugins.qq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.connect.share.ShareActivity;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Page;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QQSharePluginTest {
	/**
	 * The plugin is reached by its full class name.
	 */
	private static final String FEATURE = "cordova.plugins.qq.QQSharePlugin";
	private static final String PAGE = "{\"title\":\"T\",\"description\":\"D\",\"link\":\"http://a.example/p\",\"image\":\"http://a.example/i.png\"}";

	private CrossPlatformActivity activity;
	private Page page;

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		activity = Robolectric.buildActivity(CrossPlatformActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		page = Page.attach(activity, null);
		// Drains the requests the host started at its own launch, so the next started request is
		// the share screen.
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
			// the host's own permission request
		}
	}

	/**
	 * The page shares; QQ's share screen opens for the host's result, the user acts on it, and its
	 * result comes back to the host as Android hands it back. Returns what reached the page.
	 */
	private String share(String callbackId, String args, Consumer<Activity> user) throws Exception {
		Page.webView(activity).getPluginManager().exec(FEATURE, "share", callbackId, args);
		ShadowActivity host = shadowOf(activity);
		// Idles the main looper between polls so that work posted to it can run and start the
		// share screen.
		for (long end = System.currentTimeMillis() + 5000; host.peekNextStartedActivityForResult() == null
				&& System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowActivity.IntentForResult request = host.getNextStartedActivityForResult();
		Activity qq = Robolectric.buildActivity(ShareActivity.class, request.intent).setup().get();
		user.accept(qq);
		// Hands the share screen's result code and intent to the host, as Android would on its
		// finish.
		host.receiveResult(request.intent, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
		return page.scripts();
	}

	private static void send(Activity qq) {
		// button1 is the positive button's id in Android dialog layouts.
		qq.findViewById(android.R.id.button1).performClick();
	}

	@Test
	public void shareToQQAndToQZoneCompletes() throws Exception {
		String scripts = share("qq1", "[0,0," + PAGE + "]", QQSharePluginTest::send);
		assertTrue(scripts, scripts.contains("'qq1',true,1,[\"分享成功\"]"));

		scripts = share("qzone1", "[1,0," + PAGE + "]", QQSharePluginTest::send);
		assertTrue(scripts, scripts.contains("'qzone1',true,1,[\"分享成功\"]"));
	}

	@Test
	public void leavingQQIsCancelAndAnIncompleteShareIsAnError() throws Exception {
		// Backing out of the share screen answers the page with a cancel, as an error.
		String scripts = share("qq2", "[1,0," + PAGE + "]", Activity::onBackPressed);
		assertTrue(scripts, scripts.contains("'qq2',false,9,[\"用户取消\"]"));

		// An image share needs a local image file: QQ refuses it, and the page hears of it.
		scripts = share("qq3", "[0,1," + PAGE + "]", qq -> assertTrue(qq.isFinishing()));
		assertTrue(scripts, scripts.contains("'qq3',false,9,[\"分享失败\"]"));
	}
}
