package cordova.plugins.yixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import cordova.main.BaiduApplication;
import cordova.main.CrossPlatformActivity;

import host.Page;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.IYXAPIEventHandler;
import im.yixin.sdk.api.YXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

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
		String callbackId = "yx" + (++calls);
		Page.webView(activity).getPluginManager().exec("YixinShare", "share", callbackId,
				"[0," + type + "," + json + "]");
		Application app = RuntimeEnvironment.getApplication();
		Intent answer = null;
		for (long end = System.currentTimeMillis() + 5000; answer == null && !page.scripts().contains("'" + callbackId + "'")
				&& System.currentTimeMillis() < end; answer = shadowOf(app).getNextStartedActivity()) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		if (answer == null) {
			return null;
		}
		assertEquals("com.fenreren.tianyi.yxapi.YXEntryActivity", answer.getComponent().getClassName());
		final BaseResp[] resp = new BaseResp[1];
		YXAPIFactory.createYXAPI(app, "YOUR_YIXIN_APP_ID").handleIntent(answer, new IYXAPIEventHandler() {
			public void onReq(BaseReq req) {
			}

			public void onResp(BaseResp r) {
				resp[0] = r;
			}
		});
		return resp[0];
	}

	private static byte[] picture(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void sharesTextImagesMusicVideoAndPage() throws Exception {
		final byte[] png = picture(120, 90);
		File file = new File(activity.getFilesDir(), "share.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png);
		}
		AppServer server = AppServer.start(0);
		server.handle("/share.png", request -> {
			AppServer.Response response = new AppServer.Response();
			response.contentType = "image/png";
			response.body = png;
			return response;
		});
		String url = server.base() + "/share.png";
		JSONObject[] shares = {
			new JSONObject().put("description", "text"),
			new JSONObject().put("imageType", 0).put("image", Base64.encodeToString(png, Base64.DEFAULT)),
			new JSONObject().put("imageType", 1).put("image", "file://" + file),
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
