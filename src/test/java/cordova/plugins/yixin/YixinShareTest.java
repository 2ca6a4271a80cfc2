package cordova.plugins.yixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.fenreren.tianyi.yxapi.YXEntryActivity;
import com.zendetro.mobile.plugins.sharing.Shares;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Page;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.IYXAPIEventHandler;
import im.yixin.sdk.api.YXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YixinShareTest {
	private CrossPlatformActivity activity;
	private Page page;
	private int calls;

	@Before
	public void start() throws Exception {
		BaiduApplication.isFirstCreate = true;
		YixinConstants.api = null; // as in a new process: made once, on this test's activity
		activity = Robolectric.buildActivity(CrossPlatformActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		page = Page.attach(activity, null);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** The page shares; returns Yixin's answer, which it starts the app's YXEntryActivity with, or null. */
	private BaseResp share(int type, JSONObject json) throws Exception {
		Intent answer = Shares.call(activity, page, "YixinShare", "share", "yx" + (++calls), "[0," + type + "," + json + "]");
		if (answer == null) {
			return null;
		}
		assertEquals(YXEntryActivity.class.getName(), answer.getComponent().getClassName());
		final BaseResp[] resp = new BaseResp[1];
		YXAPIFactory.createYXAPI(activity, "YOUR_YIXIN_APP_ID").handleIntent(answer, new IYXAPIEventHandler() {
			public void onReq(BaseReq req) {
			}

			public void onResp(BaseResp r) {
				resp[0] = r;
			}
		});
		return resp[0];
	}

	@Test
	public void sharesTextImagesMusicVideoAndPage() throws Exception {
		String url = Shares.url();
		JSONObject[] shares = {
			new JSONObject().put("description", "text"),
			new JSONObject().put("imageType", 0).put("image", Base64.encodeToString(Shares.PNG, Base64.DEFAULT)),
			new JSONObject().put("imageType", 1).put("image", Shares.file(activity)),
			new JSONObject().put("imageType", 2).put("image", url),
			new JSONObject().put("title", "Song").put("music", "http://a.example/m.mp3").put("link", "http://a.example/m"),
			new JSONObject().put("title", "Film").put("video", "http://a.example/v.mp4").put("image", url),
			new JSONObject().put("title", "Page").put("link", "http://a.example/p"),
		};
		int[] types = {0, 1, 1, 1, 2, 3, 4};
		for (int i = 0; i < shares.length; i++) {
			BaseResp resp = share(types[i], shares[i]);
			assertEquals(shares[i] + ": " + resp.errStr, 0, resp.errCode);
		}
	}

	@Test
	public void incompleteSharesAreRefused() throws Exception {
		BaseResp resp = share(4, new JSONObject().put("link", "http://a.example/p"));
		assertEquals(-3, resp.errCode);
		assertEquals("no title", resp.errStr);

		// An image of no known kind is no picture: the page hears of the failure, Yixin of nothing.
		assertEquals(null, share(1, new JSONObject().put("imageType", 3).put("image", "x")));
		assertTrue(page.scripts(), page.scripts().contains(",false,9,[\"分享失败\"]"));
	}
}
