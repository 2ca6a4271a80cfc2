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

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // scaling a picture to its own size gives the same bitmap, as on a device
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

	/** The page shares; Yixin's answer starts the app's YXEntryActivity. Returns what reached the page. */
	private String share(int type, JSONObject json) throws Exception {
		return Shares.share(activity, page, "YixinShare", "share", "yx" + (++calls), "[0," + type + "," + json + "]",
				YXEntryActivity.class);
	}

	@Test
	public void sharesTextImagesMusicVideoAndPage() throws Exception {
		String url = Shares.url();
		JSONObject[] shares = {
			new JSONObject().put("description", "text"),
			new JSONObject().put("imageType", 0).put("image", Base64.encodeToString(Shares.PNG, Base64.DEFAULT)),
			// a picture of the thumbnail's own size, 80x80
			new JSONObject().put("imageType", 0).put("image", Base64.encodeToString(Shares.png(80), Base64.DEFAULT)),
			new JSONObject().put("imageType", 1).put("image", Shares.file(activity)),
			new JSONObject().put("imageType", 2).put("image", url),
			new JSONObject().put("title", "Song").put("music", "http://a.example/m.mp3").put("link", "http://a.example/m"),
			new JSONObject().put("title", "Film").put("video", "http://a.example/v.mp4").put("image", url),
			new JSONObject().put("title", "Page").put("link", "http://a.example/p"),
		};
		int[] types = {0, 1, 1, 1, 1, 2, 3, 4};
		for (int i = 0; i < shares.length; i++) {
			String reached = share(types[i], shares[i]);
			assertTrue(shares[i] + ": " + reached, reached.contains("'yx" + calls + "',true,1,[\"分享成功\"],false"));
		}
	}

	@Test
	public void incompleteSharesAreRefused() throws Exception {
		assertTrue(share(4, new JSONObject().put("link", "http://a.example/p")).contains("'yx1',false,9,[\"发送失败\"],false"));

		// An image of no known kind is no picture: the page hears of the failure, Yixin of nothing.
		assertEquals(null, Shares.call(activity, page, "YixinShare", "share", "yx2", "[0,1,{\"imageType\":3,\"image\":\"x\"}]"));
		assertTrue(page.scripts(), page.scripts().contains(",false,9,[\"分享失败\"]"));
	}
}
