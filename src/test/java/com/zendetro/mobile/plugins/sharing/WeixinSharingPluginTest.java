/*
 * Tests the sharing plugin through Shares.share. Each call sends a page call with a fresh "wx" id,
 * lets the sharing app's answer start WXEntryActivity, and returns the scripts that reached the
 * page. One test registers and then shares text, pictures from base64, a file and a URL, music, a
 * video and a web page, expecting the success callback each time. The other checks a share before
 * registering, a refused share and a missing argument.
 */
package com.zendetro.mobile.plugins.sharing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.fenreren.tianyi.wxapi.WXEntryActivity;

import cordova.main.BaiduApplication;

import host.Page;

import org.apache.cordova.StandAlone;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeixinSharingPluginTest {
	private StandAlone host;
	private Page page;
	private int calls;

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		host = Robolectric.buildActivity(StandAlone.class).setup().get();
		page = Page.attach(host, null);
		// Clears activities started during setup, so call sees only the sharing app's answer.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** The page's call; WeChat's answer starts WXEntryActivity as Android would. Returns what reached the page. */
	private String call(String action, Object... args) throws Exception {
		// JUnit makes a new instance for each test, so ids count from wx1 in each.
		return Shares.share(host, page, "WeixinSharingPlugin", action, "wx" + (++calls),
				new org.json.JSONArray(args).toString(), WXEntryActivity.class);
	}

	private static final String SENT = "plugins.sharing.WeixinSharing.callback.win(0,'分享成功');";

	@Test
	public void sharesReachWeChatAndItsAnswerReachesThePage() throws Exception {
		String url = Shares.url();
		// register answers Cordova OK on its own callback id, not the sharing callback.
		assertTrue(call("register", "wx-app").contains("'wx1',true,1"));
		assertTrue(call("sendTxt", "text").contains(SENT));
		// The first argument picks the source, as this data shows: 0 with base64, 1 with a file
		// URL, 2 with an http URL.
		assertTrue(call("sendPic", 0, Base64.encodeToString(Shares.PNG, Base64.DEFAULT), false).contains(SENT));
		assertTrue(call("sendPic", 1, Shares.file(host), true).contains(SENT));
		assertTrue(call("sendPic", 2, url, false).contains(SENT));
		assertTrue(call("sendMusic", new JSONObject().put("dataUrl", "http://a.example/m.mp3").put("title", "Song")
				.put("imgUrl", url)).contains(SENT));
		assertTrue(call("sendVideo", "http://a.example/v.mp4", "Film", "D", false, true, url).contains(SENT));
		assertTrue(call("sendWebPage", "http://a.example/p", "Page", "D").contains(SENT));
	}

	@Test
	public void refusedAndMalformedSharesReachThePage() throws Exception {
		// Before register the share answers status 9, Cordova's ERROR.
		assertTrue(call("sendTxt", "text").contains(",false,9,"));
		call("register", "wx-app");
		// With an empty title the share is refused with -3.
		assertTrue(call("sendWebPage", "http://a.example/p", "", "D")
				.contains("plugins.sharing.WeixinSharing.callback.win(-3,'发送失败');"));
		// The scene flag of sendPic is required.
		assertTrue(call("sendPic", 2, "http://a.example/i.png").contains(",false,9,"));
	}
}
