/*
 * Tests the sharing plugin through Shares.share, with YXEntryActivity taking the sharing app's
 * answer. A share that succeeds sends the success script and then resets the page's win callback.
 * DrawingWebView stands in for the web view's drawing so that a web page shared without an image
 * can be rendered for its thumbnail. That case runs on ZTMobileActivity, whose handler exposes the
 * web view. Other tests cover every share kind, a refused share and an unknown action.
 */
package com.zendetro.mobile.plugins.sharing;

import static host.Calls.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.util.Base64;
import android.webkit.WebView;

import com.fenreren.tianyi.yxapi.YXEntryActivity;
import com.ralviria.ZTMobile.ZTMobileActivity;

import cordova.main.BaiduApplication;

import host.Page;

import java.util.Random;

import org.apache.cordova.StandAlone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YixinSharingPluginTest {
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

	/** The page's call; Yixin's answer starts YXEntryActivity as Android would. Returns what reached the page. */
	private String call(String action, Object... args) throws Exception {
		return Shares.share(host, page, "YixinSharingPlugin", action, "yx" + (++calls), new JSONArray(args).toString(),
				YXEntryActivity.class);
	}

	/**
	 * A success reports 0 and then replaces the page's win callback with an empty object.
	 */
	private static final String SENT = "plugins.sharing.YixinSharing.callback.win(0,'分享成功');"
			+ "plugins.sharing.YixinSharing.callback.win = {};";

	@Test
	public void sharesReachYixinAndItsAnswerReachesThePage() throws Exception {
		String url = Shares.url();
		assertTrue(call("register").contains("'yx1',true,1"));
		assertTrue(call("sendTxt", "text", true).contains(SENT));
		assertTrue(call("sendPic", 0, Base64.encodeToString(Shares.PNG, Base64.DEFAULT), false).contains(SENT));
		assertTrue(call("sendPic", 1, Shares.file(host), false).contains(SENT));
		assertTrue(call("sendPic", 2, url, true).contains(SENT));
		assertTrue(call("sendMusic", new JSONObject().put("dataUrl", "http://a.example/m.mp3").put("isLowBand", true)
				.put("title", "Song").put("imgUrl", url)).contains(SENT));
		assertTrue(call("sendVideo", "http://a.example/v.mp4", "Film", "D", true, false, Shares.file(host)).contains(SENT));
		assertTrue(call("sendWebPage", "http://a.example/p", "Page", "D", false, url).contains(SENT));
		// yx8 is the eighth call, the web page share with an image URL; its own callback gets
		// status 0, Cordova's NO_RESULT.
		assertEquals("cordova.callbackFromNative('yx8',true,0,[\"No result\"],false);", answer(page, "yx8", 5000));
		// Without the image argument the web page share still succeeds.
		assertTrue(call("sendWebPage", "http://a.example/p", "Page", "D").contains(SENT));
	}

	/**
	 * A web view that draws its loaded page, as a device's does (Robolectric's captures nothing): a
	 * long page of pictures, 480x3000.
	 */
	@Implements(WebView.class)
	public static class DrawingWebView extends ShadowWebView {
		@Implementation
		protected Picture capturePicture() {
			// 480 by 3000 pixels. The seed 1 gives the same noise on each run, and OR-ing with
			// Color.BLACK makes every pixel opaque.
			int[] colors = new int[480 * 3000];
			Random random = new Random(1);
			for (int i = 0; i < colors.length; i++) {
				colors[i] = random.nextInt() | Color.BLACK;
			}
			Bitmap pictures = Bitmap.createBitmap(colors, 480, 3000, Bitmap.Config.ARGB_8888);
			Picture picture = new Picture();
			// Draws the bitmap at the origin into a picture of the same size.
			picture.beginRecording(480, 3000).drawBitmap(pictures, 0, 0, null);
			picture.endRecording();
			return picture;
		}
	}

	@Test
	@Config(shadows = DrawingWebView.class)
	public void aPageWithoutImageIsRenderedForItsThumbnailWhereTheHostCan() throws Exception {
		ZTMobileActivity zt = Robolectric.buildActivity(ZTMobileActivity.class).setup().get();
		page = Page.attach(zt, null);
		Shares.call(zt, page, "YixinSharingPlugin", "register", "r", "[]");
		// Sent without an image, so the handler loads the page into its web view wv; the loop
		// waits up to 5 seconds for wv to appear.
		Page.webView(zt).getPluginManager().exec("YixinSharingPlugin", "sendWebPage", "page",
				"[\"http://a.example/p\",\"Page\",\"D\"]");
		YXSharingHandler handler = zt.getYXSharingHandler();
		for (long end = System.currentTimeMillis() + 5000; handler.wv == null && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertEquals("http://a.example/p", shadowOf(handler.wv).getLastLoadedUrl());
		// the page reports its end twice (a redirect): it is shared once
		shadowOf(handler.wv).getWebChromeClient().onProgressChanged(handler.wv, 100);
		shadowOf(handler.wv).getWebChromeClient().onProgressChanged(handler.wv, 100);
		ShadowLooper.idleMainLooper();

		// Exactly one answer is started: the queue is empty right after it.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(YXEntryActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Starting the entry activity with that answer is what delivers the success to the page.
		Robolectric.buildActivity(YXEntryActivity.class, answer).setup();
		assertTrue(page.scripts().contains(SENT));
	}

	@Test
	public void refusedSharesAndUnknownActionsReachThePage() throws Exception {
		call("register", "YOUR_YIXIN_APP_ID");
		// sendMusic with only a dataUrl, after registering that id, is refused with -3.
		assertTrue(call("sendMusic", new JSONObject().put("dataUrl", "http://a.example/m.mp3"))
				.contains("plugins.sharing.YixinSharing.callback.win(-3,'发送失败');"));
		// Cordova's INVALID_ACTION is status 7.
		assertTrue(call("share").contains(",false,7,"));
	}
}
